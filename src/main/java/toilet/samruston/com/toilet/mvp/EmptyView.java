/*
 * Adds no methods to BaseView and serves as EmptyPresenter's view type.
 */
package toilet.samruston.com.toilet.mvp;

import toilet.samruston.com.toilet.mvp.base.BaseView;

public interface EmptyView extends BaseView {

}
