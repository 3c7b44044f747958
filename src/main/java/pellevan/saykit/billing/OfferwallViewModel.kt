package pellevan.saykit.billing

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.JsonParser
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.OfferwallManagerImpl

/**
 * The offerwall screen's state: LoadingState while its page (initialState, its URL) loads,
 * ContentState once it shows, ErrorState when it failed, Finished when it is to close.
 */
internal class OfferwallViewModel(private val manager: OfferwallManagerImpl, val initialState: String) {
    val debugLogger: Logger get() = AppServices.logger

    val state = MutableStateFlow<OfferwallState>(LoadingState(initialState))

    fun onRewardReceived(json: String) {
        manager.rewardReceivedCallback?.onOfferwallRewardReceived(json)
    }
}

internal data class LoadingState(val url: String) : OfferwallState

internal object ContentState : OfferwallState

internal object Finished : OfferwallState

/** Closes the offerwall when its state is Finished. */
internal suspend fun InitCoroutine(activity: OfferwallActivity) {
    activity.viewModel.state.filterIsInstance<Finished>().collect(OfferwallFinisher(activity))
}

/** Shows the views of each state. */
internal suspend fun ShowStateCoroutine(activity: OfferwallActivity, close: View, errorContainer: View, progress: View) {
    activity.viewModel.state.collect(OfferwallViewUpdater(close, errorContainer, progress, activity))
}

/**
 * Back: the page tells its request (window.request_id); with one, the offerwall loads again for
 * that request, without one it closes.
 */
internal suspend fun FetchRequestIdContinuation(activity: OfferwallActivity) {
    val requestId = activity.fetchRequestId(activity.webView)?.trim('"')?.takeUnless { it.isEmpty() || it == "null" }
    val viewModel = activity.viewModel
    viewModel.debugLogger.debug("[OfferwallViewModel][fetchRequestId] $requestId")
    viewModel.state.value = if (requestId == null) Finished else LoadingState("${viewModel.initialState}&request_id=$requestId")
}

/**
 * A message of the page: {"type": "reward", ...} goes to the game as it is, {"type": "close"}
 * closes the offerwall.
 */
internal suspend fun DispatchMessageCoroutine(activity: OfferwallActivity, message: String) {
    val viewModel = activity.viewModel
    viewModel.debugLogger.log("OfferwallViewModel", "dispatchMessage", message)
    val type = runCatching { JsonParser.parseString(message).asJsonObject.get("type").asString }.getOrNull()
    when (type) {
        "reward" -> viewModel.onRewardReceived(message)
        "close" -> viewModel.state.value = Finished
    }
}

/** The offerwall page's script interface ("Android"). */
internal class JsBridge(private val callback: JsBridgeCallback, private val errorCallback: JsErrorCallback) {
    @JavascriptInterface
    fun postMessage(message: String) {
        callback.invoke(message)
    }

    @JavascriptInterface
    fun onError(message: String) {
        errorCallback.invoke(message)
    }
}

internal class JsBridgeCallback(private val activity: OfferwallActivity) {
    fun invoke(message: String) {
        activity.dispatchMessage(message)
    }
}

/** The page reports that it failed: the error shows, with reload. */
internal class JsErrorCallback(private val activity: OfferwallActivity) {
    fun invoke(message: String) {
        activity.viewModel.debugLogger.error("[OfferwallViewModel][onError] $message")
        activity.viewModel.state.value = ErrorState()
    }
}

/** The page shows once loaded; a failed load shows the error. */
internal class OfferwallWebViewClient(private val activity: OfferwallActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        if (activity.viewModel.state.value is LoadingState) activity.viewModel.state.value = ContentState
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) activity.viewModel.state.value = ErrorState()
    }
}

/** window.request_id, as evaluateJavascript answers it. */
internal class RequestIdCallback(private val activity: OfferwallActivity, private val continuation: CancellableContinuation<String?>) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (continuation.isActive) continuation.resume(value)
    }
}
