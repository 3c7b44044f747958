/*
 * Forwarding wrapper that exposes an ActivityComponent as a ProcessComponent, passing the context
 * and coroutine-context lookups straight to it on every call.
 */
package pellevan.saykit.billing;

import android.content.Context;

public final class ContextHolder2 implements ProcessComponent, ProcessDependencies {
    public final ProcessDependencies delegate;

    public ContextHolder2(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    @Override
    public final Context getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final CoroutineContexts2 getCoroutineContexts() {
        return this.delegate.getCoroutineContexts();
    }
}
