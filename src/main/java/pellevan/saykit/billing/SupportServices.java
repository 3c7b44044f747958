package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.SayKitSupportCallback;
import pellevan.saykit.internal.CoroutineContextsImpl;

public final class SupportServices implements SupportComponent, SupportDependencies {
    /**
     * Public and mutable, and null until assigned (SupportPageOpener); this class never reads or
     * sets it.
     */
    public SayKitSupportCallback callback;
    public final SupportDependencies delegate;

    /**
     * Every getter below simply forwards to the delegate.
     */
    public SupportServices(SupportDependencies delegate) {
        this.delegate = delegate;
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
    public final CoroutineContextsImpl getCoroutineContexts() {
        return this.delegate.getCoroutineContexts();
    }
}
