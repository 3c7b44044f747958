/*
 * Checks that a purchase acknowledgment the store refuses is stored under its purchase token in
 * the failed-confirmation DAO, drops out of the non-confirmed list, and is acknowledged on a later
 * retry. The test defines a no_ads product, records a paid purchase of it, takes that purchase's
 * entry from getNonConfirmedProducts and accepts it while the next confirmation is set to fail.
 * Retries then go straight to retryFailedConfirmationsInternal with RetryReason.Init. One that
 * fails again returns GracefulFailure and keeps the row. The next returns PermanentFailure, and by
 * then the table is empty and the purchase acknowledged.
 */
package pellevan.saykit

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.GracefulFailure
import pellevan.saykit.billing.PermanentFailure
import pellevan.saykit.billing.RetryReason
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.billing.PaidPurchases
import stubs.billing.PlayStore

@RunWith(RobolectricTestRunner::class)
class FailedConfirmationTest {
    @Test
    fun aFailedAcknowledgeIsKeptAndRetried() {
        LocalBackend.start().use { backend ->
            startInitializedGame(backend)
            answer { SayKit.Purchases.fetchProducts("""[{"id":"no_ads","product_type":"NonConsumable"}]""", it) }
            val token = PaidPurchases.record("no_ads").getString("purchaseToken")
            val product = answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").getJSONObject(0)
            val failed = AppServices.billingManager.billingDependencies.failedConfirmationRepository.failedConfirmationDao
            // True only when no subscription is owned and exactly one in-app purchase is owned
            // with acknowledged set; single() throws if zero or several in-app purchases are
            // owned.
            fun acknowledged() = PlayStore.owned("subs").isEmpty() && PlayStore.owned("inapp").single().getBoolean("acknowledged")

            // The store's service is unavailable: the confirmation is kept (t1) and no longer listed.
            PaidPurchases.failNextConfirmations(1)
            SayKit.Purchases.acceptProduct(product.toString())
            // The DAO lookup is a suspend call, hence runBlocking; a row for the token appears
            // only once acceptProduct's confirmation has run and failed.
            runUntil { runBlocking { failed.query(token) } != null }
            assertFalse(acknowledged())
            // A kept failure is not listed again, so the list that held one product now has none.
            assertEquals(0, answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").length())

            // Still unavailable at the next retry (at init or after a restore): kept. Then it goes
            // through and leaves t1.
            val google = AppServices.billingManager.google
            // Exactly one more confirmation fails, so the retry below meets the failure and the
            // one after it does not.
            PaidPurchases.failNextConfirmations(1)
            assertEquals(GracefulFailure, runBlocking { google.retryFailedConfirmationsInternal(RetryReason.Init) })
            assertNotNull(runBlocking { failed.query(token) })
            // With no failure queued the acknowledgment goes through; this call returns
            // PermanentFailure, and the row is gone as well.
            assertEquals(PermanentFailure, runBlocking { google.retryFailedConfirmationsInternal(RetryReason.Init) })
            assertTrue(runBlocking { failed.queryAll() }.isEmpty())
            assertTrue(acknowledged())
        }
    }
}
