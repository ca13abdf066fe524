/*
 * Holds the RecommendationsFragment it serves; no WebViewClient callback is overridden, so each
 * keeps the platform's default behaviour.
 */
package app.ui.webcontent;

import android.webkit.WebViewClient;

/**
 * Set on the RecommendationsFragment's WebView:
 * the pages it opens load inside it, so its back history works.
 */
class RecommendationsWebViewClient extends WebViewClient {

    final RecommendationsFragment screen;

    RecommendationsWebViewClient(RecommendationsFragment screen) {
        this.screen = screen;
    }
}
