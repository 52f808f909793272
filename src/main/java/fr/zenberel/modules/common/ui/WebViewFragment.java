package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page inside the app, with a loading state until it is loaded and an error state if
 * it fails.
 */
@EFragment(R.layout.lp_common_webview)
public class WebViewFragment extends AbstractModuleFragment {

    @FragmentArg
    String url;

    @ViewById
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void afterViews() {
        // Wraps the WebView in the state frame. getView already exists in afterViews, and each new
        // view gets its own delegate.
        final UIStateDelegate stateDelegate = new UIStateDelegate(getView(), R.id.webView);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this view; a failed page keeps its error state
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only LOADING moves to DATA, because onPageFinished also fires after a failed
                // load.
                if (stateDelegate.getState() == UIStateDelegate.UIState.LOADING) {
                    stateDelegate.setState(UIStateDelegate.UIState.DATA);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This overload reports failures of the main page only, not of its sub-resources.
                stateDelegate.error();
            }
        });
        webView.loadUrl(url);
    }
}
