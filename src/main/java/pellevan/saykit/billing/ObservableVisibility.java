/*
 * Holds a visibility state flow that starts at false, and forwards scope and logger requests to
 * the parent activity component.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ObservableVisibility implements VisibilitySource, ScopeProvider {
    public final ScopeProvider parent;
    public final MutableStateFlow visibleState;

    public ObservableVisibility(ActivityComponent activityComponent) {
        this.parent = activityComponent;
        // Starts at FALSE, so collectors see not-visible until some code sets it; as a StateFlow,
        // it doesn't emit a value again when it is set to an equal value.
        this.visibleState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    }

    @Override
    public final CoroutineScope getScope() {
        return this.parent.getScope();
    }

    @Override
    public final LoggerProvider getLogger() {
        return this.parent.getLogger();
    }
}
