/*
 * Holds the WebViewBaseScreen it serves; every WebViewClient callback keeps the platform's default
 * behaviour.
 */
package app.webview;

import android.webkit.WebViewClient;

/**
 * Set on the WebViewBaseScreen's WebView:
 * the pages it opens load inside it, so its back history works.
 */
class ScreenWebViewClient extends WebViewClient {

    final WebViewBaseScreen screen;

    ScreenWebViewClient(WebViewBaseScreen screen) {
        this.screen = screen;
    }
}
