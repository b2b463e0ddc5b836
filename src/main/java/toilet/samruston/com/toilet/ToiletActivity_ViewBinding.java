/*
 * Assigns ToiletActivity's text, icon, container and toolbar fields from views found by id under a
 * root view, and makes the floating action button call directions when tapped. The button's view
 * is the only one kept in this binder, because it alone has a listener to remove. unbind reverses
 * the constructor once: it nulls all sixteen activity fields and detaches the listener, and it
 * throws IllegalStateException on a repeat call.
 */
package toilet.samruston.com.toilet;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ToiletActivity_ViewBinding implements Unbinder {
  private ToiletActivity target;

  private View floatingActionButtonView;

  public ToiletActivity_ViewBinding(ToiletActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set when
    // this binder is created.
    this(target, target.getWindow().getDecorView());
  }

  public ToiletActivity_ViewBinding(final ToiletActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if source has no view with the id, or if that view is not
    // of the given class. A layout that drops or retypes one of these views therefore fails here,
    // not later through a null field.
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", ImageView.class);
    target.subtitle2 = Utils.findRequiredViewAsType(source, R.id.subtitle2, "field 'subtitle2'", TextView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageView.class);
    target.keyContainer = Utils.findRequiredViewAsType(source, R.id.keyContainer, "field 'keyContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'directions'");
    target.floatingActionButton = Utils.castView(view, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    floatingActionButtonView = view;
    // The debouncing listener lets a burst of taps reach directions only once, until it is
    // re-enabled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.directions();
      }
    });
    target.title3 = Utils.findRequiredViewAsType(source, R.id.title3, "field 'title3'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.subtitle3 = Utils.findRequiredViewAsType(source, R.id.subtitle3, "field 'subtitle3'", TextView.class);
    target.subtitle1 = Utils.findRequiredViewAsType(source, R.id.subtitle1, "field 'subtitle1'", TextView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", ImageView.class);
    target.disabledContainer = Utils.findRequiredViewAsType(source, R.id.disabledContainer, "field 'disabledContainer'", RelativeLayout.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
    target.feeContainer = Utils.findRequiredViewAsType(source, R.id.feeContainer, "field 'feeContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ToiletActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so a second call stops at the check above.
    this.target = null;

    target.address = null;
    target.title = null;
    target.title1 = null;
    target.icon3 = null;
    target.subtitle2 = null;
    target.icon1 = null;
    target.keyContainer = null;
    target.floatingActionButton = null;
    target.title3 = null;
    target.toolbar = null;
    target.subtitle3 = null;
    target.subtitle1 = null;
    target.icon2 = null;
    target.disabledContainer = null;
    target.title2 = null;
    target.feeContainer = null;

    // The listener captures target, so it is detached to stop the button from keeping the activity
    // reachable after unbind.
    floatingActionButtonView.setOnClickListener(null);
    floatingActionButtonView = null;
  }
}
