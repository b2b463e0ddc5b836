/*
 * Binds a list of toilets to rows of a wearable list, showing at most the first eight. Each row
 * shows a name, a distance line and up to three icons for key, fee and wheelchair. Showing any
 * icon moves the distance from its own line into the name text. The public toilets list starts
 * empty, so rows appear only once it is filled.
 */
package toilet.samruston.com.toilet;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class WearAdapter extends WearableListView.Adapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	public ArrayList<Toilet> toilets;

	public WearAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		toilets = new ArrayList<>();
	}

	// Provide a reference to the type of views you're using
	public static class ItemViewHolder extends WearableListView.ViewHolder {
		private TextView textView;
		private TextView distance;
		private ImageView wheelchair;
		private ImageView fee;
		private ImageView key;
		private LinearLayout icons;

		public ItemViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.name);
			distance = (TextView) itemView.findViewById(R.id.distance);
			wheelchair = (ImageView) itemView.findViewById(R.id.wheelchair);
			fee = (ImageView) itemView.findViewById(R.id.fee);
			key = (ImageView) itemView.findViewById(R.id.key);
			icons = (LinearLayout) itemView.findViewById(R.id.icons);
		}
	}

	@Override
	public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(mInflater.inflate(R.layout.list_item, null));
	}

	@Override
	public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
		ItemViewHolder itemHolder = (ItemViewHolder) holder;
		TextView view = itemHolder.textView;
		// Stays true only if none of the three icon checks below passes.
		boolean noIcons = true;
		view.setText(toilets.get(position).getName());
		itemHolder.distance.setText(toilets.get(position).getDistance());
		// An empty distance hides its line here, but the icon decision below can make it visible
		// again.
		if(toilets.get(position).getDistance().isEmpty()) {
			itemHolder.distance.setVisibility(View.GONE);
		} else {
			itemHolder.distance.setVisibility(View.VISIBLE);
		}
		// Both -1 and 0 mean absent. Any other value, such as 1, shows the key icon.
		if(toilets.get(position).getKey() != -1 && toilets.get(position).getKey() != 0) {
			itemHolder.key.setVisibility(View.VISIBLE);
			noIcons = false;
		} else {
			itemHolder.key.setVisibility(View.GONE);
		}
		if(toilets.get(position).getFee() != -1 && toilets.get(position).getFee() != 0) {
			itemHolder.fee.setVisibility(View.VISIBLE);
			noIcons = false;
		} else {
			itemHolder.fee.setVisibility(View.GONE);
		}
		if(toilets.get(position).getDisabled() != 0 && toilets.get(position).getDisabled() != -1) {
			itemHolder.wheelchair.setVisibility(View.VISIBLE);
			noIcons = false;
		} else {
			itemHolder.wheelchair.setVisibility(View.GONE);
		}

		// This runs last, so it overrides the distance visibility set above. With no icons the
		// distance always gets its own line, even when it is empty.
		if(noIcons) {
			itemHolder.icons.setVisibility(View.GONE);
			itemHolder.distance.setVisibility(View.VISIBLE);
		} else {
			// With icons shown, the distance is appended to the name instead of its own line
			itemHolder.icons.setVisibility(View.VISIBLE);
			itemHolder.distance.setVisibility(View.GONE);
			view.setText(toilets.get(position).getName() + " " + toilets.get(position).getDistance());
		}

		// Tags the row view with its bound position so it can be read back from the view.
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		// Caps the row count: 12 toilets give min(12, 8) = 8 rows, while 3 toilets give 3.
		int max = 8;
		return Math.min(toilets.size(),max);
	}
}
