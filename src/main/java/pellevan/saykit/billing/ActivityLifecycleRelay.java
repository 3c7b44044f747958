/*
 * Forwards Activity start and stop events from the Android lifecycle callback system to a
 * PlayingTimerImpl. The other lifecycle callbacks fall through to the adapter base class and never
 * reach the listener. The relay has to be registered with the application to receive events.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import pellevan.saykit.internal.PlayingTimerImpl;

public final class ActivityLifecycleRelay extends ActivityLifecycleCallbacksAdapter {
   public final PlayingTimerImpl listener;

   /**
    * The listener is stored as given and called on every start and stop; a null listener fails
    * only when the first event arrives.
    */
   public ActivityLifecycleRelay(PlayingTimerImpl listener) {
      super();
      this.listener = listener;
   }

   @Override
   public final void onActivityStarted(Activity activity) {
      this.listener.onActivityStarted(activity);
   }

   @Override
   public final void onActivityStopped(Activity activity) {
      this.listener.onActivityStopped(activity);
   }
}
