/*
 * Binds AddToiletActivity's view fields to views found by resource id, and sends taps on four of
 * them to the activity's toggleDisabled, toggleFee, toggleKey and submit methods. The constructor
 * looks up each view in the source tree and casts it to its widget type. It keeps the four
 * clickable views here so that unbind can detach their listeners. unbind may run once: it clears
 * the target, nulls every bound field on the activity and removes the listeners, and a second call
 * throws IllegalStateException.
 */
package toilet.samruston.com.toilet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class AddToiletActivity_ViewBinding implements Unbinder {
  private AddToiletActivity target;

  private View toggleDisabledView;
  private View toggleFeeView;
  private View toggleKeyView;
  private View submitView;

  public AddToiletActivity_ViewBinding(AddToiletActivity target) {
    // The one-argument form searches the whole window decor view, so the activity's layout must
    // already be set when this binder is built.
    this(target, target.getWindow().getDecorView());
  }

  public AddToiletActivity_ViewBinding(final AddToiletActivity target, View source) {
    this.target = target;

    View view;
    target.enabledFeeIcon = Utils.findRequiredViewAsType(source, R.id.enabledFeeIcon, "field 'enabledFeeIcon'", ImageView.class);
    target.enabledKeyIcon = Utils.findRequiredViewAsType(source, R.id.enabledKeyIcon, "field 'enabledKeyIcon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    // Clickable views are fetched uncast first, so that the same View object can be cast into the
    // field, kept for unbind and given a listener. The description names both the field and the
    // method for the error message thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.toggleDisabled, "field 'toggleDisabled' and method 'toggleDisabled'");
    target.toggleDisabled = Utils.castView(view, R.id.toggleDisabled, "field 'toggleDisabled'", RelativeLayout.class);
    toggleDisabledView = view;
    // DebouncingOnClickListener ignores further clicks until the one it is handling has been
    // re-enabled on the main thread, so a fast double tap calls toggleDisabled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleDisabled();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleFee, "field 'toggleFee' and method 'toggleFee'");
    target.toggleFee = Utils.castView(view, R.id.toggleFee, "field 'toggleFee'", RelativeLayout.class);
    toggleFeeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleFee();
      }
    });
    target.enabledDisabledIcon = Utils.findRequiredViewAsType(source, R.id.enabledDisabledIcon, "field 'enabledDisabledIcon'", ImageView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
    view = Utils.findRequiredView(source, R.id.toggleKey, "field 'toggleKey' and method 'toggleKey'");
    target.toggleKey = Utils.castView(view, R.id.toggleKey, "field 'toggleKey'", RelativeLayout.class);
    toggleKeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleKey();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    AddToiletActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind hit the exception above instead
    // of touching released views.
    this.target = null;

    target.enabledFeeIcon = null;
    target.enabledKeyIcon = null;
    target.name = null;
    target.toggleDisabled = null;
    target.toggleFee = null;
    target.enabledDisabledIcon = null;
    target.address = null;
    target.toggleKey = null;
    target.submit = null;

    // Each anonymous listener captures target, so the listeners are removed as well as dropped;
    // otherwise the view tree would keep the activity reachable.
    toggleDisabledView.setOnClickListener(null);
    toggleDisabledView = null;
    toggleFeeView.setOnClickListener(null);
    toggleFeeView = null;
    toggleKeyView.setOnClickListener(null);
    toggleKeyView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
