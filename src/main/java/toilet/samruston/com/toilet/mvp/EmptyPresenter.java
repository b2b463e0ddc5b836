/*
 * Presenter with no behaviour of its own, typed on the EmptyView contract.
 */
package toilet.samruston.com.toilet.mvp;

import toilet.samruston.com.toilet.mvp.base.BasePresenter;

public final class EmptyPresenter extends BasePresenter<EmptyView> {

}
