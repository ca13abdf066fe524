/*
 * Concrete web view screen that binds WebViewBaseScreen to the screen_webview layout and fills its
 * fields from fragment arguments. onCreate installs this fragment's view notifier and registers
 * for view changes. It then reads the title, url and content arguments, calls onInjected, and
 * restores the previous notifier. After the view is created, the notifier triggers onViewChanged,
 * which looks up topBar and webView and runs setupScreen. The builder stores url or content in the
 * arguments Bundle that readArguments later reads back.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

public final class WebViewFragment extends WebViewBaseScreen implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
  private View rootView;

  private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

  public static WebViewFragmentBuilder newBuilder() {
    return new WebViewFragmentBuilder();
  }

  private void initialize(Bundle savedInstanceState) {
    // Arguments are read before onInjected and before super.onCreate, so the fields are set before any setup.
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.readArguments();
    this.onInjected();
  }

  private void readArguments() {
    Bundle arguments = getArguments();
    // Each field changes only when its key is present, so a missing key keeps the field's current
    // value, which starts as null.
    if(arguments != null) {
      if (arguments.containsKey("title")) title = arguments.getString("title");
      if (arguments.containsKey("url")) url = arguments.getString("url");
      if (arguments.containsKey("content")) content = arguments.getString("content");
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // These fields are cleared after super.onDestroyView has unregistered the screen. As a result,
    // internalFindViewById returns null and the old views are no longer referenced here.
    this.rootView = null;
    this.topBar = null;
    this.webView = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return this.rootView == null ? null : this.rootView.findViewById(resId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Same binder swap as the splash screen: the previous binder is restored after super.onCreate.
    org.androidannotations.api.view.OnViewChangedNotifier previousViewBinder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewBinder);
    this.initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewBinder);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    // When the parent class supplies no view, this inflates screen_webview without attaching it.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.screen_webview, container, false);
    }
    return this.rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.viewBinder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
    // Both views are looked up before setupScreen, which uses them straight away.
    this.topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
    this.webView = (WebView) finder.internalFindViewById(R.id.webView);
    this.setupScreen();
  }

  /**
   * Builder to prepare the {@link WebViewBaseScreen} to be displayed.
   */
  public static class WebViewFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<WebViewFragmentBuilder, WebViewBaseScreen> {

    @Override
    public WebViewBaseScreen build() {
      WebViewFragment fragment = new WebViewFragment();
      fragment.setArguments(args);
      return fragment;
    }

    public WebViewFragmentBuilder withUrl(String url) {
      // withUrl and withContent fill the keys that readArguments looks for. A non-empty url takes
      // precedence over content in loadContent.
      this.args.putString("url", url);
      return this;
    }

    public WebViewFragmentBuilder withContent(String content) {
      this.args.putString("content", content);
      return this;
    }
  }
}
