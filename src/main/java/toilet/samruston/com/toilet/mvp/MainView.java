/*
 * View contract with two callbacks: show a text message and set whether ads are visible.
 */
package toilet.samruston.com.toilet.mvp;

import toilet.samruston.com.toilet.mvp.base.BaseView;

public interface MainView extends BaseView {

    void message(String message);

    void changeAds(boolean adsVisible);

}
