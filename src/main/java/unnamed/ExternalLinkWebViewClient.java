/*
 * Keeps http and https links inside the WebView and hands every other URL scheme to an external
 * app through a VIEW intent. If no app can take the link, a short toast is shown instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import site.zallavo.smartcamera.pages.WebViewActivity;

public final class ExternalLinkWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public ExternalLinkWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        final Context context = this.activity;
        final String url = webResourceRequest.getUrl().toString();
        // Returning false lets the WebView load web pages itself.
        if (url.startsWith("http://") || url.startsWith("https://"))
            return false;
        try {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到能处理此链接的应用", Toast.LENGTH_SHORT).show();
            // Returns true even on failure, so the WebView does not try to load a scheme it cannot
            // handle.
            return true;
        }
    }
}
