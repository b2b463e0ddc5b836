/*
 * Lifecycle observer that reacts to ON_DESTROY and to no other event, calling destroy on its
 * AdBuddy so the ad helper ends with its lifecycle owner.
 */
package toilet.samruston.com.toilet.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

public class AdBuddy_LifecycleAdapter implements GenericLifecycleObserver {
  final AdBuddy mReceiver;

  AdBuddy_LifecycleAdapter(AdBuddy receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
    if (event == Lifecycle.Event.ON_DESTROY) {
      mReceiver.destroy();
    }
  }

  /**
   * Returns the AdBuddy this adapter forwards the destroy call to.
   */
  public Object getReceiver() {
    return mReceiver;
  }
}
