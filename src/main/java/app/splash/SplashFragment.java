package app.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cat.gencat.mobi.StopCovid19Cat.R;

/**
 * Concrete splash screen. It inflates screen_splash and starts the navigation delay once its views
 * are bound.
 */
public final class SplashFragment extends SplashScreen implements f.a.a.b.a_2, f.a.a.b.b_2 {
  private View rootView;

  private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();

  public static SplashFragmentBuilder newBuilder() {
    return new SplashFragmentBuilder();
  }

  private void registerEvents(Bundle savedInstanceState) {
    f.a.a.b.c_2.a((f.a.a.b.b_2) this);
  }

  @Override
  public void O() {
    super.O();
    this.rootView = null;
  }

  @Override
  public <T extends View> T a(int resId) {
    // Returns null once rootView has been cleared, so lookups after teardown never reach a
    // released view.
    return this.rootView == null ? null : this.rootView.findViewById(resId);
  }

  @Override
  public void c(Bundle savedInstanceState) {
    // The binder returned here is restored after super.c, so the swap stays scoped to this call.
    f.a.a.b.c_2 previousViewBinder = f.a.a.b.c_2.a(this.viewBinder);
    this.registerEvents(savedInstanceState);
    super.c(savedInstanceState);
    f.a.a.b.c_2.a(previousViewBinder);
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.a(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      // Falls back to the splash layout when the superclass supplies no view.
      this.rootView = inflater.inflate(R.layout.screen_splash, container, false);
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
    // The navigation timer starts only after the views are bound, not at construction.
    this.scheduleNavigation();
  }

  /**
   * Builder to prepare the {@link SplashScreen} to be displayed.
   */
  public static class SplashFragmentBuilder extends f.a.a.a.b_2<SplashFragmentBuilder, SplashScreen> {

    @Override
    public SplashScreen a() {
      SplashFragment fragment = new SplashFragment();
      // Hands the builder's bundle to the new fragment before returning it.
      fragment.m(this.a);
      return fragment;
    }
  }
}
