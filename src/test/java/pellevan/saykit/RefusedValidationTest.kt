/*
 * Checks what happens when the backend refuses a purchase validation. verify returns
 * DroppedResult, and a Dropped result is stored in the validation table under the token. A
 * purchase whose stored result is Dropped is then left out of the non-confirmed list, and no new
 * verify request is made for it. A local backend is started for the test and closed by use.
 */
package pellevan.saykit

import com.android.billingclient.api.Purchase
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.DroppedResult
import pellevan.saykit.billing.PurchaseValidationResult
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.billing.PaidPurchases

@RunWith(RobolectricTestRunner::class)
class RefusedValidationTest {
    @Test
    fun aRefusedPurchaseIsNotListedAndTheRefusalIsKept() {
        LocalBackend.start().use { backend ->
            startInitializedGame(backend)
            val billing = AppServices.billingManager.billingDependencies
            val validations = billing.getBillingDatabase().validationDao()

            // The backend refuses a token the store never issued; the answer is kept in t2.
            val forged = Purchase("""{"orderId":"GPA.1","productIds":["no_ads"],"purchaseToken":"forged","purchaseState":1}""", "")
            // verify is given price, currency, product id and token, and a lambda that yields the
            // forged Purchase built above.
            assertEquals(DroppedResult, runBlocking { billing.subscriptionGateway.verify(2.99f, "USD", "no_ads", "forged") { forged } })
            assertEquals(PurchaseValidationResult.Dropped, runBlocking { validations.get("forged") }!!.lastResult)

            // A purchase whose kept answer is a refusal is not listed, and not asked about again.
            val token = PaidPurchases.record("no_ads").getString("purchaseToken")
            // The row is written straight into the table without asking the backend, so the table
            // is the only source of the refusal.
            runBlocking { validations.insert(DbPurchaseValidation(token, PurchaseValidationResult.Dropped, false, 1.milliseconds)) }
            // Verify requests are counted before the listing, so any request made while listing
            // shows as a difference in the count two lines below.
            val asked = backend.requests().count { it == "/service.example/verify" }
            // The list must be empty even though the store reports this purchase as paid.
            assertEquals(0, answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").length())
            assertEquals(asked, backend.requests().count { it == "/service.example/verify" })
        }
    }
}
