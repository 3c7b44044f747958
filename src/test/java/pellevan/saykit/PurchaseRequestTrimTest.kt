/*
 * Saves 205 purchase requests, with times 0 to 204 ms, through savePurchaseRequest. It checks that
 * trimming before each save keeps the newest 200 and then adds the new one, so the oldest survivor
 * is p4.
 */
package pellevan.saykit

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.StoreType
import pellevan.saykit.billing.savePurchaseRequest
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest
import pellevan.saykit.internal.AppServices

@RunWith(RobolectricTestRunner::class)
class PurchaseRequestTrimTest {
    @Test
    fun purchaseRequestsKeepTheNewest200BeforeEachNewOne() {
        startGame()
        val storage = AppServices.billingManager.billingDependencies.storage
        runBlocking {
            // Before p204 is saved, p0 to p203 are stored. Trimming keeps p4 to p203, then p204 is
            // added, leaving 201 rows with p4 the oldest.
            for (i in 0 until 205) {
                storage.savePurchaseRequest(DbPurchaseRequest("p$i", i.milliseconds, StoreType.Google, BillingProductType.Consumable, null, null, null, null))
            }
            assertNull(storage.queryPurchaseRequest("p3"))
            assertEquals("p4", storage.queryPurchaseRequest("p4")?.productId)
        }
    }
}
