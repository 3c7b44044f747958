/*
 * Hosts HTML creatives from the creatives cache inside a WebView and connects them to native code.
 * A caller sets a Callback and startup assignments, then calls start(). start() installs the
 * assignments as a document-start script, or stores them as a fallback, and loads the creative's
 * index.html through a WebViewAssetLoader. When the page finishes, onPageFinished runs any
 * fallback script and pushes dark mode, device name, locale, readiness and visibility into
 * window.sayPromoBridge. Calls from the page arrive through the "SayPromo" interface and go to the
 * Callback. pause() and resume() update visibility, and stop() tears the view down.
 */
package pellevan.saypromo.widget.base

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.io.File
import java.util.Locale
import org.json.JSONObject
import pellevan.saypromo.R
import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.getSayPromoServiceLocator
import pellevan.saypromo.common.DeviceInfo
import pellevan.saypromo.model.data.LinkData
import pellevan.saypromo.web.WebPlayerJavaScriptInterface

internal abstract class WebPlayerView : WebView {

    interface Callback {
        fun onClick(id: String?, params: Map<String, String>?)
        fun onClose()
        fun onError(error: SayPromoThrowable.Web)
        fun onEvent(name: String, category: String?, label: String?, params: Map<String, String>?)
        fun onOpenLink(link: LinkData)
    }

    /**
     * The property setter would have the same JVM signature as setCallback(Callback), because
     * nullability is erased. Renaming the setter avoids that clash.
     */
    @set:JvmName("assignCallback")
    var callback: Callback? = null
    /**
     * Set only in onPageFinished. Before then, pause() and resume() just record isVisible, and
     * onPageFinished pushes the stored value.
     */
    private var isReady = false
    private var isVisible = false
    /**
     * A LinkedHashMap keeps insertion order, so the generated script assigns the globals in the
     * order the caller gave them.
     */
    private val startupAssignments = LinkedHashMap<String, String?>()
    /**
     * Handlers from the last document-start registration. They are kept so the next start() or
     * stop() can remove them; otherwise the scripts would stack up.
     */
    private val documentStartHandlers = mutableListOf<ScriptHandler>()
    /**
     * The startup script where document-start scripts are not supported: run when the page loads.
     */
    private var fallbackStartupScript: String? = null

