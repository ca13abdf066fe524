/*
 * Binds the web content fragment to its layout, reads the title, url and content arguments and
 * wires the accept button. onCreate installs a private view-change notifier, registers this screen
 * and reads the arguments before super.onCreate. After onViewCreated, the notifier calls
 * onViewChanged, which finds the views, attaches the click handler and runs setupScreen to load
 * the page. onDestroyView drops every view reference.
 */
package app.ui.webcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebContentScreen extends WebContentFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();

    private void initArguments(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        onInjected();
    }

    /**
     * Unlike the recommendations builder it has no share flag; url and content land under the keys
     * readArguments expects.
     */
    public static class Builder extends FragmentBuilder<Builder, WebContentFragment> {

        public Builder setUrl(String url) {
            args.putString("url", url);
            return this;
        }

        public Builder setContent(String content) {
            args.putString("content", content);
            return this;
        }

        @Override
        public WebContentFragment build() {
            WebContentScreen screen = new WebContentScreen();
            screen.setArguments(args);
            return screen;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Missing keys leave the fields at their null defaults; an empty or missing url makes
     * setupWebView load the content string instead.
     */
    private void readArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("title")) {
                title = arguments.getString("title");
            }
            if (arguments.containsKey("url")) {
                url = arguments.getString("url");
            }
            if (arguments.containsKey("content")) {
                content = arguments.getString("content");
            }
        }
    }

    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, which unregisters from translations first.
        rootView = null;
        topBar = null;
        webView = null;
        acceptButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int viewID) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : rootView.findViewById(viewID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes registerOnViewChangedListener in initArguments to this instance's
        // registry; the previous notifier comes back after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(registry);
        initArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated only when the superclass supplies no view.
            rootView = inflater.inflate(R.layout.screen_recommendations_critical, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so views are looked up only once they exist.
        registry.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
        webView = (WebView) finder.internalFindViewById(R.id.webView);
        acceptButton = (TextView) finder.internalFindViewById(R.id.tv_accept_button);
        // Accept goes through AcceptClickListener to onAcceptClicked; setupScreen still runs
        // without the button.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(new AcceptClickListener(this));
        }
        setupScreen();
    }
}
