/*
 * Wraps a single Activity so it can be handed out through the ActivityProvider interface; the
 * reference is fixed at construction and returned unchanged.
 */
package pellevan.saykit.billing;

import android.app.Activity;

public final class ActivityHolder2 implements ActivityProvider {
   public final Activity activity;

   public ActivityHolder2(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final Activity getActivity() {
      return this.activity;
   }
}
