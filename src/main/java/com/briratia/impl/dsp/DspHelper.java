/*
 * Creates the WebView that displays a DSP ad. loadBanner builds a BannerWebView for a config,
 * attaches the click listener, and hands the view to the load listener before any HTML is loaded.
 * The caller then chooses loadBannerHtml or loadInterstitialHtml. Once a click listener is set,
 * links the page navigates to are passed to that listener and the view does not follow them.
 */
package com.briratia.impl.dsp;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Builds the web views that show DSP ads.
 */
public final class DspHelper {

    public interface ClickListener {
        void onClick(String url);
    }

    public interface LoadListener {
        void onLoaded(WebView webView);
    }

    private DspHelper() {
    }

    /**
     * Makes the web view for the config and hands it to the load listener; the caller places it
     * and then loads its HTML.
     */
    public static void loadBanner(Context context, AdConfig config, String placementId, ClickListener clickListener,
            LoadListener loadListener) {
        BannerWebView webView = new BannerWebView(context, config);
        webView.setOnWebViewClickListener(clickListener);
        // The listener is called synchronously, on the caller's thread, before any HTML is loaded.
        loadListener.onLoaded(webView);
    }

    /**
     * A web view that shows a config's HTML and reports a tapped link as a click instead of
     * following it.
     */
    public static class BannerWebView extends WebView {
        /**
         * The config whose banner or landing HTML the load methods show.
         */
        public final AdConfig adConfig;
        private ClickListener clickListener;

        public BannerWebView(Context context, AdConfig config) {
            super(context);
            adConfig = config;
            getSettings().setJavaScriptEnabled(true);
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This overload is used on platform versions that pass only a URL string.
                    return click(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // This overload is used on platform versions that pass a WebResourceRequest,
                    // so both overloads are needed to catch every navigation.
                    return click(request.getUrl().toString());
                }
            });
        }

        private boolean click(String url) {
            if (clickListener == null) {
                // Without a listener, returning false lets the WebView follow the link itself.
                return false;
            }
            clickListener.onClick(url);
            // Returning true stops the navigation, so the ad page stays in place after a click.
            return true;
        }

        public void setOnWebViewClickListener(ClickListener listener) {
            clickListener = listener;
        }

        public void loadBannerHtml() {
            // With a null base URL, relative links in the HTML have no page address to resolve
            // against.
            loadDataWithBaseURL(null, adConfig.banner.html, "text/html", "UTF-8", null);
        }

        public void loadInterstitialHtml() {
            loadDataWithBaseURL(null, adConfig.landing.html, "text/html", "UTF-8", null);
        }
    }
}
