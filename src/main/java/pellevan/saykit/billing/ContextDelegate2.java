/*
 * Forwards context and dispatcher requests to the ActivityComponent given at construction and adds
 * no behavior of its own.
 */
package pellevan.saykit.billing;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Delegates context and dispatcher access.
 */
public final class ContextDelegate2 implements ContextHolder, ContextSource {
    public final ContextSource delegate;

    /**
     * The ActivityComponent is stored as a ContextSource, which both getters below call through.
     */
    public ContextDelegate2(@NonNull ActivityComponent delegate) {
        this.delegate = delegate;
    }

    @Override
    @NonNull
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    @NonNull
    public ScopeHolder getDispatchers() {
        return delegate.getDispatchers();
    }
}
