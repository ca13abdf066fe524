/*
 * Concrete splash fragment that wires the SplashScreen logic to the screen_splash layout through
 * the AndroidAnnotations view notifier. In onCreate, this fragment's notifier is installed while
 * the fragment registers itself as listener, and then the previous notifier is restored. Once the
 * view exists, onViewCreated fires the notifier, which calls onViewChanged and so schedules the
 * delayed navigation. rootView is held only between onCreateView and onDestroyView, and the nested
 * builder creates instances with their arguments.
 */
package app.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cat.gencat.mobi.StopCovid19Cat.R;

public final class SplashFragment extends SplashScreen implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
  private View rootView;

  private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

  public static SplashFragmentBuilder newBuilder() {
    return new SplashFragmentBuilder();
  }

  private void registerEvents(Bundle savedInstanceState) {
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.rootView = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    // Returns null once the view is destroyed, so lookups after onDestroyView find nothing.
    return this.rootView == null ? null : this.rootView.findViewById(resId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The binder returned here is restored after super.onCreate, so the swap stays scoped to this call.
    org.androidannotations.api.view.OnViewChangedNotifier previousViewBinder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewBinder);
    // This must run while this.viewBinder is the installed notifier, so that the listener is
    // attached to this fragment's binder.
    this.registerEvents(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewBinder);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    // When the parent creates no view, this falls back to inflating screen_splash without
    // attaching it to the container.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.screen_splash, container, false);
    }
    return this.rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.viewBinder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews view) {
    this.scheduleNavigation();
  }

  /**
   * Builder to prepare the {@link SplashScreen} to be displayed.
   */
  public static class SplashFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<SplashFragmentBuilder, SplashScreen> {

    @Override
    public SplashScreen build() {
      SplashFragment fragment = new SplashFragment();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
