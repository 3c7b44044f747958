/*
 * Opens the catalogue for a placement through the bridge, builds its activity from the started
 * intent, and drives the WebView by hand because Robolectric's WebView runs no page. It checks the
 * loaded URL, the trackShow script run when the page finishes, and the bridge callback. It also
 * checks that the page's close call finishes the screen and that the backend logs open and then
 * close for that placement.
 */
package pellevan.saykit

import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.bridge.unity.showSayCatalogue
import pellevan.shared.catalogue.SayCatalogueActivity
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class SayCatalogueTest {
    @Test
    fun catalogueShowsItsPageForThePlacementReportsItAndClosesFromThePage() {
        LocalBackend.start().use { backend ->
            startGame()
            val calls = mutableListOf<String>()
            initWithBackend(backend.environmentParams(), calls)

            showSayCatalogue("main_menu", """{"coins":10}""")
            val screen = Robolectric.buildActivity(SayCatalogueActivity::class.java, nextScreen()).setup().get()
            val webView = screen.findViewById<ViewGroup>(pellevan.shared.R.id.sg_web_view_container).getChildAt(0) as WebView
            assertEquals(backend.url() + "/service.example/catalogue", shadowOf(webView).lastLoadedUrl)

            // onPageStarted and then onPageFinished are called by hand, in the order a browser
            // would call them, so that the finish handler runs trackShow.
            shadowOf(webView).webViewClient.run {
                onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
                onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
            }
            // The extras JSON is passed through unchanged inside single quotes, next to the
            // placement.
            assertEquals("window.trackShow('main_menu','{\"coins\":10}')", shadowOf(webView).lastEvaluatedJavascript)
            assertTrue(synchronized(calls) { "onSayCatalogueShown main_menu" in calls })

            val page = shadowOf(webView).getJavascriptInterface("Android")
            // close is looked up on the object the page sees as Android, made accessible, and
            // called by reflection, as the page's JavaScript would call it.
            page.javaClass.getMethod("close").apply { isAccessible = true }.invoke(page)
            runUntil { screen.isFinishing }
            // Only events whose str1 is main_menu are kept, and they must be exactly open then
            // close, in that order, with nothing else between them.
            runUntil {
                backend.events().filter { it.get("str1") == JsonPrimitive("main_menu") }.map { it.get("name").asString } ==
                    listOf("catalogue_open", "catalogue_close")
            }
        }
    }
}
