/*
 * Holds the WebContentFragment it serves; every WebViewClient callback keeps the platform's
 * default behaviour.
 */
package app.ui.webcontent;

import android.webkit.WebViewClient;

/**
 * Set on the WebContentFragment's WebView:
 * the pages it opens load inside it, so its back history works.
 */
class ContentWebViewClient extends WebViewClient {

    final WebContentFragment screen;

    ContentWebViewClient(WebContentFragment screen) {
        this.screen = screen;
    }
}
