/*
 * A full-height bottom sheet that shows the page at the url argument in a NestedScrollableWebView,
 * so the page can scroll inside the draggable sheet. The url travels in the fragment arguments:
 * the one-argument constructor sets it and onViewCreated reads it back. The WebView pauses and
 * resumes with the fragment and is torn down in onDestroyView. The back button steps back through
 * page history before closing the sheet.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.utils.NestedScrollableWebView;

public final class PrivacySheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    public String url;
    /**
     * Null before onViewCreated and after onDestroyView; every use checks for null first.
     */
    public NestedScrollableWebView webView;

    /** For the fragment manager when it recreates the sheet; onViewCreated takes the url from the arguments. */
    public PrivacySheetFragment() {
    }

    public PrivacySheetFragment(String url) {
        this.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetDialogFragment, androidx.fragment.app.DialogFragment
    public final int getTheme() {
        return R.style.Theme_App_BottomSheetDialog;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privicy_sheet, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException if the sheet was created without
        // arguments.
        url = requireArguments().getString("url");
        webView = view.findViewById(R.id.bottom_sheet_webview_content);
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The sheet container is found by the Material design_bottom_sheet id. Setting its
            // height to MATCH_PARENT makes the sheet fill the screen.
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
                if (lp != null) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏高度
                    bottomSheet.setLayoutParams(lp);
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Teardown order: stop loading, disable scripts, clear history and load about:blank, then
        // detach the view from its parent. Detaching comes before destroy because a WebView should
        // leave the view hierarchy before it is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            // Clearing the reference lets onPause, onResume and onClick skip the destroyed view.
            webView = null;
        }
        super.onDestroyView();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (view.getId() == R.id.back) {
            // Back first navigates within the page history and closes the sheet only when there is
            // nothing to go back to.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
        }
    }
}
