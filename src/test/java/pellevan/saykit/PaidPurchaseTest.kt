/*
 * Plays a paid purchase that the store reports with no purchase flow waiting for it. It checks
 * that the game is told, that the backend verifies the purchase and the result is stored by token,
 * and that the game's list of non-confirmed products holds it. The product stays listed until
 * acceptProduct, after which the store consumes it. Finally it checks that exactly one iap event
 * is sent and that no failed confirmation is left for the token.
 */
package pellevan.saykit

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.PurchaseValidationResult
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.billing.PaidPurchases
import stubs.billing.PlayStore

@RunWith(RobolectricTestRunner::class)
class PaidPurchaseTest {
    @Test
    fun aPaidPurchaseIsVerifiedListedUntilAcceptedThenConsumed() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            startInitializedGame(backend, calls)
            // Declares gems_100 as Consumable before the purchase arrives; the listed productType
            // below matches it.
            answer { SayKit.Purchases.fetchProducts("""[{"id":"gems_100","product_type":"Consumable"}]""", it) }

            // The store tells the app of a purchase no purchase flow waits for: the game hears of it.
            val paid = PaidPurchases.record("gems_100")
            val billing = AppServices.billingManager.billingDependencies
            // The billing listener is called directly, as the store would call it for a purchase
            // nobody started.
            billing.billingClient.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                listOf(Purchase(paid.toString(), "")),
            )
            runUntil { "onNonConfirmedPurchaseReceived" in calls }

            val listed = answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products")
            assertEquals(1, listed.length())
            val product = listed.getJSONObject(0)
            assertEquals("gems_100", product.getString("productId"))
            assertEquals("Consumable", product.getString("productType"))
            val token = paid.getString("purchaseToken")
            assertEquals(token, product.getString("purchaseToken"))
            assertTrue("/service.example/verify" in backend.requests())
            // The verification result is stored under the purchase token.
            val validation = runBlocking { billing.getBillingDatabase().validationDao().get(token) }
            assertEquals(PurchaseValidationResult.Verified, validation!!.lastResult)

            // Listed again until the game accepts it; accepted, the store consumes it.
            assertEquals(1, answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").length())
            SayKit.Purchases.acceptProduct(product.toString())
            // Consuming is asynchronous; once the store owns no in-app items, the purchase has
            // been consumed.
            runUntil { PlayStore.owned("inapp").isEmpty() }
            assertEquals(0, answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").length())

            // Reported once to SayKit's events, with the request of the purchase flow if there was one.
            assertEquals(1, backend.awaitEvents("iap", timeoutMillis = 20_000).size)
            // A null row means the confirmation did not fail.
            assertNull(runBlocking { billing.failedConfirmationRepository.failedConfirmationDao.query(token) })
        }
    }
}
