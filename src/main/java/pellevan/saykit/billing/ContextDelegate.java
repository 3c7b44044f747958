/*
 * Supplies an Android Context by forwarding getContext to the parent activity component it was
 * built with.
 */
package pellevan.saykit.billing;

import android.content.Context;

public final class ContextDelegate implements CatalogueService, ContextSource {
    public final ContextSource parent;

    public ContextDelegate(ActivityComponent activityComponent) {
        this.parent = activityComponent;
    }

    @Override
    public final Context getContext() {
        return this.parent.getContext();
    }
}
