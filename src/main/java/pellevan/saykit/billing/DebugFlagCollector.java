/*
 * Collects a boolean flow. Each value turns the bid coordinator's external loading off when true
 * and on when false.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class DebugFlagCollector implements FlowCollector {
    public final AdFullscreenLoadController controller;

    public DebugFlagCollector(AdFullscreenLoadController controller) {
        this.controller = controller;
    }

    @Override
    public final Object emit(Object data, Continuation continuation) {
        boolean flag = ((Boolean)data).booleanValue();
        AdFullscreenLoadController controller = this.controller;
        BidCoordinator coordinator = controller.bidLoaders;
        coordinator.externalLoadingDisabled = flag;
        // Runs after the flag is set, so the controller's next best-load attempt already uses the
        // new setting.
        controller.tryLoadBest();
        return Unit.INSTANCE;
    }
}
