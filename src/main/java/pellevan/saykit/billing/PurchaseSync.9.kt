package pellevan.saykit.billing

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class PurchaseSync(
    component: SdkComponent,
) : BillingHandler(component) {

    /**
     * Lets only one restore run at a time.
     */
    val mutex = Mutex()

    // Locks the mutex, runs the restore on the logic context, reports any failure,
    // then starts the post-restore task.
    suspend fun restorePurchases(): SyncOutcome {
        val action = "restorePurchases"
        val logLabel = "restore"
        val result = try {
            mutex.withLock {
                withContext(component.coroutineContexts.logicContext) {
                    sync(
                        query = { queryAllPurchases() },
                        action = action,
                        logLabel = logLabel,
                        draft = { RestorePurchasesResult(purchases = it) },
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged and reported
            // as a billing failure.
            throw e
        } catch (e: Throwable) {
            BillingLogger.logError(
                component.appConfig, TAG, action, throwable = e,
            )
            handleError(
                error = BillingError("$action, exception: ${e.message}"),
                action = action,
                logLabel = logLabel,
                isInternal = true,
            )
        }
        // Runs after the lock is released, on both the success and failure paths; the result is
        // returned without waiting for it.
        component.scope.launch { postRestoreTask() }
        return result
    }

    companion object {
        private const val TAG = "GoogleBilling"
    }
}
