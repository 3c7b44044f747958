package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.SayKitSupportCallback;

public final class SupportServices implements SupportComponent, ScopeProvider3 {
    /**
     * Public and mutable, and null until assigned; this class never reads or sets it.
     */
    public SayKitSupportCallback callback;
    public final ScopeProvider3 delegate;

    /**
     * Every getter below simply forwards to the activity component.
     */
    public SupportServices(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    @Override
    public final LoggerProvider getLogger() {
        return this.delegate.getLogger();
    }

    @Override
    public final CoroutineScope getScope() {
        return this.delegate.getScope();
    }

    @Override
    public final Environment getEnvironment() {
        return this.delegate.getEnvironment();
    }

    @Override
    public final AdStateSource getNetwork() {
        return this.delegate.getNetwork();
    }

    @Override
    public final CoroutineContexts2 getCoroutineContexts() {
        return this.delegate.getCoroutineContexts();
    }

    @Override
    public final RequestQueue getRequestQueue() {
        return this.delegate.getRequestQueue();
    }
}
