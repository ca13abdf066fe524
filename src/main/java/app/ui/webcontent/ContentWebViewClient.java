package app.ui.webcontent;

import android.webkit.WebViewClient;

/**
 * Set on the WebContentFragment's WebView, so the pages it opens load inside it and its back history works.
 */
class ContentWebViewClient extends WebViewClient {

    final WebContentFragment screen;

    ContentWebViewClient(WebContentFragment screen) {
        this.screen = screen;
    }
}
