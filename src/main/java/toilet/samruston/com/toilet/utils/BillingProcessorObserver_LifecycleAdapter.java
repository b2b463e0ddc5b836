package toilet.samruston.com.toilet.utils;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * This class provides the functionality needed for the BillingProcessor
 * to be destroyed alongside the Activity it was attached to.
 */

public class BillingProcessorObserver_LifecycleAdapter implements GeneratedAdapter {
    final BillingProcessorObserver mReceiver;

    BillingProcessorObserver_LifecycleAdapter(BillingProcessorObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // Only ON_DESTROY reaches the receiver, so its onDestroy runs when the owner is destroyed
        // and other events are dropped.
        if (!onAny && event == Lifecycle.Event.ON_DESTROY) {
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
