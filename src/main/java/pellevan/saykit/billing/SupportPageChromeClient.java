/*
 * WebChromeClient that handles a web page's file-picker requests by delegating them to the owning
 * SupportPageActivity.
 */
package pellevan.saykit.billing;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import pellevan.saykit.feature.support_page.SupportPageActivity;

public final class SupportPageChromeClient extends WebChromeClient {
    public final SupportPageActivity activity;

    public SupportPageChromeClient(SupportPageActivity supportPageActivity) {
        this.activity = supportPageActivity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Returns the activity's answer unchanged. Under the WebChromeClient contract, true means
        // the given callback will be invoked with the chosen files.
        return this.activity.handleShowFileChooser(valueCallback, fileChooserParams);
    }
}
