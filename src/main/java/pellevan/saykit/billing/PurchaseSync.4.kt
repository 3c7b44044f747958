package pellevan.saykit.billing

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PurchaseSync(
    component: BillingComponent
) : BillingHandler(component) {

    /**
     * Returns an outcome rather than throwing, except on cancellation.
     */
    suspend fun fetchProducts(ids: ArrayList<String>) : SyncOutcome {
        val name = "fetchProducts(by ids)"
        val operationScope = "fetch"
        val result = try {
            // The mutex lets only one fetch run at a time, and the block runs on the logic context
            // while the lock is held.
            Result.success(
                mutex.withLock {
                    withContext(
                        component.getCoroutineContexts().logicContext.value
                    ) {
                        fetchProductsBlock(name, ids, operationScope)
                    }
                }
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a billing
            // error.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result.getOrNull() ?: run {
            val exception = result.exceptionOrNull()
            BillingLogger.error(component.appConfig, "GoogleBilling", name, exception = exception)
            val msg = "$name, exception: ${exception?.message}"
            return handleError(BillingError(msg), name, operationScope, true)
        }
    }

    private var lastToken: String? = null
    private val mutex = Mutex()
}
