/*
 * Robolectric tests of the ad SDK's loading rules, each run against a LocalBackend that is started
 * for the test and closed by use. Each test builds a new SayPromoServiceLocator, points it at that
 * backend through AppServices.backendRedirect and gives the app's data dir fixed free-space
 * figures. The first test loads an ad through the public API, then checks the load results and the
 * creative files left in the cache. The second drives an AdController directly on Robolectric's
 * main looper, with a loader that never finishes, to reach the timeout and the destroy paths. The
 * third calls the template cache loader and counts downloads in the backend's request log.
 */
package pellevan.saypromo

import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import pellevan.saykit.internal.AppServices
import pellevan.saypromo.ad.AdController
import pellevan.saypromo.ad.AdControllerState
import pellevan.saypromo.ad.TIMEOUT
import pellevan.saypromo.common.AdLoader
import pellevan.saypromo.common.CoroutineContexts
import pellevan.saypromo.manager.CreativePackageManager
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.model.data.TemplateData
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class SayPromoRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A locator of its own, on the backend (none is kept between tests). */
    private fun locator(backend: LocalBackend): SayPromoServiceLocator {
        // The redirect is set before the locator's dependencies are created, so the services they
        // build are pointed at this test's backend.
        AppServices.backendRedirect.configure(backend.environmentParams())
        // Registers StatFs figures for the data dir: 2^20 blocks in all, 2^18 of them (a quarter)
        // free and available, which is 1 GiB at Robolectric's 4096-byte block size.
        ShadowStatFs.registerStats(app.dataDir, 1 shl 20, 1 shl 18, 1 shl 18)
        return SayPromoServiceLocator(SayPromo.Dependencies.create(app))
    }

    /**
     * Records each callback as text, either "success <requestId>" or the error's simple class name
     * such as "Timeout". Adds are synchronized because a callback may arrive on a thread other
     * than the test's.
     */
    private class LoadResults : SayPromoAdLoadCallback {
        val results = mutableListOf<String>()

        override fun onSuccess(requestId: String?) {
            synchronized(results) { results.add("success $requestId") }
        }

        override fun onError(error: SayPromoAdLoadError) {
            synchronized(results) { results.add(error.javaClass.simpleName) }
        }
    }

    /**
     * Polls every 10 ms for up to 10 seconds. Once the deadline passes without the condition
     * holding, check throws IllegalStateException("condition not met").
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            Thread.sleep(10)
        }
    }

    @Test
    fun aLoadAnswersOkThenAlreadyLoadingThenAlreadyLoadedAndKeepsOnlyThePackagesResources() {
        LocalBackend.start().use { backend ->
            val ad = locator(backend).sayPromo.createAd(" promo_inter ")
            val callback = LoadResults()
            // The first load returns Ok at once while the work goes on in the background. A second
            // call before the callback comes is AlreadyLoading, and one after the success is
            // AlreadyLoaded.
            assertTrue(ad.load(callback) is SayPromoAdLoadResult.Ok)
            assertTrue(ad.load(callback) is SayPromoAdLoadResult.Error.AlreadyLoading)
            waitFor { callback.results.isNotEmpty() }
            assertTrue(callback.results.single().startsWith("success req-"))
            assertTrue(ad.load(callback) is SayPromoAdLoadResult.Error.AlreadyLoaded)

            // The package's files under resources/ are kept, its other files (creative.json) not.
            val creative = File(app.cacheDir, "saypromo/creatives").listFiles()!!.single()
            // The single() call above also requires exactly one creative directory in the cache.
            // Its listing must hold index.html and the resources directory and nothing else.
            assertEquals(setOf("index.html", "resources"), creative.list()!!.toSet())
            assertEquals(setOf("promo.css", "icon.svg"), File(creative, "resources").list()!!.toSet())
            // The backend logs each request as the original host followed by its path. The load's
            // tracking request may come after the success callback, so it is polled for.
            waitFor { backend.requests().contains("/api.ads-backend.example/t/load") }
        }
    }

    @Test
    fun aLoadOutlivingItsTimeoutFailsAndOneDestroyedWhileLoadingIsCancelledSilently() {
        LocalBackend.start().use { backend ->
            var started = 0
            var cancelled = 0
            // Delegates to the locator's real controller dependencies and replaces two of them.
            // Both coroutine contexts run on Dispatchers.Main, so work advances only when the test
            // idles the main looper. The loader suspends forever and counts its starts and
            // cancellations.
            val dependencies = object : AdController.Dependencies by (locator(backend) as SayPromoDependencies).createAdControllerDependencies() {
                override val coroutineContexts = CoroutineContexts(Dispatchers.Main, Dispatchers.Main)
                override val adLoader = object : AdLoader {
                    override suspend fun load(adParamsData: AdParamsData, bidResponse: String?): AdData =
                        suspendCancellableCoroutine { started++; it.invokeOnCancellation { cancelled++ } }
                }
            }
            val looper = shadowOf(Looper.getMainLooper())
            val timedOut = AdController(AdControllerState.Empty("promo_inter", "ad-1", null), dependencies)
            val callback = LoadResults()
            assertTrue(timedOut.onLoad(callback) is SayPromoAdLoadResult.Ok)
            // Idles to 1 s short of TIMEOUT and expects no callback yet. The next 2 s pass the
            // timeout by 1 s, which must give exactly one Timeout error and cancel the hung
            // loader.
            looper.idleFor((TIMEOUT - kotlin.time.Duration.parse("1s")).toJavaDuration())
            assertEquals(1, started)
            assertEquals(emptyList<String>(), callback.results)
            looper.idleFor(Duration.ofSeconds(2))
            assertEquals(listOf("Timeout"), callback.results)
            assertEquals(1, cancelled)

            val destroyed = AdController(AdControllerState.Empty("promo_inter", "ad-2", null), dependencies)
            val destroyedCallback = LoadResults()
            destroyed.onLoad(destroyedCallback)
            // Runs the work queued on the main looper, so the load is under way when onDestroy
            // comes.
            looper.idle()
            destroyed.onDestroy()
            // More than TIMEOUT passes, so a timer that survived destroy would show up as a
            // callback. The loader must instead be cancelled (the second cancellation), its
            // callback must stay empty, and a later load must answer AlreadyDestroyed.
            looper.idleFor(TIMEOUT.toJavaDuration().plusSeconds(1))
            assertEquals(2, cancelled)
            assertEquals(emptyList<String>(), destroyedCallback.results)
            assertTrue(destroyed.onLoad(destroyedCallback) is SayPromoAdLoadResult.Error.AlreadyDestroyed)
        }
    }

    @Test
    fun templatesAreReusedByIdAndOnlyTheThreeUsedLastAreKept() {
        LocalBackend.start().use { backend ->
            val loader = (locator(backend) as CreativePackageManager.Dependencies).templateCacheLoader
            val params = AdParamsData(kotlin.time.Duration.ZERO, "ad-1", "promo_inter", null)
            // Prepares the template for templateId into cacheDir/page.html, the same file on every
            // call, and returns that file.
            fun prepare(templateId: String) = File(app.cacheDir, "page.html").also { page ->
                val url = "https://cdn.ads-backend.example/template/$templateId.gz".toHttpUrl()
                runBlocking { loader.prepareTemplateFile(params, TemplateData(templateId, url, 100), page, false) }
                Thread.sleep(20)
            }
            // Counts the backend's logged requests for this template's download path.
            fun downloads(templateId: String) = backend.requests().count { it == "/cdn.ads-backend.example/template/$templateId.gz" }

            // The prepared page carries the bridge script. The second prepare of t1 is served from
            // the cache, so t1 is downloaded only once.
            assertTrue(prepare("t1").readText().contains("window.sayPromoBridge"))
            prepare("t1")
            assertEquals(1, downloads("t1"))
            listOf("t2", "t3", "t4").forEach { prepare(it) }
            val templates = File(app.cacheDir, "saypromo/templates")
            // Trace: after t1, t2 and t3 the cache is full. Adding t4 drops t1, the least recently
            // used, leaving t2, t3 and t4.
            assertEquals(setOf("t2", "t3", "t4"), templates.list()!!.toSet())
            prepare("t1")
            // Asking for t1 again downloads it a second time and evicts t2, which by then is the
            // least recently used of t2, t3 and t4.
            assertEquals(2, downloads("t1"))
            assertFalse(File(templates, "t2").exists())
        }
    }
}
