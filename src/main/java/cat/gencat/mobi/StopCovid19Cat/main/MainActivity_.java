/*
 * Concrete activity that builds on HomeActivity, sets the main layout and finds the fragment
 * container. onCreate swaps in its own view notifier, assigns app and mediator, runs
 * HomeActivity.onCreate, restores the previous notifier and only then sets the layout. Every
 * setContentView variant notifies the listener, so onViewChanged looks up fragmentContainer and
 * calls onContainerReady.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mediator.SingletonMediator;
import cat.gencat.mobi.StopCovid19Cat.R;

public final class MainActivity_ extends HomeActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initActivity(savedInstanceState);
        // initActivity runs first so app and mediator are already set when
        // HomeActivity.onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    private void initActivity(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is this activity's own because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AppContext_.getApplicationInstance();
        mediator = SingletonMediator.getInstance(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return super.findViewById(resId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        fragmentContainer = finder.internalFindViewById(R.id.fragmentContainer);
        // Runs on each setContentView call, so setting a layout twice runs onContainerReady, and
        // its splash, twice.
        onContainerReady();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier.notifyViewChanged(this);
    }
}
