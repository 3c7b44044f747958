/*
 * Shows a support page in a full-screen WebView, wiring the layout's views into a
 * SupportPageBinding and taking its view model and session from the shared support services. The
 * page is loaded by SupportPageLoader on the lifecycle scope, while the chrome and web view
 * clients, and page JavaScript through the "Android" interface, call back into this activity. One
 * pending file-chooser callback is kept between handleShowFileChooser and handleFileChooserResult.
 * Issue submission runs as an IssueSubmitJob, and the view model's pending flag, set by
 * submitIssue, stops later close or submit calls from launching another job.
 */
package pellevan.saykit.feature.support_page

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.billing.IssueSubmitJob
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.LoggerProvider
import pellevan.saykit.billing.OfferwallHost
import pellevan.saykit.billing.SupportPageBinding
import pellevan.saykit.billing.SupportPageChromeClient
import pellevan.saykit.billing.SupportPageLoader
import pellevan.saykit.billing.SupportServices
import pellevan.saykit.billing.SupportViewModel
import pellevan.saykit.billing.SupportWebViewClient
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.SupportServicesImpl

internal class SupportPageActivity : ComponentActivity(R.layout.sk_support_page), OfferwallHost {
    internal lateinit var binding: SupportPageBinding
    private lateinit var component: SupportServicesImpl
    internal lateinit var viewModel: SupportViewModel
    private lateinit var session: SupportServices

    /**
     * Callback the WebView is waiting on for chosen files; each path that answers it resets it to
     * null so it is answered only once.
     */
    private var fileCallback: ValueCallback<Array<Uri>?>? = null

