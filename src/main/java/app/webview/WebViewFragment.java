package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

/**
 * Concrete web screen bound to screen_webview. It takes title, url and content from its arguments.
 */
public final class WebViewFragment extends WebViewBaseScreen implements f.a.a.b.a_2, f.a.a.b.b_2 {
  private View rootView;

  private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();

  public static WebViewFragmentBuilder newBuilder() {
    return new WebViewFragmentBuilder();
  }

  private void initialize(Bundle savedInstanceState) {
    // Arguments are read before hook and before super.c, so the fields are set before any setup.
    f.a.a.b.c_2.a((f.a.a.b.b_2) this);
    this.readArguments();
    this.hook();
  }

  private void readArguments() {
    Bundle b = j();
    if(b != null) {
      // Only keys that are present overwrite the fields. Absent url or content stays null.
      if (b.containsKey("title")) title = b.getString("title");
      if (b.containsKey("url")) url = b.getString("url");
      if (b.containsKey("content")) content = b.getString("content");
    }
  }

  @Override
  public void O() {
    super.O();
    // The views are dropped on teardown. setupScreen must not run again until a rebind sets them.
    this.rootView = null;
    this.topBar = null;
    this.webView = null;
  }

  @Override
  public <T extends View> T a(int resId) {
    return this.rootView == null ? null : this.rootView.findViewById(resId);
  }

  @Override
  public void c(Bundle savedInstanceState) {
    // Same binder swap as the splash screen: the previous binder is restored after super.c.
    f.a.a.b.c_2 previousViewBinder = f.a.a.b.c_2.a(this.viewBinder);
    this.initialize(savedInstanceState);
    super.c(savedInstanceState);
    f.a.a.b.c_2.a(previousViewBinder);
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.a(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.screen_webview, container, false);
    }
    return this.rootView;
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    this.viewBinder.a((f.a.a.b.a_2) this);
  }

  @Override
  public void a(f.a.a.b.a_2 view) {
    // Both views are looked up before setupScreen, which dereferences them.
    this.topBar = (TopBar) view.a(R.id.topBar);
    this.webView = (WebView) view.a(R.id.webView);
    this.setupScreen();
  }

  /**
   * Builder to prepare the {@link WebViewBaseScreen} to be displayed.
   */
  public static class WebViewFragmentBuilder extends f.a.a.a.b_2<WebViewFragmentBuilder, WebViewBaseScreen> {

    @Override
    public WebViewBaseScreen a() {
      WebViewFragment fragment = new WebViewFragment();
      // Passes the builder's bundle, including url and content, to the new fragment.
      fragment.m(this.a);
      return fragment;
    }

    public WebViewFragmentBuilder withUrl(String url) {
      this.a.putString("url", url);
      return this;
    }

    /**
     * If url is also set, it takes precedence and this content is not shown.
     */
    public WebViewFragmentBuilder withContent(String content) {
      this.a.putString("content", content);
      return this;
    }
  }
}
