/*
 * Supplies rows for a list widget from a list of Toilet objects, and always reports at least one
 * row so that an empty list shows a placeholder layout instead. Callers pass data through
 * setToilets, which triggers a redraw, and may set the user's coordinates so that unrated rows
 * show a distance. getView picks one of two layouts by view type and caches child lookups in a
 * ViewHolder tag. It then fills the title, a bold rating-or-distance prefix plus the address, and
 * three feature badges whose visibility and colours come from the toilet's key, fee and disabled
 * codes via SuperManager.
 */
package toilet.samruston.com.toilet;

import toilet.samruston.com.toilet.model.Toilet;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ToiletAdapter extends BaseAdapter {

    ArrayList<Toilet> toilets = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * A value of 0.0 means the position is unknown, and distance text is only built when both user
     * coordinates are non-zero.
     */
    double latitude,longitude;

    public ToiletAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        latitude = 0.0;
        longitude = 0.0;
    }

    /**
     * Only rows of type 0 get their fields filled; placeholder rows still store an empty holder so
     * the tag is never null.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView markerIcon;
        ImageView fee;
        ImageView key;
        ImageView wheelchair;
        View divider;
        RelativeLayout feeContainer;
        RelativeLayout keyContainer;
        RelativeLayout wheelchairContainer;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, so that recycled rows are only handed
        // back for the same layout.
        return 2;
    }

    // Type 1 is the placeholder row shown while the list is empty
    @Override
    public int getItemViewType(int position) {
        if (toilets.size() == 0) {
            return 1;
        }
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<Toilet> getToilets() {
        return toilets;
    }

    public void setToilets(ArrayList<Toilet> toilets) {
        // Keeps the caller's list itself rather than a copy, so later edits to it appear only
        // after another notifyDataSetChanged.
        this.toilets = toilets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row when the list is empty so the placeholder shows, e.g. 0 toilets gives a
        // count of 1 with view type 1.
        return Math.max(toilets.size(),1);
    }

    @Override
    public Object getItem(int position) {
        return toilets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        int type = getItemViewType(position);
        ViewHolder holder;
        // A recycled row comes from the same view type, so its tagged holder matches the layout
        // chosen here.
        if (row == null) {
            if (type == 0) {
                row = inflater.inflate(R.layout.toilet_item, parent, false);
            } else {
                row = inflater.inflate(R.layout.empty_toilet_item, parent, false);
            }
            holder = new ViewHolder();
            if (type == 0) {
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
                holder.fee = (ImageView) row.findViewById(R.id.fee);
                holder.key = (ImageView) row.findViewById(R.id.key);
                holder.wheelchair = (ImageView) row.findViewById(R.id.wheelchair);
                holder.feeContainer= (RelativeLayout) row.findViewById(R.id.feeContainer);
                holder.keyContainer= (RelativeLayout) row.findViewById(R.id.keyContainer);
                holder.wheelchairContainer= (RelativeLayout) row.findViewById(R.id.wheelchairContainer);
                holder.divider = row.findViewById(R.id.divider);
                holder.markerIcon = (TextView) row.findViewById(R.id.markerIcon);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        if (type == 0) {
            Toilet toilet = toilets.get(position);
            holder.title.setText(toilet.getName());
            String subtext = "";
            // A rating of 0 is treated as unrated, and the prefix becomes a distance only when
            // both the user and the toilet have non-zero coordinates.
            if (toilet.getRating() == 0) {
                if (latitude != 0.0 && longitude != 0.0 && toilet.getLatitude() != 0.0 && toilet.getLongitude() != 0.0) {
                    subtext += "<b>" + SuperManager.getDistanceInUnits(context,toilet.getLatitude(), toilet.getLongitude(), latitude, longitude) + "</b> ";
                }
            } else {
                // Rounds to one decimal place, e.g. 4.26 becomes 42.6, which rounds to 43 and
                // gives 4.3 stars.
                subtext += "<b>" + Math.round(toilet.getRating()*10)/10.0 + " stars</b> ";
            }
            subtext += toilet.getAddress();

            // Html.fromHtml turns the <b> tags into bold text.
            holder.subtitle.setText(Html.fromHtml(subtext));

            // The codes -1 and 0 both hide a badge, and any other code shows it; the same rule
            // applies to fee and disabled below.
            if (toilet.getKey() != -1 && toilet.getKey() != 0) {
                holder.keyContainer.setVisibility(View.VISIBLE);
            } else {
                holder.keyContainer.setVisibility(View.GONE);
            }

            if (toilet.getFee() != -1 && toilet.getFee() != 0) {
                holder.feeContainer.setVisibility(View.VISIBLE);
            } else {
                holder.feeContainer.setVisibility(View.GONE);
            }

            if (toilet.getDisabled() != 0 && toilet.getDisabled() != -1) {
                holder.wheelchairContainer.setVisibility(View.VISIBLE);
            } else {
                holder.wheelchairContainer.setVisibility(View.GONE);
            }

            holder.markerIcon.setText(SuperManager.getAlphabet(position));

            // Backgrounds and tints are set even for hidden badges, each derived from the same
            // code that decided visibility.
            holder.keyContainer.setBackgroundDrawable(SuperManager.getToiletIconBackground(context,toilet.getKey()));
            holder.feeContainer.setBackgroundDrawable(SuperManager.getToiletIconBackground(context,toilet.getFee()));
            holder.wheelchairContainer.setBackgroundDrawable(SuperManager.getToiletIconBackground(context,toilet.getDisabled()));

            // SRC_IN paints the given colour only where the icon has pixels, so its shape is kept.
            holder.key.setColorFilter(SuperManager.getToiletIconFrontColor(context,toilet.getKey()), PorterDuff.Mode.SRC_IN);
            holder.fee.setColorFilter(SuperManager.getToiletIconFrontColor(context,toilet.getFee()), PorterDuff.Mode.SRC_IN);
            holder.wheelchair.setColorFilter(SuperManager.getToiletIconFrontColor(context,toilet.getDisabled()), PorterDuff.Mode.SRC_IN);
        }

        return row;
    }
}
