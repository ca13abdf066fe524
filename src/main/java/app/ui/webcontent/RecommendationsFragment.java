package app.ui.webcontent;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

/**
 * Shows recommendations as a URL or inline HTML. Finish optionally sets the session flag, then
 * opens the language selector.
 */
public class RecommendationsFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    TopBar topBar;

    WebView webView;

    TextView finishButton;

    String title;

    String url = null;

    String content = null;

    boolean shareApplication;

    public RecommendationsFragment() {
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
        finishButton.setText(TranslationUtils.translate("recomendations.finish"));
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
        webView.setWebViewClient(new RecommendationsWebViewClient(this));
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

    public void onFinishClicked() {
        // When shareApplication is false, the session flag is left as it was, not cleared.
        if (shareApplication) {
            FormSession.getInstance().setShareRequested(true);
        }
        FragmentNavigator.openLanguageSelector(getActivity());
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
