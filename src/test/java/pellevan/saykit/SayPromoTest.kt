package pellevan.saykit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import pellevan.saypromo.R
import pellevan.saypromo.screen.SayPromoAdActivity
import pellevan.saypromo.web.WebPlayerJavaScriptInterface
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class SayPromoTest {
    @Test
    fun interstitialOfTheSayPromoNetworkIsDownloadedShownInTheWebPlayerTrackedAndClosed() {
        LocalBackend.start().use { backend ->
            val app = RuntimeEnvironment.getApplication()
            ShadowStatFs.registerStats(app.dataDir, 1 shl 20, 1 shl 18, 1 shl 18)
            val calls = mutableListOf<String>()
            startGame()
            pellevan.bridge.unity.SayKitBridge.setCallback(RecordingBridgeCallback(calls))
            // The config of app "promo" lists the SayPromo network on its MAX units: the first
            // unit's place gets no fill from the ads backend, which MAX reports as its no fill.
            SayKit.initIfNeeded(SayKitConfig("promo"), backend.environmentParams(), """{"runtime":{"request_config_timeout":5}}""")
            runClockUntil { SayKit.isInterstitialAvailable("level_end") && backend.event("interstitial_no_fill") != null }
            val noFill = backend.event("interstitial_no_fill")!!
            assertEquals("204", noFill.get("str1").asString)
            assertEquals("max-promo-inter-a", JsonParser.parseString(noFill.get("str2").asString).asJsonObject.get("ad_unit_id").asString)

            var closed = 0
            assertTrue(SayKit.showInterstitial("level_end") { closed++ })
            // The screen SayPromo opens.
            var intent: Intent? = null
            runClockUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
            assertEquals(SayPromoAdActivity::class.java.name, intent!!.component!!.className)
            val screen = Robolectric.buildActivity(SayPromoAdActivity::class.java, intent).setup()
            val webView = screen.get().findViewById<WebView>(R.id.sp_web_player)
            // The creative's settings wait for its page: nothing ran in the page before it.
            assertNull(shadowOf(webView).lastEvaluatedJavascript)
            val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
            assertEquals("appassets.androidplatform.net", url.host)
            val creative = File(app.cacheDir, "saypromo/creatives/${url.pathSegments[1]}")
            assertTrue(File(creative, "index.html").readText().contains("window.sayPromoBridge"))
            assertTrue(File(creative, "resources/promo.css").exists())
            runClockUntil { calls.any { it.startsWith("onAdDisplayed Interstitial") && it.contains(""""networkName":"SayPromo"""") } }

            // The page reports a click, then closes: the screen ends, the game hears of the close,
            // the backend of the impression, click and close, and the creative's files are gone.
            val page = shadowOf(webView).getJavascriptInterface("SayPromo") as WebPlayerJavaScriptInterface
            page.click("install", """{"button":"install"}""")
            page.onClose()
            runClockUntil { closed == 1 && calls.contains("onInterstitialClosed") && backend.requests().contains("/api.ads-backend.example/t/close") }
            assertTrue(screen.get().isFinishing)
            assertTrue(backend.requests().containsAll(listOf("/api.ads-backend.example/t/impression", "/api.ads-backend.example/t/click")))
            runClockUntil { !creative.exists() }
            assertFalse(File(creative, "index.html").exists())

            // A page that fails on screen is MAX's display failure: the rewarded ad fails with the
            // page's error, and the game hears of no reward.
            runClockUntil { SayKit.isRewardedAvailable("bonus") }
            var rewarded: Boolean? = null
            assertTrue(SayKit.showRewarded("bonus") { rewarded = it })
            var failing: ActivityController<out Activity>? = null
            runClockUntil { failing = openedScreen(); failing != null }
            runClockUntil { calls.any { it.startsWith("onAdDisplayed Rewarded") } }
            val player = failing!!.get().findViewById<WebView>(R.id.sp_web_player)
            shadowOf(player).webViewClient.onReceivedError(player, -2, "page failed", shadowOf(player).lastLoadedUrl)
            runClockUntil { rewarded != null && backend.event("rewarded_failed") != null }
            assertTrue(backend.event("rewarded_failed")!!.get("str1").asString.contains("page failed"))
            assertEquals(false, rewarded)
        }
    }
}
