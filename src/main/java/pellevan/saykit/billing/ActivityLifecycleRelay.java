package pellevan.saykit.billing;

import android.app.Activity;

/**
 * Relays only activity start and stop to the session tracker. Other lifecycle events keep the
 * adapter's behaviour.
 */
public final class ActivityLifecycleRelay extends ActivityLifecycleCallbacksAdapter {
   public final AppSessionTracker listener;

   public ActivityLifecycleRelay(AppSessionTracker listener) {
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
