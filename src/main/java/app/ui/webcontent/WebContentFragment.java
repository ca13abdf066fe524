package app.ui.webcontent;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

/**
 * Shows either a URL or inline HTML in a WebView. Accept opens the alternative phone screen, and
 * back walks the page history first.
 */
public class WebContentFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    TopBar topBar;

    WebView webView;

    TextView acceptButton;

    String title;

    String url = null;

    String content = null;

    public WebContentFragment() {
        super();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseSelf();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refresh() {
        // The title comes from the arguments and may be null if none was given.
        topBar.setIconAndTitle(0, title);
        acceptButton.setText(TranslationUtils.translate("common.next"));
    }

    /**
     * Return {@code true} if the back button must be blocked, {@code false} otherwise.
     * If the WebView can go back, it navigates back inside the WebView instead.
     *
     * @return {@code true} if back has been blocked, {@code false} otherwise.
     */
    @Override
    public boolean isBackBlocked() {
        // Steps back through the page history while there is any. Only with no history left does
        // the base class decide.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.isBackBlocked();
        }
    }

    public void onAcceptClicked() {
        FragmentNavigator.openAlternativePhoneScreen(getActivity());
    }

    /**
     * Register the Fragment to the events we're interested.
     */
    void injectSelf() {
        TranslationUtils.register(this);
    }

    void setupScreen() {
        // Register the Fragment to the required events.
        injectSelf();
        // Perform the rest of setup.
        setupWebView();
        refresh();
    }

    void setupWebView() {
        topBar.setCallback(new WeakReference<>(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ContentWebViewClient(this));
        // A non-empty URL takes precedence, and content is used only when the URL is null or
        // empty.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // Prefixes an XML declaration so the content is read as UTF-8.
            String htmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + content;
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        }
    }

    void releaseSelf() {
        TranslationUtils.unregister(this);
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // When the WebView went back a page, the fragment stays on screen.
        if (!isBackBlocked()) {
            FragmentNavigator.goBack(getActivity());
        }
    }

    // Runs once injection is done; nothing to do here.
    void onInjected() {
    }
}
