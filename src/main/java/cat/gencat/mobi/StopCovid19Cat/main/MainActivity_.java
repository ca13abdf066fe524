package cat.gencat.mobi.StopCovid19Cat.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import mediator.SingletonMediator;
import cat.gencat.mobi.StopCovid19Cat.R;

public final class MainActivity_ extends HomeActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier viewHolder = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHolder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHolder);
        initActivity(savedInstanceState);
        // initActivity runs first so app and sessionManager are already set when
        // HomeActivity.onCreate runs.
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHolder);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHolder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    private void initActivity(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        app = AppContext_.getApplicationInstance();
        sessionManager = SingletonMediator.getInstance(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHolder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return super.findViewById(resId);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // fragmentContainer is assigned before onContainerReady, so a queued push screen opened
        // there has its container.
        fragmentContainer = finder.internalFindViewById(R.id.fragmentContainer);
        onContainerReady();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHolder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
}
