/*
 * Holds the state of a support page identified by a request id read from the saved state handle.
 * Construction starts a SupportPageUrlFlow on the default dispatcher and shares its output as a
 * StateFlow in the view model scope. Sharing starts eagerly with null as the initial value, so the
 * page sees null until the flow emits.
 */
package pellevan.saykit.billing;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

import pellevan.saykit.internal.CoroutineContextsImpl;
import pellevan.saykit.internal.SupportServicesImpl;
import pellevan.saykit.platform.CrashlyticsImpl;
import pellevan.shared.util.StringKt;

public final class SupportViewModel extends ViewModel {
    public final SupportServicesImpl repository;
    public final Logger logger;
    public final SupportResultMapper resultMapper;
    public final Analytics analytics;
    public final SupportServices navigator;
    public final SavedStateHandle savedStateHandle;
    public final String requestId;
    public final StateFlow state;
    public boolean pending;

    public SupportViewModel(
            final SupportServicesImpl repository,
            final Logger logger,
            final SupportResultMapper resultMapper,
            final Analytics analytics,
            final CoroutineContextsImpl ctx,
            final SupportServices navigator,
            final CrashlyticsImpl errorReporter,
            final SavedStateHandle savedStateHandle
    ) {
        super();
        this.repository = repository;
        this.logger = logger;
        this.resultMapper = resultMapper;
        this.analytics = analytics;
        this.navigator = navigator;
        this.savedStateHandle = savedStateHandle;
        String arg;
        // A missing ARG_REQUEST_ID does not stop construction. The error is reported through
        // errorReporter and the value from StringKt.getEmptyString is used as the id instead.
        if ((arg = (String)this.savedStateHandle.get("ARG_REQUEST_ID")) == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("Request id is missing for support page");
            errorReporter.recordException(ex);
            arg = StringKt.getEmptyString();
        }
        this.requestId = arg;
        // With eager sharing the flow starts at once and runs until the view model scope is
        // cancelled when the view model is cleared, and the flow's latest value replaces the
        // initial null.
        this.state = FlowKt.stateIn(FlowKt.flowOn(FlowKt.flow(new SupportPageUrlFlow(this)), (CoroutineContext)ctx.getDefaultDispatcher().getValue()), ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), null);
    }

}
