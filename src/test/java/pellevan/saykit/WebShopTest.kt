/*
 * Follows a web shop purchase from the session to ownership. After init and restore, fetchProducts
 * registers no_ads, so the session page that showWebShop opens lists it. That page is read over
 * HTTP from the VIEW intent's URL, and it holds the return link with session and state=purchase. A
 * purchase made on the backend for that session is picked up when the return link reaches the
 * activity. It stays among the non-confirmed products until acceptProduct sends an acknowledge
 * request, and then it shows among the purchased products.
 */
package pellevan.saykit

import android.content.Intent
import android.net.Uri
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.backend.PaidSayPay

@RunWith(RobolectricTestRunner::class)
class WebShopTest {
    @Test
    fun theWebShopOpensASessionWhosePurchaseReachesTheGameUntilAccepted() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            val game = startInitializedGame(backend, calls)
            runUntil { AppServices.billingManager.isRestored() }
            answer { SayKit.Purchases.fetchProducts("""[{"id":"no_ads","product_type":"NonConsumable"}]""", it) }

            // The backend's session page opens in the browser, with the game's products.
            SayKit.Purchases.showWebShop("player-42", "shop")
            val shop = nextScreen()
            assertEquals(Intent.ACTION_VIEW, shop.action)
            val sessionId = shop.data!!.getQueryParameter("session")!!
            val page = URL(shop.data.toString()).readText()
            // In the HTML the return link is escaped, hence &amp; between its parameters; the page
            // text doubles as the assertion message.
            assertTrue(page, "No ads" in page && "saykit-test-app://webshop?session=$sessionId&amp;state=purchase" in page)

            // The user buys in the web shop and comes back: the purchase is listed until the game
            // accepts it, which acknowledges it to the backend; then it is the user's.
            val paid = PaidSayPay.buy(sessionId, "no_ads", "NonConsumable")
            game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("saykit-test-app://webshop?session=$sessionId&state=purchase")))
            runUntil { synchronized(calls) { "onNonConfirmedPurchaseReceived" in calls } }
            val listed = answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products")
            assertEquals(1, listed.length())
            val product = listed.getJSONObject(0)
            // The listed transaction id is the tx_id the backend gave the payment, and the store
            // reads SayPay.
            assertEquals(listOf("no_ads", "SayPay", paid.get("tx_id").asString),
                listOf(product.getString("productId"), product.getString("store"), product.getString("transactionId")))

            SayKit.Purchases.acceptProduct(product.toString())
            // The acknowledge request and the emptied list are each awaited, because neither is
            // taken to imply the other.
            runUntil { "/service.example/saypay/acknowledge" in backend.requests() }
            runUntil { answer { SayKit.Purchases.getNonConfirmedProducts(it) }.getJSONArray("products").length() == 0 }
            assertEquals("[\"no_ads\"]", answer { SayKit.Purchases.getPurchasedProducts(it) }.getJSONArray("products").toString())
        }
    }
}
