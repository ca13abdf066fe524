/*
 * Binds the recommendations fragment to its layout, reads its arguments and wires the finish
 * button. onCreate installs a private view-change notifier, registers this screen with it and
 * copies the arguments into the fragment fields before super.onCreate. After onViewCreated, the
 * notifier calls onViewChanged, which finds the views, attaches the click handler and runs
 * setupScreen, which loads the URL or inline HTML. onDestroyView drops every view reference.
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

public final class RecommendationsScreen extends RecommendationsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();

    private void initArguments(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        onInjected();
    }

    /**
     * Collects url, content and the share flag into the arguments bundle that readArguments later
     * reads back under the same keys.
     */
    public static class Builder extends FragmentBuilder<Builder, RecommendationsFragment> {

        public Builder setUrl(String url) {
            args.putString("url", url);
            return this;
        }

        public Builder setContent(String content) {
            args.putString("content", content);
            return this;
        }

        public Builder setShareApplication(boolean isShareApplication) {
            args.putBoolean("isShareApplication", isShareApplication);
            return this;
        }

        @Override
        public RecommendationsFragment build() {
            RecommendationsScreen screen = new RecommendationsScreen();
            screen.setArguments(args);
            return screen;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each field is set only when its key is present, so missing keys leave title, url and content
     * null and shareApplication false; with no url, setupWebView falls back to the content string.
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
            if (arguments.containsKey("isShareApplication")) {
                shareApplication = arguments.getBoolean("isShareApplication");
            }
        }
    }

    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        topBar = null;
        webView = null;
        finishButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int viewID) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : rootView.findViewById(viewID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes registerOnViewChangedListener target this instance's
        // registry; the previous one is restored after super.onCreate.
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
            rootView = inflater.inflate(R.layout.screen_recommendations, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so view lookup happens only after the view exists.
        registry.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
        webView = (WebView) finder.internalFindViewById(R.id.webView);
        finishButton = (TextView) finder.internalFindViewById(R.id.tv_repeat_test);
        // The finish button goes through RepeatClickListener to onFinishClicked; setupScreen runs
        // even if the button is missing, and it needs topBar and webView.
        if (finishButton != null) {
            finishButton.setOnClickListener(new RepeatClickListener(this));
        }
        setupScreen();
    }
}
