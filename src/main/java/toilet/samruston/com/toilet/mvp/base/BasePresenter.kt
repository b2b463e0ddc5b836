/*
 * Holds the view through a weak reference so the presenter never keeps it alive; view and
 * isViewAttached report null or false once it is detached or collected.
 */
package toilet.samruston.com.toilet.mvp.base

import java.lang.ref.WeakReference

open class BasePresenter<V : BaseView> {

    private var weakReference: WeakReference<V>? = null

    /**
     * Ignored while a live view is attached, so the first view stays in place.
     */
    open fun attachView(mvpView: V) {
        if (!isViewAttached) {
            weakReference = WeakReference<V>(mvpView)
        }
    }

    open fun detachView() {
        if (weakReference != null) {
            weakReference!!.clear()
            weakReference = null
        }
    }

    val view: V?
        get() = weakReference?.get()

    val isViewAttached: Boolean
        get() = weakReference != null && view != null

}
