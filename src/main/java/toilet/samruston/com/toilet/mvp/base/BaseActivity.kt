/*
 * Base activity that owns a lifecycle registry and wires a presenter to its view. onCreate builds
 * the presenter and attaches the view only when both are non-null, and onDestroy detaches it.
 * getLifecycle hands out the registry, so observers that presenters add receive this activity's
 * events.
 */
package toilet.samruston.com.toilet.mvp.base

import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LifecycleRegistryOwner
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity<P : BasePresenter<V>, V : BaseView> : AppCompatActivity(), LifecycleRegistryOwner {
    internal var lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    var presenter: P? = null

    abstract fun buildPresenter(): P?

    abstract fun getPresenterView(): V?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = buildPresenter()
        val presenterView: V? = getPresenterView()
        if (presenter != null && presenterView != null) {
            presenter?.attachView(presenterView)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun getLifecycle(): LifecycleRegistry {
        return lifecycleRegistry
    }
}