    /**
     * Lazy, so the logger is looked up only when launching a chooser fails.
     */
    private val loggerLazy: Lazy<LoggerProvider> = lazy { getLoggerProvider() }

    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        return@registerForActivityResult handleFileChooserResult(result)
    }

    private fun handleFileChooserResult(result: ActivityResult) {
        // parseResult can give null or an empty array; an empty one is turned into null so the
        // fallbacks below still get a chance.
        var results = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)

        if (results.isNullOrEmpty()) {
            results = null
        }

        // Fall back to the clip data, the data uri or the shared stream extra of the result.
        if (results == null && result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                val clipData = data.clipData
                // A multi-selection arrives as clip data, so three picked files give an array of
                // three uris.
                if (clipData != null && clipData.itemCount > 0) {
                    results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                } else {
                    // The let returns Unit when a single data uri exists, so the EXTRA_STREAM list
                    // is read only when there is no data uri, and only if it is non-empty.
                    data.data?.let { uri -> results = arrayOf(uri) }
                        ?: data.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { results = it.toTypedArray() }
                }
            }
        }

        // The WebView always gets a non-null array here, which is empty when the user cancelled or
        // nothing could be read.
        fileCallback?.onReceiveValue(results ?: arrayOf())
        fileCallback = null
    }

    private fun applyInsets(
        rootView: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // Sizes the cutout spacer to the top display-cutout inset, so an 80 px cutout gives an 80
        // px spacer; layout params are only written when the height differs.
        val display = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        if (binding.cutout.layoutParams.height != display.top) {
            binding.cutout.let { resizedView ->
                val params = resizedView.layoutParams as ViewGroup.MarginLayoutParams
                params.height = display.top
                resizedView.layoutParams = params
            }
        }
        // Insets are returned unconsumed so child views still receive them.
        return windowInsets
    }

    private fun onCloseClicked(view: View) {
        closePage()
    }

    private fun onBackClicked(view: View) {
        binding.webView.goBack()
    }

    /**
     * The back gesture follows the visible button: it steps back in WebView history when the back
     * button shows, otherwise it closes the page.
     */
    private fun onBackPressedInternal() {
        if (binding.backButton.isVisible) {
            binding.webView.goBack()
        } else {
            closePage()
        }
    }

    internal fun closePage() {
        // Closing with no submission pending launches IssueSubmitJob with false before finishing;
        // the cast expects the navigator to be a SupportServices.
        if (!viewModel.pending) {
            val services = viewModel.navigator as SupportServices
            services.scope.launch(block = IssueSubmitJob(services, false))
        }

        finish()
    }

    private fun reloadPage(view: View) {
        binding.webView.reload()
    }

    private fun setupWindowInsets() {
        val rootView = findViewById<View>(R.id.root)

        ViewCompat.setOnApplyWindowInsetsListener(rootView, ::applyInsets)
    }

    private fun getLoggerProvider(): LoggerProvider {
        return AppServices.logger
    }

    internal fun updateButtons() {
        // Back shows only when the WebView has history and no submission is pending; close shows
        // exactly when back is hidden, so one of the two is always visible.
        binding.backButton.isVisible = binding.webView.canGoBack() && !viewModel.pending
        binding.closeButton.isVisible = binding.backButton.isVisible.not()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = findViewById<View>(R.id.root)
        binding = SupportPageBinding(
            rootView.findViewById<WebView>(R.id.sk_web_view),
            rootView.findViewById<View>(R.id.sk_close_button),
            rootView.findViewById<View>(R.id.sk_back_button),
            rootView.findViewById<View>(R.id.sk_retry_button),
            rootView.findViewById<View>(R.id.sk_error_group),
            rootView.findViewById<View>(R.id.sk_progress),
            rootView.findViewById<View>(R.id.sk_cutout),
        )

        setupWindowInsets()

        // The component has to be assigned before the view model and session are taken from it.
        component = AppServices.supportServices
        viewModel = component.viewModelFor(this)
        session = component.sessionLazy.value

        binding.webView.isHorizontalScrollBarEnabled = false
        binding.webView.isVerticalScrollBarEnabled = false

        binding.webView.webChromeClient = SupportPageChromeClient(this)

        binding.webView.settings.apply {
            allowFileAccess = true
            domStorageEnabled = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            setGeolocationEnabled(true)
        }

        binding.webView.webViewClient = SupportWebViewClient(this)
        // Registered before the loader starts, so the loaded page can call submitIssueListener.
        binding.webView.addJavascriptInterface(this, "Android")

        lifecycleScope.launch(block = SupportPageLoader(this))

        binding.retryButton.setOnClickListener(::reloadPage)
        binding.closeButton.setOnClickListener(::onCloseClicked)
        binding.backButton.setOnClickListener(::onBackClicked)

        // This callback replaces the default back handling, which would otherwise finish the
        // activity directly.
        onBackPressedDispatcher.addCallback { onBackPressedInternal() }

        window.apply {
            // Draws behind the system bars and hides them; a swipe shows them only temporarily.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            WindowInsetsControllerCompat(this, decorView).run {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is destroyed with the activity so it stops its work and frees its resources.
        binding.webView.destroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Applied again whenever the window regains focus, since the bars can come back while
        // focus is elsewhere.
        if (hasFocus) {
            window.apply {
                WindowCompat.setDecorFitsSystemWindows(this, false)
                WindowInsetsControllerCompat(this, decorView).run {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    fun handleShowFileChooser(
        callback: ValueCallback<Array<Uri>?>?,
        params: WebChromeClient.FileChooserParams,
    ): Boolean {
        // An earlier request still waiting is answered with null before it is replaced, so that
        // chooser is not left hanging.
        fileCallback?.onReceiveValue(null)
        fileCallback = callback

        val intent = params.createIntent() ?: return false

        // No app can handle the intent: the request is cancelled with null and false is returned
        // to the WebView.
        if (intent.resolveActivity(packageManager) == null) {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
            return false
        }

        return try {
            fileChooserLauncher.launch(intent)
            // True tells the WebView the files will come later, through handleFileChooserResult.
            true
        } catch (error: Exception) {
            (loggerLazy.value as Logger).logException(
                "[SupportPageActivity][handleShowFileChooser] Can't handle file choose",
                error,
            )
            fileCallback?.onReceiveValue(null)
            fileCallback = null
            false
        }
    }

    /**
     * JavaScript calls arrive on a WebView thread, not the main thread, so the work is posted to
     * the UI thread.
     */
    @JavascriptInterface
    fun submitIssueListener() {
        runOnUiThread {
            submitIssue()
        }
    }

    private fun submitIssue() {
        if (!viewModel.pending) {
            // Pending is set before the job is launched with true, so later close or submit calls
            // do not start another job; updateButtons then hides the back button.
            viewModel.pending = true
            val services = viewModel.navigator as SupportServices
            services.scope.launch(block = IssueSubmitJob(services, true))
        }

        updateButtons()
    }
}
