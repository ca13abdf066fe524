package app.healthid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

import app.location.AppLocationProvider;
import mediator.SingletonMediator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * A fragment asking for an user health id (CIP number).
 *
 * @see HealthIdFragment
 */

public final class HealthIdFragmentGenerated extends HealthIdFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Injects the dependencies of the fragment.
     *
     * @param savedInstanceState instance state if any
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Dependencies are set before super.onCreate runs, so eventBus and locationHelper exist by the
        // time views are bound.
        this.appState = AppContext_.getApplicationInstance();

        this.locationHelper = AppLocationProvider.getInstance(this.getActivity());

        this.eventBus = SingletonMediator.getInstance(this.getActivity());

        onInjected();
    }

    /**
     * Creates a builder for this fragment.
     *
     * @return the builder
     */
    public static HealthIdFragmentGenerated.Builder builder() {
        return new HealthIdFragmentGenerated.Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Use this fragment's notifier while injecting, then restore the previous one */

        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);

        // Runs while viewBinder is the current notifier, so registerOnViewChangedListener attaches
        // this fragment to viewBinder rather than to the previous notifier.
        this.injectDependencies(savedInstanceState);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {
        // A view returned by the superclass is kept; screen_health_id is inflated only when it
        // returns null.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_health_id, container, false);
        }
        return this.rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Returns null before the view exists and after onDestroyView() clears rootView. This is why the click
        // bindings below are null-checked.
        if (this.rootView == null) {
            return null;
        }
        return this.rootView.findViewById(viewId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated(view, savedInstanceState), each time the view is created, so setupScreen
        // runs again on every new view.
        this.viewBinder.notifyViewChanged(this);
    }

    /**
     * Binds the views and their click listeners once the layout is available.
     *
     * @param finder how should we retrieve a view using the id
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.topBar = finder.internalFindViewById(R.id.topBar);
        this.titleView = finder.internalFindViewById(R.id.tv_title);
        this.subtitleView = finder.internalFindViewById(R.id.tv_subtitle);
        this.healthIdLayout = finder.internalFindViewById(R.id.til_health_id);
        this.healthIdInput = finder.internalFindViewById(R.id.et_input_health_id);
        this.goTestView = finder.internalFindViewById(R.id.tv_button_go_test);
        this.alternativeIdView = finder.internalFindViewById(R.id.tv_alternative_id_text);
        this.legalView = finder.internalFindViewById(R.id.tv_legal);
        this.securityLinkView = finder.internalFindViewById(R.id.tv_security_link);
        this.progressBar = finder.internalFindViewById(R.id.indeterminateBar);

        if (this.securityLinkView != null) {
            this.securityLinkView.setOnClickListener(new SecurityLinkClickListener(this));
        }

        if (this.legalView != null) {
            this.legalView.setOnClickListener(new LegalConditionsClickListener(this));
        }

        if (this.goTestView != null) {
            this.goTestView.setOnClickListener(new GoTestClickListener(this));
        }

        if (this.alternativeIdView != null) {
            this.alternativeIdView.setOnClickListener(new OtherIdClickListener(this));
        }

        // setupScreen needs the fields above. topBar, healthIdInput and the text views are used
        // there without null checks.
        this.setupScreen();
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView() runs unregisterEventBus before the view references are cleared.
        super.onDestroyView();
        this.rootView = null;
        this.topBar = null;
        this.titleView = null;
        this.subtitleView = null;
        this.healthIdLayout = null;
        this.healthIdInput = null;
        this.goTestView = null;
        this.alternativeIdView = null;
        this.legalView = null;
        this.securityLinkView = null;
        this.progressBar = null;
    }

    public static class Builder extends FragmentBuilder<Builder, HealthIdFragment> {
        public HealthIdFragment build() {
            // Always builds the generated subclass, since dependency injection and view binding
            // live there.
            HealthIdFragmentGenerated fragment = new HealthIdFragmentGenerated();
            fragment.setArguments(args);
            return fragment;
        }
    }

}
