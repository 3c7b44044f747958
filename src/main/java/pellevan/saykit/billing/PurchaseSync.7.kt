package pellevan.saykit.billing

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class PurchaseSync : BillingHandler() {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var currentId: String

    // Purchases and purchase queries run one at a time.
    private val mutex = Mutex()

    suspend fun purchase(
        productKey: Product,
        offerToken: Offer,
        callback: PurchaseCallback
    ): ConfirmResponse {
        val tag = "purchase"
        val operation = "purchase"
        return try {
            mutex.withLock {
                // The lock is taken before switching context, so the whole operation, switch
                // included, runs while other callers wait.
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    launchPurchase(tag, productKey, offerToken, operation, callback)
                }
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine stops; the Throwable branch would
            // otherwise turn it into an error response.
            throw exception
        } catch (exception: Throwable) {
            // Any other failure is logged and returned as an error response, not thrown.
            dependencies.logger().log("GoogleBilling", tag, throwable = exception)
            handleError(
                BillingError("$tag, exception: ${exception.message}"),
                tag,
                operation,
                true
            )
        }
    }

    suspend fun queryNonConfirmedPurchases(): ConfirmResponse {
        val tag = "queryNonConfirmedPurchases"
        val operation = "fetch non confirmed"
        return try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    fetchNonConfirmedPurchases(tag, operation)
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            dependencies.logger().log("GoogleBilling", tag, throwable = exception)
            handleError(
                BillingError("$tag, exception: ${exception.message}"),
                tag,
                operation,
                true
            )
        }
    }
}
