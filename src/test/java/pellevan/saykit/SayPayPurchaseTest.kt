/*
 * Takes the SayPay purchase screen through each answer its payment page can give and checks the
 * result the game gets back. The private buy helper starts a no_ads purchase with store SayPay and
 * builds the screen from the intent that purchase started. It then lets the given lambda act as
 * the page and waits for the screen to finish, while code reads the error code from the answer.
 * One paid purchase is accepted twice to show the backend is acknowledged only once.
 */
package pellevan.saykit

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.feature.purchase.saypay.ui.activity.SayPayPurchaseActivity
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.backend.PaidSayPay

@RunWith(RobolectricTestRunner::class)
class SayPayPurchaseTest {
    @Test
    fun eachAnswerOfThePaymentPageEndsThePurchaseAsItSaysAndAPaidOneIsAcknowledgedOnce() {
        LocalBackend.start().use { backend ->
            val game = startInitializedGame(backend)
            // Billing must report itself restored before any purchase starts.
            runUntil { AppServices.billingManager.isRestored() }

            // Paid: the page's success is the backend's purchase, which the game gets.
            val bought = buy { page, attemptId -> PaidSayPay.pay(attemptId); page.onWebResponse("""{"result":"success","productId":"no_ads"}""") }
            val product = bought.getJSONArray("products").getJSONObject(0)
            assertEquals(listOf("no_ads", "SayPay", "$2.99"), listOf(product.getString("productId"), product.getString("store"), product.getString("localizedPrice")))

            // Accepted twice, acknowledged once.
            SayKit.Purchases.acceptProduct(product.toString())
            SayKit.Purchases.acceptProduct(product.toString())
            runUntil { "/service.example/saypay/acknowledge" in backend.requests() }
            // The purchased list is awaited as well, and after two accepts it must hold one
            // product, not two.
            runUntil { answer { SayKit.Purchases.getPurchasedProducts(it) }.getJSONArray("products").length() == 1 }
            // Counted only after both waits, so a second acknowledge sent by the duplicate accept
            // would show here.
            assertEquals(1, backend.requests().count { it == "/service.example/saypay/acknowledge" })

            // The other answers.
            assertEquals(11, code(buy { page, _ -> page.onWebResponse("""{"result":"success"}""") }))
            assertEquals(1, code(buy { page, _ -> page.onWebResponse("""{"result":"cancel"}""") }))
            // The screen's close button ends the purchase with the same code 1 as a cancel from
            // the page.
            assertEquals(1, code(buy { page, _ -> page.findViewById<View>(R.id.sk_close_button).performClick() }))
            val failed = buy { page, _ -> page.onWebResponse("""{"result":"failed","error":"card declined"}""") }
            // A failure gives code 0, and its error text is carried into the answer.
            assertEquals(listOf(0, true), listOf(code(failed), "card declined" in failed.toString()))
            // An unknown result gives the same code 0 as a failure.
            assertEquals(0, code(buy { page, _ -> page.onWebResponse("""{"result":"teleport"}""") }))
            // The web result event is awaited before the next purchase starts.
            backend.awaitEvents("saypay_web_result")
            // Text that is not JSON also ends with code 0.
            assertEquals(0, code(buy { page, _ -> page.onWebResponse("not json") }))

            // Pending: the attempt is kept for the next start.
            assertEquals(8, code(buy { page, _ -> page.onWebResponse("""{"result":"pending"}""") }))
            // After the pending answer, the purchase service still holds an attempt in progress.
            assertNotNull(runBlocking { AppServices.billingManager.billingDependencies.purchaseService.getPurchaseAttemptInProgress() })

            // Store: the user pays in Google Play instead, whose stand-in flow ends cancelled.
            val store = buy { page, _ -> page.onWebResponse("""{"result":"store"}""") }
            // The answer's text is passed as the assertion message, so a failing check shows what
            // came back.
            assertTrue(store.toString(), "The user closed the purchase flow" in store.toString())

            // External: the payment goes on in the browser, whose return link ends it.
            val external = buy { page, attemptId ->
                page.onWebResponse("""{"result":"external","url":"https://pay.example/checkout"}""")
                // The page's URL must be the data of the next screen started.
                assertEquals(Uri.parse("https://pay.example/checkout"), nextScreen().data)
                PaidSayPay.pay(attemptId)
                // The return link arrives as a new intent on the game activity, using this test
                // app's scheme.
                game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("saykit-test-app://saypay?result=success")))
            }
            assertEquals("no_ads", external.getJSONArray("products").getJSONObject(0).getString("productId"))
        }
    }

    /** Buys no_ads with SayPay; page plays the payment page (its screen, the attempt's id). */
    private fun buy(page: (SayPayPurchaseActivity, String) -> Unit): JSONObject = answer { callback ->
        SayKit.Purchases.purchaseProduct("""{"id":"no_ads","product_type":"NonConsumable"}""", """{"store":"SayPay"}""", null, "shop", null, callback)
        val screen = Robolectric.buildActivity(SayPayPurchaseActivity::class.java, nextScreen()).setup()
        // The web view loads the backend's page (Robolectric's loads nothing).
        val url = shadowOf(screen.get().findViewById<WebView>(R.id.sk_web_view)).lastLoadedUrl
        // The page is fetched with URL.readText straight from the backend and must contain a
        // button element.
        assertTrue(url, "<button" in URL(url).readText())
        // The attempt_id from the page's query string is handed to the lambda so it can mark that
        // attempt paid.
        page(screen.get(), Uri.parse(url).getQueryParameter("attempt_id")!!)
        runUntil { screen.get().isFinishing }
        // Destroyed once it finishes, so the next buy starts with no screen of this one left open.
        screen.destroy()
    }

    /**
     * Throws if the answer has no error object, so it is only used on answers that ended without a
     * purchase.
     */
    private fun code(answer: JSONObject) = answer.getJSONObject("error").getInt("code")
}