    constructor(context: Context) : super(context) {
        // In the layout editor the service locator is not used and the view is left unconfigured.
        if (isInEditMode) return
        val sayPromoServiceLocator = context.getSayPromoServiceLocator()
        val deviceInfo = sayPromoServiceLocator.deviceInfo
        val jsParamsParser = sayPromoServiceLocator.jsParamsParser
        val linkMapper = sayPromoServiceLocator.linkMapper
        val filesManager = sayPromoServiceLocator.filesManager
        val deviceAudioInfo = sayPromoServiceLocator.deviceAudioInfo
        // Serves files from the creatives cache directory under the /saypromo/ path on the asset
        // loader's domain.
        val assetLoader = buildAssetLoader(context, filesManager.creativesCacheDirectory)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        settings.apply {
            allowFileAccess = false
            allowContentAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            databaseEnabled = false
            domStorageEnabled = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            pluginState = WebSettings.PluginState.OFF
            saveFormData = false
            savePassword = false
            useWideViewPort = true
            setGeolocationEnabled(false)
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            // Lets creatives start audio and video without a tap.
            mediaPlaybackRequiresUserGesture = false
        }
        // Fullscreen custom views are added to and removed from this view's parent. The parent
        // must be a ViewGroup, or the cast throws ClassCastException.
        webChromeClient = object : WebChromeClient() {
            private var view: View? = null
            override fun onHideCustomView() {
                (parent as ViewGroup).removeView(view)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                // Cancelling the alert and returning true suppresses the dialog: the page's
                // alert() returns with no UI shown.
                result?.cancel()
                return true
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                this.view = view
                (parent as ViewGroup).addView(view)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The fallback script runs first so the window globals exist before the bridge
                // calls below. isReady is set before them so later pause() and resume() calls
                // reach the page.
                fallbackStartupScript?.let { evaluateJavascript(it, null) }
                isReady = true
                setDarkMode()
                setDeviceName(deviceInfo)
                setLocale()
                setReady()
                setVisibility()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                callback?.onError(
                    SayPromoThrowable.Web(
                        "onReceivedError: code=$errorCode, description=$description, url=$failingUrl",
                    ),
                )
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?,
            ): Boolean {
                callback?.onError(
                    SayPromoThrowable.Web(
                        "WebView render process gone: didCrash=${detail?.didCrash()}",
                    ),
                )
                // Returning true tells the system the app handled the loss, so the app process is
                // not killed. This WebView cannot render again after this.
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest,
            ): WebResourceResponse? {
                // Returns null for URLs outside the asset loader's paths, which lets the WebView
                // load them normally.
                return assetLoader.shouldInterceptRequest(request.url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest,
            ): Boolean {
                val url = request.url?.toString().orEmpty()
                // Local creative assets stay in the WebView; everything else opens externally.
                if (url.startsWith("https://appassets.androidplatform.net/")) return false
                callback?.onOpenLink(LinkData.Browser(url))
                return true
            }
        }
        // Exposed to the page as window.SayPromo. The audio-settings request is posted to the UI
        // thread because interface calls arrive on a background thread, and evaluateJavascript
        // must run on the UI thread.
        addJavascriptInterface(
            WebPlayerJavaScriptInterface(
                jsParamsParser = jsParamsParser,
                linkMapper = linkMapper,
                onClick = { id, params -> callback?.onClick(id, params) },
                onClose = { callback?.onClose() },
                onEvent = { name, category, label, params ->
                    callback?.onEvent(name, category, label, params)
                },
                onOpenLink = { link -> callback?.onOpenLink(link) },
                onCheckAudioSettings = {
                    post {
                        setAudioSettings(
                            volume = deviceAudioInfo.volume,
                            switchState = deviceAudioInfo.ringerMode.text,
                        )
                    }
                },
            ),
            "SayPromo",
        )
        // Transparent so whatever is behind the view shows through the creative. The initial scale
        // of 100 means 100% zoom.
        setBackgroundColor(Color.TRANSPARENT)
        setInitialScale(100)
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (isInEditMode) return
        val sayPromoServiceLocator = context.getSayPromoServiceLocator()
        val deviceInfo = sayPromoServiceLocator.deviceInfo
        val jsParamsParser = sayPromoServiceLocator.jsParamsParser
        val linkMapper = sayPromoServiceLocator.linkMapper
        val filesManager = sayPromoServiceLocator.filesManager
        val deviceAudioInfo = sayPromoServiceLocator.deviceAudioInfo
        val assetLoader = buildAssetLoader(context, filesManager.creativesCacheDirectory)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        settings.apply {
            allowFileAccess = false
            allowContentAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            databaseEnabled = false
            domStorageEnabled = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            pluginState = WebSettings.PluginState.OFF
            saveFormData = false
            savePassword = false
            useWideViewPort = true
            setGeolocationEnabled(false)
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mediaPlaybackRequiresUserGesture = false
        }
        webChromeClient = object : WebChromeClient() {
            private var view: View? = null
            override fun onHideCustomView() {
                (parent as ViewGroup).removeView(view)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                result?.cancel()
                return true
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                this.view = view
                (parent as ViewGroup).addView(view)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                fallbackStartupScript?.let { evaluateJavascript(it, null) }
                isReady = true
                setDarkMode()
                setDeviceName(deviceInfo)
                setLocale()
                setReady()
                setVisibility()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                callback?.onError(
                    SayPromoThrowable.Web(
                        "onReceivedError: code=$errorCode, description=$description, url=$failingUrl",
                    ),
                )
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?,
            ): Boolean {
                callback?.onError(
                    SayPromoThrowable.Web(
                        "WebView render process gone: didCrash=${detail?.didCrash()}",
                    ),
                )
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest,
            ): WebResourceResponse? {
                return assetLoader.shouldInterceptRequest(request.url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest,
            ): Boolean {
                val url = request.url?.toString().orEmpty()
                // Local creative assets stay in the WebView; everything else opens externally.
                if (url.startsWith("https://appassets.androidplatform.net/")) return false
                callback?.onOpenLink(LinkData.Browser(url))
                return true
            }
        }
        addJavascriptInterface(
            WebPlayerJavaScriptInterface(
                jsParamsParser = jsParamsParser,
                linkMapper = linkMapper,
                onClick = { id, params -> callback?.onClick(id, params) },
                onClose = { callback?.onClose() },
                onEvent = { name, category, label, params ->
                    callback?.onEvent(name, category, label, params)
                },
                onOpenLink = { link -> callback?.onOpenLink(link) },
                onCheckAudioSettings = {
                    post {
                        setAudioSettings(
                            volume = deviceAudioInfo.volume,
                            switchState = deviceAudioInfo.ringerMode.text,
                        )
                    }
                },
            ),
            "SayPromo",
        )
        setBackgroundColor(Color.TRANSPARENT)
        setInitialScale(100)
    }

    private fun buildAssetLoader(context: Context, file: File): WebViewAssetLoader {
        return WebViewAssetLoader.Builder()
            .addPathHandler(
                "/saypromo/",
                WebViewAssetLoader.InternalStoragePathHandler(context, file),
            )
            .build()
    }

    /**
     * Values are inserted raw as JavaScript expressions, not quoted, and a null value becomes an
     * empty object. For example, {"cfg" to "{\"a\":1}", "x" to null} gives window.cfg =
     * {"a":1};window.x = {};. An empty map gives an empty script.
     */
    private fun buildStartupScript(map: Map<String, String?>): String {
        val script = StringBuilder()
        map.forEach { (key, value) ->
            script.append("window.")
            script.append(key)
            script.append(" = ")
            script.append(value ?: "{}")
            script.append(";")
        }
        return script.toString()
    }

    // Replaces previously registered startup scripts; falls back to an evaluation in the loaded
    // page when document-start scripts are not supported.
    private fun installDocumentStartScripts() {
        // Removal failures are ignored so that one stale handler cannot block installing the new
        // script.
        documentStartHandlers.forEach { handler ->
            runCatching { handler.remove() }
        }
        documentStartHandlers.clear()
        fallbackStartupScript = null
        // With no assignments, nothing is installed and any old fallback has already been cleared
        // above.
        if (startupAssignments.isEmpty()) return
        val script = buildStartupScript(startupAssignments)
        // The "*" rule injects the script into pages from every origin.
        val allowedOriginRules = setOf("*")
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            val scriptHandler = WebViewCompat.addDocumentStartJavaScript(
                this,
                script,
                allowedOriginRules,
            )
            documentStartHandlers += scriptHandler
        } else {
            // Evaluated once the page that start() loads has finished, not in the current one.
            fallbackStartupScript = script
        }
    }

    private fun setAudioSettings(volume: Int, switchState: String) {
        // Escaped so the JSON can be embedded in a single-quoted JS string.
        val json = JSONObject().apply {
            put("volume", volume)
            put("switchState", switchState)
        }.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
        evaluateJavascript("window.sayPromoBridge.setAudioSettings('$json')", null)
    }

    private fun setDarkMode() {
        // The resource boolean is inserted as a bare true or false literal.
        evaluateJavascript("window.sayPromoBridge.setDarkMode(${resources.getBoolean(R.bool.sp_dark_mode)})", null)
    }

    private fun setDeviceName(info: DeviceInfo) {
        // The device name is passed inside a single-quoted JavaScript string literal.
        evaluateJavascript("window.sayPromoBridge.setDeviceName('${info.name}')", null)
    }

    private fun setLocale() {
        // Only the language part of the default locale is sent, for example "en".
        val locale = Locale.getDefault().language
        evaluateJavascript("window.sayPromoBridge.setLocale('$locale')", null)
    }

    private fun setReady() {
        evaluateJavascript("window.sayPromoBridge.setReady()", null)
    }

    private fun setVisibility() {
        evaluateJavascript("window.sayPromoBridge.setVisibility($isVisible)", null)
    }

    /**
     * Before the page is ready, only the flag changes; onPageFinished later pushes it.
     */
    fun pause() {
        isVisible = false
        if (isReady) setVisibility()
    }

    fun resume() {
        isVisible = true
        if (isReady) setVisibility()
    }

    /**
     * Does the same as assigning the callback property.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Copies the entries, so later changes to the caller's map have no effect. The new assignments
     * apply only from the next start(), which installs them.
     */
    fun setStartupAssignments(map: Map<String, String?>) {
        startupAssignments.clear()
        startupAssignments.putAll(map)
    }

    /**
     * resourceId names a directory under the creatives cache; its index.html is loaded. Failures go to
     * the callback instead of being thrown.
     */
    fun start(resourceId: String) {
        try {
            // The scripts are installed before loadUrl so that a document-start script is already
            // in place for the new page.
            installDocumentStartScripts()
            loadUrl("https://appassets.androidplatform.net/saypromo/$resourceId/index.html")
        } catch (t: Throwable) {
            callback?.onError(
                SayPromoThrowable.Web("[WebPlayerView][start] ${t.message}"),
            )
        }
    }

    fun stop() {
        // The handlers are removed before destroy(), while the WebView is still usable. After
        // destroy() this view must not be used again.
        documentStartHandlers.forEach { handler ->
            runCatching { handler.remove() }
        }
        documentStartHandlers.clear()
        stopLoading()
        destroy()
    }
}
