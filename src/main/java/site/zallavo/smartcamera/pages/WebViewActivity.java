/*
 * Opens a link passed in the intent in one of three ways: a bundled asset page or an http or https
 * page in the embedded WebView, or any other scheme handed to an external app. The asset branch is
 * tried first when url_type is asset; otherwise the url extra decides the path. Back presses step
 * through the WebView history before leaving the screen.
 */
package site.zallavo.smartcamera.pages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.AppUtils;
import unnamed.ExternalLinkWebViewClient;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_page);
        AppUtils.verifyAppIntegrity(this);

        String url = getIntent().getStringExtra("url");
        String urlType = getIntent().getStringExtra("url_type");
        String assetFilename = getIntent().getStringExtra("asset_filename");

        // With url_type asset but no file name, the toast is shown and control falls through to
        // the url checks below.
        if ("asset".equals(urlType)) {
            if (assetFilename != null) {
                webView = findViewById(R.id.webView);
                // Assets load with JavaScript and DOM storage on but no custom WebViewClient, and
                // the return means the url extra is ignored.
                String assetUrl = "file:///android_asset/" + assetFilename;
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setDomStorageEnabled(true); // 启用 DOM 存储
                webView.loadUrl(assetUrl);
                return;
            } else {
                Toast.makeText(this, "找不到源文件", Toast.LENGTH_SHORT).show();
            }
        }

        if (url != null) {
            // Any other scheme, such as the profile links TemplatePage builds, becomes an
            // ACTION_VIEW intent and this screen closes; on this path webView stays null.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "没有找到能处理此链接的应用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {


                webView = findViewById(R.id.webView);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setDomStorageEnabled(true); // 启用 DOM 存储


                // Link handling inside the loaded page is delegated to ExternalLinkWebViewClient.
                webView.setWebViewClient(new ExternalLinkWebViewClient(this));

                webView.loadUrl(url);
            }
        } else {
            Toast.makeText(this, "无效的URL", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // webView is null on the external-app and missing-url paths, so the null check has to come
        // before canGoBack.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
