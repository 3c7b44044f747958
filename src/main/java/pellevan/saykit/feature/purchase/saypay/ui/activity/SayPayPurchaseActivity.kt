/*
 * Shows SayPay's payment page in a WebView and passes each answer the page posts to
 * SayPayPurchaseViewModel. The activity closes when the view model's finished flag turns true or
 * when the close button is pressed. When the activity is really finishing, it calls onClosed on
 * the view model.
 */
package pellevan.saykit.feature.purchase.saypay.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.billing.DefaultCreationExtrasLambda
import pellevan.saykit.billing.DefaultViewModelFactoryLambda
import pellevan.saykit.billing.SayPayPurchaseViewModel
import pellevan.saykit.billing.ViewModelFactory

/**
 * SayPay's payment page (SayPayPurchaseUiController opens it with its URL): the page answers
 * through its script's Android.onWebResponse(json) (WebPaymentResponse); the close button cancels.
 */
class SayPayPurchaseActivity : ComponentActivity(R.layout.sk_activity_say_pay_purchase) {
    private val viewModel by ViewModelLazy(
        SayPayPurchaseViewModel::class,
        { viewModelStore },
        { DefaultViewModelFactoryLambda(this)() as ViewModelProvider.Factory },
        { DefaultCreationExtrasLambda(this)() },
    )

    /**
     * The factory this activity offers as its default provider factory.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = ViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = findViewById<WebView>(R.id.sk_web_view)
        // The page's script must run, because that script calls back into onWebResponse.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The page reaches onWebResponse through the script object named Android. Methods called
        // this way run on a WebView thread, not the main thread.
        webView.addJavascriptInterface(this, "Android")
        // A missing URL extra loads an empty string instead of throwing.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        findViewById<View>(R.id.sk_close_button).setOnClickListener { finish() }
        // Suspends until finished first becomes true, then closes the screen. The wait is
        // cancelled if the activity's lifecycle ends first.
        lifecycleScope.launch {
            viewModel.finished.first { it }
            finish()
        }
    }

    @JavascriptInterface
    fun onWebResponse(response: String) {
        // The raw JSON string is passed on unparsed; the view model reads it.
        viewModel.onWebResponse(response)
    }

    override fun onDestroy() {
        // Only when the activity is really leaving. A configuration change recreates the activity
        // without isFinishing, so it does not report the page as closed.
        if (isFinishing) viewModel.onClosed()
        super.onDestroy()
    }

    companion object {
        /**
         * The intent extra that carries the page URL to load.
         */
        const val EXTRA_URL = "pellevan.saykit.saypay.url"
    }
}
