/*
 * Runs a modal task on the main coroutine dispatcher for the given runner, suspending the caller
 * until it is done.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

public interface MainThreadRunner {
    /**
     * The runner must be a MainThreadRunnerImpl or the cast throws; only the mask value 8 is
     * tested, so other mask bits have no effect here.
     */
    static Object runOnMain(MainThreadRunner runner, int modalType, int activateAt, int dismissAt, Integer modalId, DispatchContext dispatchContext, int mask) {
        // Bit 8 of the mask marks modalId as omitted by the caller
        Integer resolvedModalId = (mask & 8) != 0 ? null : modalId;
        MainThreadRunnerImpl impl = (MainThreadRunnerImpl) runner;
        // withContext moves the MainThreadTask onto the main dispatcher and suspends through the
        // given continuation until it finishes.
        return BuildersKt.withContext((MainCoroutineDispatcher) ((CoroutineContextsImpl) impl.services.getCoroutineContexts()).mainDispatcher.getValue(),
                new MainThreadTask(impl, modalType, activateAt, dismissAt, resolvedModalId, null), dispatchContext);
    }
}
