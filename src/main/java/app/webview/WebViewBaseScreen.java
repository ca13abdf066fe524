/*
 * Shows either a URL or an HTML string in a WebView, under a TopBar whose title follows the
 * current translations. A subclass assigns the view fields and then calls setupScreen. setupScreen
 * registers with TranslationUtils, configures and loads the WebView, and sets the bar title. Back
 * presses first walk the WebView's own history and leave the screen only when there is none.
 * Registration ends in onDestroyView.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

public class WebViewBaseScreen extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    // Fields *****************************************************************

    TopBar topBar;

    WebView webView;

    String url = null;
    String title;
    String content = null;

    // Initializers ***************************************************************************************

    public WebViewBaseScreen() {
        setHasOptionsMenu(true);
    }

    // Fragment **********************************************************************

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs before WebViewFragment clears topBar, so refreshAll no longer reaches this
        // screen once its views are gone.
        unregisterRefreshable();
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
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    // Refreshable ****************************************************************

    @Override
    public void refresh() {
        // Called at setup and on every TranslationUtils.refreshAll, so topBar must already be
        // assigned.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, title);
    }

    // LoaderFragment *********************************************************************

    @Override
    public boolean isBackBlocked() {
        // Consumes the back press by navigating the WebView history. Only when there is no history
        // does the parent class decide.
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.isBackBlocked();
    }

    // Extension methods ********************************************************************

    void registerRefreshable() {
        TranslationUtils.register(this);
    }

    /**
     * topBar and webView must be set before this runs. WebViewFragment.onViewChanged calls it
     * right after looking both up.
     */
    void setupScreen() {
        registerRefreshable();
        loadContent();
        refresh();
    }

    void onInjected() {
    }

    void loadContent() {
        // The top bar receives only a weak reference to this screen as its callback.
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ScreenWebViewClient(this));
        // A non-empty url wins. Otherwise, content is loaded as UTF-8 HTML, prefixed with an XML
        // declaration and with no base URL.
        if(!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + content, "text/html", "UTF-8", null);
        }
    }

    void unregisterRefreshable() {
        TranslationUtils.unregister(this);
    }

    // TopBarCallback *********************************************************************************************

    @Override
    public void onBackClicked(TopBar topBar) {
        if(!isBackBlocked()) {
            FragmentNavigator.goBack(getActivity());
        }
    }
}
