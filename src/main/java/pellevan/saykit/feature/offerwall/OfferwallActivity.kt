package pellevan.saykit.feature.offerwall

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.R
import pellevan.saykit.billing.DispatchMessageCoroutine
import pellevan.saykit.billing.FetchRequestIdContinuation
import pellevan.saykit.billing.InitCoroutine
import pellevan.saykit.billing.JsBridge
import pellevan.saykit.billing.JsBridgeCallback
import pellevan.saykit.billing.JsErrorCallback
import pellevan.saykit.billing.OfferwallHost
import pellevan.saykit.billing.OfferwallWebViewClient
import pellevan.saykit.billing.ShowStateCoroutine
import pellevan.saykit.internal.AppServices

/**
 * Activity that hosts the offerwall with a WebView.
 */
internal class OfferwallActivity : ComponentActivity(), OfferwallHost {
  companion object {
    const val INITIAL_STATE: Int = 0
  }
  /** ViewModel for coordinating state between coroutines. */
  internal lateinit var viewModel: pellevan.saykit.billing.OfferwallViewModel

  /**
   * Coroutine scope on the main dispatcher for the activity's coroutines.
   *
   * It is cancelled in [onDestroy].
   */
  private lateinit var coroutineScope: CoroutineScope

  /** WebView component for displaying the offerwall content. */
  internal lateinit var webView: WebView

  /** Callback for handling back press. */
  private lateinit var backPressedCallback: pellevan.shared.util.BackPressedCallback

  /**
   * super is not called, so back never finishes the activity directly. The callback decides what
   * happens instead.
   */
  override fun onBackPressed() {
    backPressedCallback.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.sk_offerwall)

    viewModel = AppServices.offerwallManager.createOfferwallViewModel(this)
    // The CoroutineScope factory adds a Job when the context has none. Without it, cancel() in
    // onDestroy would throw.
    coroutineScope = CoroutineScope(AppServices.coroutineContexts.mainContext.value)

    // Initialize ViewModel state
    viewModel.debugLogger.debug("[OfferwallViewModel][reload]")
    // Sets the loading state before ShowStateCoroutine starts collecting, so the first emitted
    // state is loading. This must stay identical to the reset in onReloadClicked.
    viewModel.state.value = pellevan.saykit.billing.LoadingState(viewModel.initialState)

    // Initialize back press callback
    backPressedCallback = pellevan.shared.util.BackPressedCallback(this) {
      onBackPressedInternal()
    }

    // Get view references
    val closeButton = findViewById<android.view.View>(R.id.sk_close_button)
    val errorContainer = findViewById<android.view.View>(R.id.sk_error_container)
    val reloadButton = findViewById<android.view.View>(R.id.sk_reload_button)
    val progress = findViewById<android.view.View>(R.id.sk_progress)

    // Set up button click listeners
    closeButton.setOnClickListener { onCloseClicked(it) }
    reloadButton.setOnClickListener { onReloadClicked(it) }

    // Initialize WebView
    webView = findViewById<WebView>(R.id.sk_web_view)
    webView.isHorizontalScrollBarEnabled = false
    webView.isVerticalScrollBarEnabled = false

    // Configure WebView settings
    val settings = webView.settings
    // Disable file access (prevents file:// URLs from accessing local files)
    settings.allowFileAccess = false
    // Always load from the network, never from the cache
    settings.cacheMode = WebSettings.LOAD_NO_CACHE
    // Disable database storage
    settings.databaseEnabled = false
    // Disable DOM storage (localStorage/sessionStorage)
    settings.domStorageEnabled = false
    // Enable JavaScript
    settings.javaScriptEnabled = true
    // Load images automatically
    settings.loadsImagesAutomatically = true
    // Disable plugins
    settings.pluginState = WebSettings.PluginState.OFF
    // Disable form data saving
    settings.saveFormData = false
    // Disable password saving
    settings.savePassword = false
    // Disable geolocation
    settings.setGeolocationEnabled(false)
    // Set high render priority
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

    webView.webViewClient = OfferwallWebViewClient(this)

    // Add JavaScript interface for bidirectional communication
    val jsBridge = JsBridge(JsBridgeCallback(this), JsErrorCallback(this))
    // The page script sees the bridge under this name. onDestroy removes it by the same name, so
    // both strings must change together.
    webView.addJavascriptInterface(jsBridge, "Android")

    // Start initialization flow
    coroutineScope.launch { InitCoroutine(this@OfferwallActivity) }

    // Collect and update UI based on state changes
    coroutineScope.launch {
      // Runs on the main dispatcher because it updates the close button, error container and
      // progress views.
      ShowStateCoroutine(this@OfferwallActivity, closeButton, errorContainer, progress)
    }
  }

  /**
   * The scope is cancelled first, so no running coroutine touches the WebView after destroy().
   * super.onDestroy() comes last.
   */
  override fun onDestroy() {
    // Cancel all coroutines in the scope
    coroutineScope.cancel()
    
    // Remove JavaScript interface before destroying WebView
    webView.removeJavascriptInterface("Android")
    
    webView.stopLoading()
    // A destroyed WebView must not be used again, including by callbacks still pending from
    // evaluateJavascript.
    webView.destroy()
    super.onDestroy()
  }

  /** Handles back press by launching the request id flow. */
  private fun onBackPressedInternal() {
    // Back starts the same flow as launchReload(). After onDestroy the cancelled scope never runs
    // it.
    coroutineScope.launch { FetchRequestIdContinuation(this@OfferwallActivity) }
  }

  /** Handles reload button click to retry offerwall loading. */
  private fun onReloadClicked(view: android.view.View) {
    viewModel.debugLogger.debug("[OfferwallViewModel][reload]")
    viewModel.state.value = pellevan.saykit.billing.LoadingState(viewModel.initialState)
  }

  /** Handles close button click to dismiss the offerwall. */
  private fun onCloseClicked(view: android.view.View) {
    // Finishing leads to onDestroy, which cancels any coroutines still running.
    finish()
  }

  /** Reads `window.request_id` from the given WebView. */
  suspend fun fetchRequestId(view: WebView): String? {
    // Suspends until RequestIdCallback resumes the continuation. If the caller is cancelled, the
    // wait ends without a value. evaluateJavascript must run on the UI thread, which the
    // main-dispatcher scope provides.
    return suspendCancellableCoroutine { continuation ->
      view.evaluateJavascript("window.request_id", pellevan.saykit.billing.RequestIdCallback(this, continuation))
    }
  }

  fun launchReload() {
    coroutineScope.launch { FetchRequestIdContinuation(this@OfferwallActivity) }
  }

  fun dispatchMessage(message: String) {
    coroutineScope.launch { DispatchMessageCoroutine(this@OfferwallActivity, message) }
  }

}
