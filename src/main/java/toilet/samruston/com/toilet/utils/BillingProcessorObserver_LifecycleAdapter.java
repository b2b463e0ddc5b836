package toilet.samruston.com.toilet.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * This class provides the functionality needed for the BillingProcessor
 * to be destroyed alongside the Activity it was attached to.
 */

public class BillingProcessorObserver_LifecycleAdapter implements GenericLifecycleObserver {
    final BillingProcessorObserver mReceiver;

    BillingProcessorObserver_LifecycleAdapter(BillingProcessorObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Only ON_DESTROY reaches the receiver, so its onDestroy runs when the owner is destroyed
        // and other events are dropped.
        if (event == Lifecycle.Event.ON_DESTROY) {
            mReceiver.onDestroy();
        }
    }

    /**
     * Exposes the wrapped BillingProcessorObserver.
     */
    public Object getReceiver() {
        return mReceiver;
    }
}
