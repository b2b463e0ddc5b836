/*
 * Wires MainActivity's view fields to views located by id under a root view, and hooks taps on the
 * search icon and the floating action button to pressSearch and addToilet. Only those two views
 * are also held in this binder, because unbind needs them to detach the listeners. unbind nulls
 * the activity's fields and listeners and may run only once.
 */
package toilet.samruston.com.toilet;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View searchIconView;
  private View floatingActionButtonView;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The label string only feeds the error message; the lookup itself uses R.id.bottomBar, so the
    // field name and the id need not match.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.frameLayoutNear = Utils.findRequiredViewAsType(source, R.id.frameLayoutNear, "field 'frameLayoutNear'", FrameLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", RelativeLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.searchIcon, "field 'searchIcon' and method 'pressSearch'");
    target.searchIcon = Utils.castView(view, R.id.searchIcon, "field 'searchIcon'", ImageView.class);
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pressSearch();
      }
    });
    target.frameLayoutMap = Utils.findRequiredViewAsType(source, R.id.frameLayoutMap, "field 'frameLayoutMap'", FrameLayout.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'searchText'", AutoCompleteTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // floatingActionButton likewise comes from R.id.fab. A missing view, or one that is not a
    // FloatingActionButton, makes findRequiredView or castView throw with this field named in the
    // message.
    view = Utils.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'addToilet'");
    target.floatingActionButton = Utils.castView(view, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    floatingActionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addToilet();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is null only after an earlier unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigationView = null;
    target.frameLayoutNear = null;
    target.searchBar = null;
    target.adContainer = null;
    target.searchIcon = null;
    target.frameLayoutMap = null;
    target.searchText = null;
    target.toolbar = null;
    target.floatingActionButton = null;

    // These held views are the same objects as searchIcon and floatingActionButton, which is why
    // they stay reachable after the activity's fields have been nulled above.
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    floatingActionButtonView.setOnClickListener(null);
    floatingActionButtonView = null;
  }
}
