/*
 * Drives the support page end to end against a local backend. The game is started and SayKit
 * initialized, and openSupportPage returns a request id. SupportPageActivity is then built from
 * the next started intent, and it loads a URL that carries that id and the extra string. The test
 * then calls the page's WebViewClient by hand for link routing and a resource error. Finally it
 * submits an issue, closes the page and checks that the game got exactly one support result. The
 * bridge callback fills calls from another thread, so each read of it locks the list.
 */
package pellevan.saykit

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.feature.support_page.SupportPageActivity
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class SupportPageTest {
    @Test
    fun pageOpensFromTheBackendAndTheSubmittedIssueReachesTheGameOnce() {
        LocalBackend.start().use { backend ->
            startGame()
            val calls = mutableListOf<String>()
            initWithBackend(backend.environmentParams(), calls)

            val requestId = SayKit.openSupportPage("level=3")
            // The intent passed here is the one SayKit started, so the activity sees the same
            // extras the SDK put in.
            val page = Robolectric.buildActivity(SupportPageActivity::class.java, nextScreen()).setup().get()
            val webView = page.findViewById<WebView>(R.id.sk_web_view)
            // The page may load its URL after setup, so the test pumps the looper until the
            // WebView has one.
            runUntil { shadowOf(webView).lastLoadedUrl != null }
            val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
            // clearQuery strips request_id and extra, so only the backend's host and the support
            // path are compared.
            assertEquals(backend.url() + "/service.example/support", url.buildUpon().clearQuery().build().toString())
            assertEquals(requestId, url.getQueryParameter("request_id"))
            assertEquals("level=3", url.getQueryParameter("extra"))

            // Links on the backend stay in the page; others go to the browser.
            val client = shadowOf(webView).webViewClient
            // A false return means the WebView keeps loading the backend's own URL. A true return
            // means the client took the link itself, here by starting a VIEW intent that
            // nextScreen then reads back.
            assertFalse(client.shouldOverrideUrlLoading(webView, request(url)))
            assertTrue(client.shouldOverrideUrlLoading(webView, request(Uri.parse("https://elsewhere.example/faq"))))
            assertEquals(Uri.parse("https://elsewhere.example/faq"), nextScreen().data)
            // An image of the page that fails to load leaves the page shown.
            client.onReceivedError(webView, request(Uri.parse(backend.url() + "/logo.png"), mainFrame = false), object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
                override fun getDescription() = "not found"
            })
            // The failing request is marked mainFrame = false, so it counts as a resource of the
            // page and the error group stays GONE.
            assertEquals(View.GONE, page.findViewById<View>(R.id.sk_error_group).visibility)

            page.submitIssueListener()
            runUntil { synchronized(calls) { "onSupportResult true" in calls } }
            page.findViewById<View>(R.id.sk_close_button).performClick()
            assertTrue(page.isFinishing)
            // The sleep leaves time for a second result, for example one from the close click, to
            // arrive before the count; after a submit, closing must add none.
            Thread.sleep(300)
            assertEquals(1, synchronized(calls) { calls.count { it.startsWith("onSupportResult") } })
        }
    }

    /**
     * A minimal WebResourceRequest for calling the client directly; only the URL and the
     * main-frame flag vary between calls.
     */
    private fun request(url: Uri, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
