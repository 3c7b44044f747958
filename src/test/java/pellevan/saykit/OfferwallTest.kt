/*
 * Opens the offerwall against a local backend and drives its activity by hand. It checks that the
 * WebView loads the backend's offerwall page with the placement and no_ads query. Once the page
 * finishes loading, the view shows and the spinner hides. A reward message posted through the
 * page's JsBridge reaches the game exactly once, and a close message finishes the activity. A
 * second launch checks that a page error shows the error view, whose close button finishes the
 * activity.
 */
package pellevan.saykit

import android.net.Uri
import android.view.View
import android.webkit.WebView
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.billing.JsBridge
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class OfferwallTest {
    @Test
    fun theOfferwallShowsTheBackendsPageWhoseRewardReachesTheGameOnce() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            startInitializedGame(backend, calls)

            // showOfferwall is launched on the logic scope. nextScreen then takes the intent it
            // starts, and Robolectric builds that activity, since a start request alone creates no
            // activity here.
            AppServices.coroutineScopeLogic.launch { SayKit.showOfferwall("daily_bonus", true) }
            val offerwall = Robolectric.buildActivity(OfferwallActivity::class.java, nextScreen()).setup().get()
            val webView = offerwall.findViewById<WebView>(R.id.sk_web_view)
            // The load can come after setup, so the test waits for a URL.
            runUntil { shadowOf(webView).lastLoadedUrl != null }
            val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
            // Clearing the query leaves only the base URL, so the path can be compared apart from
            // the parameters.
            assertEquals(backend.url() + "/service.example/offerwall", url.buildUpon().clearQuery().build().toString())
            // The call passed true for no-ads, which is sent as no_ads=1.
            assertEquals(listOf("daily_bonus", "1"), listOf(url.getQueryParameter("placement"), url.getQueryParameter("no_ads")))

            // Loaded, the page shows; its reward reaches the game once, its close closes it.
            shadowOf(webView).webViewClient.onPageFinished(webView, url.toString())
            runUntil { webView.visibility == View.VISIBLE }
            assertEquals(View.GONE, offerwall.findViewById<View>(R.id.sk_progress).visibility)
            // The page's bridge is the object registered under the name Android.
            val page = shadowOf(webView).getJavascriptInterface("Android") as JsBridge
            val reward = """{"type":"reward","offer":"daily_quiz","currency":"gems","amount":50}"""
            page.postMessage(reward)
            runUntil { synchronized(calls) { calls.any { it.startsWith("onOfferwallRewardReceived") } } }
            page.postMessage("""{"type":"close"}""")
            runUntil { offerwall.isFinishing }
            // The prefix also catches any other reward-related call, so a second delivery would
            // fail this check.
            assertEquals(listOf("onOfferwallRewardReceived $reward"), synchronized(calls) { calls.filter { it.startsWith("onOfferwallReward") } })

            // A page that fails shows the error, with reload and close.
            AppServices.coroutineScopeLogic.launch { SayKit.showOfferwall("shop") }
            // This time no no-ads flag is passed.
            val again = Robolectric.buildActivity(OfferwallActivity::class.java, nextScreen()).setup().get()
            (shadowOf(again.findViewById<WebView>(R.id.sk_web_view)).getJavascriptInterface("Android") as JsBridge).onError("offline")
            // onError may reach the view after a hop to the UI thread, so the test waits for the
            // error container.
            runUntil { again.findViewById<View>(R.id.sk_error_container).visibility == View.VISIBLE }
            again.findViewById<View>(R.id.sk_close_button).performClick()
            // No wait is needed: the close button finishes the activity during the click.
            assertTrue(again.isFinishing)
        }
    }
}
