/*
 * Covers two web shop paths through the billing manager's purchase storage and the bridge
 * callback. First, a SayPay attempt that was in progress and was paid on the backend before SayKit
 * starts is settled at init. The game is told of a non-confirmed purchase, and the in-progress
 * attempt is cleared. Second, a web shop purchase link that arrives while the activity is paused
 * starts no purchase sync until resume. A webshop link with a state outside purchase goes to the
 * game as a plain deep link.
 */
package pellevan.saykit

import android.content.Intent
import android.net.Uri
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.SayPayPurchaseAttempt
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.backend.PaidSayPay

@RunWith(RobolectricTestRunner::class)
class WebShopLinksTest {
    @Test
    fun aPaymentARestartInterruptedEndsAtTheStartAndWebShopLinksWaitForTheForeground() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            // Takes a snapshot of the recorded lines with a prefix, under the list's lock, because
            // the bridge callback adds lines from another thread.
            fun calls(prefix: String) = synchronized(calls) { calls.filter { it.startsWith(prefix) } }
            val game = startGame()
            SayKitBridge.setCallback(RecordingBridgeCallback(calls))
            val storage = AppServices.billingManager.billingDependencies.purchaseService

            // Before this start, the payment page of an attempt was shown and paid, and the app stopped.
            runBlocking { storage.setPurchaseAttemptInProgress(SayPayPurchaseAttempt("attempt-1", "no_ads", BillingProductType.NonConsumable)) }
            // Loads the attempt's pay page from the backend with this device's id, as if the
            // payment page had been shown before the restart.
            URL("${backend.url()}/service.example/saypay/pay?attempt_id=attempt-1&product_id=no_ads&product_type=NonConsumable&device_id=${AppServices.deviceId.value}").readText()
            PaidSayPay.pay("attempt-1")
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{}}""")
            runUntil { calls("onNonConfirmedPurchaseReceived").isNotEmpty() }
            val listed = answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products")
            assertEquals("no_ads", listed.getJSONObject(0).getString("productId"))
            // Once the paid purchase is listed, no attempt is left in progress.
            assertNull(runBlocking { storage.getPurchaseAttemptInProgress() })

            // A web shop's link that comes while the game is in the background waits until it is back.
            SayKit.Purchases.showWebShop(null, null)
            val sessionId = nextScreen().data!!.getQueryParameter("session")!!
            PaidSayPay.buy(sessionId, "gems_100", "Consumable")
            // Counts requests to the purchases endpoint; the link's effect is measured by how many
            // more of them happen.
            fun syncs() = backend.requests().count { it == "/service.example/saypay/purchases" }
            val before = syncs()
            game.pause()
            game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("saykit-test-app://webshop?session=$sessionId&state=purchase")))
            // The condition depends only on time, so this just pumps the looper for a second, long
            // enough for a background sync to show up.
            val end = System.currentTimeMillis() + 1000
            runUntil { System.currentTimeMillis() > end }
            // While the game is paused there is no new sync, and only the first purchase has been
            // reported.
            assertEquals(listOf(before, 1), listOf(syncs(), calls("onNonConfirmedPurchaseReceived").size))
            game.resume()
            // After resume the held link is handled: the second purchase arrives and exactly one
            // more sync has happened.
            runUntil { calls("onNonConfirmedPurchaseReceived").size == 2 }
            assertEquals(before + 1, syncs())

            // A state the web shop's links don't have is a link for the game.
            game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("saykit-test-app://webshop?state=closed")))
            // The link's query parameters reach the game as params next to the full url.
            runUntil { calls("onDeepLinkReceived").isNotEmpty() }
            assertEquals(
                listOf("""onDeepLinkReceived {"url":"saykit-test-app://webshop?state=closed","params":{"state":"closed"}}"""),
                calls("onDeepLinkReceived"),
            )
        }
    }
}
