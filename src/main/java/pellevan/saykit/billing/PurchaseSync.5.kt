package pellevan.saykit.billing

import com.android.billingclient.api.Purchase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class PurchaseSync(
  dependencies: SKDependencies,
) : BillingHandler(dependencies) {
  /**
   * Shared by both queries, so a product fetch and a purchases query never run at once on this
   * instance.
   */
  val mutex = Mutex()

  var lastToken: String? = null

  suspend fun fetchProducts(purchases: List<Purchase>): SyncOutcome {
    val tag = "fetchProducts"
    val op = "fetch"

    return try {
      // The lock is taken before switching context, so waiting happens in the caller's context.
      mutex.withLock {
        withContext(dependencies.coroutineContexts.logicContext) {
          ProductDetailsQuery(purchases, tag, op).run()
        }
      }
    } catch (e: CancellationException) {
      // Cancellation is passed on instead of being turned into an error outcome
      throw e
    } catch (e: Throwable) {
      // Any other failure is logged and returned as an error outcome instead of being thrown.
      dependencies.logger.log("GoogleBilling", tag, throwable = e)
      val error = BillingError("$tag, exception: ${e.message}")
      handleError(error, tag, op, true)
    }
  }

  suspend fun queryPurchasedProducts(): SyncOutcome {
    val tag = "queryPurchasedProducts"
    val op = "fetch confirmed"

    return try {
      mutex.withLock {
        withContext(dependencies.coroutineContexts.logicContext) {
          PurchasesQuery(tag, op).run()
        }
      }
    } catch (e: CancellationException) {
      // Cancellation is passed on instead of being turned into an error outcome
      throw e
    } catch (e: Throwable) {
      dependencies.logger.log("GoogleBilling", tag, throwable = e)
      val error = BillingError("$tag, exception: ${e.message}")
      handleError(error, tag, op, true)
    }
  }
}
