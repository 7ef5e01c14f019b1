/*
 * Hosts one web page in a WebView created in onCreateView. The URL and optional POST body come
 * from the arguments written by newInstance. Progress, title and window-close events from the
 * page's WebChromeClient are passed to an optional host callback. The host can query and drive
 * back navigation. The WebView exists only between onCreateView and onDestroyView, and the
 * navigation methods do nothing outside that span.
 */
package com.velneria.accountbook.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

/**
 * A page in a WebView (posted with postData when there is some), telling the host its progress,
 * its title and when it asks to close.
 */
public class WebViewFragment extends Fragment {
    /**
     * The host's receiver for page events; all calls come from the WebChromeClient set up in
     * onCreateView.
     */
    public interface OnWebViewCallback {
        void onProgressChanged(WebView view, int progress);

        void onTitleReceived(WebView view, String title);

        void onWebViewClose(WebView webView);
    }

    private WebView webView;
    private OnWebViewCallback callback;

    /**
     * postData may be null, which makes the page load with a plain GET instead of a POST.
     */
    public static WebViewFragment newInstance(String url, String postData) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("postData", postData);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnWebViewCallback(OnWebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * False while no view exists, such as before onCreateView or after onDestroyView.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The callback is read at each event, so it may be set before or after the view is
                // created.
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onTitleReceived(view, title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (callback != null) {
                    callback.onWebViewClose(window);
                }
            }
        });
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("url");
        String postData = args == null ? null : args.getString("postData");
        // Without a url argument, the WebView stays empty.
        if (url != null) {
            if (postData != null) {
                // postUrl sends the body as a POST; the text is encoded as UTF-8 bytes.
                webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
            } else {
                webView.loadUrl(url);
            }
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroyed and set to null so that canGoBack and goBack become no-ops once the view
            // is gone.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
