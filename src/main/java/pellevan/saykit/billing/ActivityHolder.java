/*
 * Holds one Activity fixed at construction and hands it out through the ActivityProvider
 * interface's getActivity method.
 */
package pellevan.saykit.billing;

import android.app.Activity;

public final class ActivityHolder implements ActivityProvider {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Activity getActivity() {
        return this.activity;
    }
}
