/*
 * Runs SayKit.Purchases against a store whose catalogue sells nothing. It checks that fetching
 * returns only the products the store knows, that a purchase fails with error code 1, and that
 * restore, purchased and non-confirmed calls answer with empty lists and no error. It also covers
 * three more things: an unknown purchase token is reported invalid, the subscription centre opens
 * as a view intent, and an in-app offer is tracked as an event.
 */
package pellevan.saykit

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    @Test
    fun theStoreAnswersWithItsCatalogueAndSellsNothing() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            startInitializedGame(backend, calls)

            // Three products are asked for, but the store knows only two, so nope is absent and
            // the other two keep the order they were asked in.
            val fetched = answer {
                SayKit.Purchases.fetchProducts("""[{"id":"no_ads","product_type":"NonConsumable"},{"id":"vip_weekly","product_type":"Subscription"},{"id":"nope","product_type":"Consumable"}]""", it)
            }.getJSONArray("products")
            assertEquals(2, fetched.length())
            assertEquals("no_ads", fetched.getJSONObject(0).getString("productId"))
            assertEquals("$2.99", fetched.getJSONObject(0).getString("localizedPrice"))
            assertEquals("Subscription", fetched.getJSONObject(1).getString("productType"))

            // A failed purchase answers with an error object and an empty products array.
            val bought = answer { SayKit.Purchases.purchaseProduct("""{"id":"no_ads","product_type":"NonConsumable"}""", null, "sale", "shop", null, it) }
            assertEquals(1, bought.getJSONObject("error").getInt("code"))
            assertEquals(0, bought.getJSONArray("products").length())

            for (call in listOf<((String) -> Unit) -> Unit>(
                { SayKit.Purchases.restoreProducts(0, it) },
                { SayKit.Purchases.getPurchasedProducts(it) },
                { SayKit.Purchases.getNonConfirmedProducts(it) },
            )) {
                val summary = answer(call)
                assertFalse(summary.has("error"))
                assertEquals(0, summary.getJSONArray("products").length())
            }

            SayKitBridge.checkInAppProduct("""{"productId":"no_ads","productType":"NonConsumable","purchaseToken":"unknown"}""")
            runUntil { calls.any { it.startsWith("onInAppProductChecked") } }
            // A token the store has never issued is checked as "valid":false.
            assertTrue(calls.single { it.startsWith("onInAppProductChecked") }.contains("\"valid\":false"))

            SayKit.Purchases.openGooglePlaySubscriptionCenter("vip_weekly")
            val page = nextScreen()
            assertEquals(Intent.ACTION_VIEW, page.action)
            // The product to manage is passed in the intent's data as the sku query parameter.
            assertEquals("vip_weekly", page.data!!.getQueryParameter("sku"))

            SayKit.Purchases.trackInAppOffer("shop", "spring")
            backend.awaitEvents("iap_offer", timeoutMillis = 20_000)
            // By the time iap_offer arrives, sk_billing_env has been sent as well.
            assertTrue("sk_billing_env" in backend.eventNames())
        }
    }
}
