/*
 * Binds the base screen to its layout through the AndroidAnnotations view API. onCreate injects
 * the application context and the location provider. onCreateView inflates screen_alternative_id,
 * and onViewCreated notifies the binder, whose onViewChanged looks up each view, wires the Next
 * button and calls setupScreen. onDestroyView clears the view references after the base has
 * unregistered from translations, and the nested factory builds instances with the builder's
 * arguments.
 */
package app.ui.alternativeid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.location.AppLocationProvider;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

public final class AlternativeHealthIdFragment extends AlternativeHealthIdBaseFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Runs from onCreate while viewBinder is the current notifier, so this fragment registers as a
     * listener on viewBinder. locationProvider must be set here because onNextClicked may call
     * requestLocation as soon as the screen is usable.
     */
    private void initInjection(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        appContext = AppContext_.getApplicationInstance();
        locationProvider = AppLocationProvider.getInstance(getActivity());

        onInjected();
    }

    public static AlternativeHealthIdFragmentFactory newBuilder() {
        // Callers set arguments on the returned factory and then call build().
        return new AlternativeHealthIdFragmentFactory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These are cleared after super.onDestroyView() has unregistered translations. From then on internalFindViewById
        // returns null.
        rootView = null;
        topBar = null;
        titleView = null;
        documentGroup = null;
        dniButton = null;
        nieButton = null;
        passportButton = null;
        inputLayout = null;
        inputField = null;
        nextButton = null;
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so any lookup outside that window
     * yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The previous binder is restored after super.onCreate(), so the swap lasts only for this call.
        final org.androidannotations.api.view.OnViewChangedNotifier originBinder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Injection runs while viewBinder is installed, which is what ties onViewChanged to this
        // fragment's own notifier rather than to an outer one.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(originBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. screen_alternative_id is inflated
        // only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_alternative_id, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after rootView is set, so the lookups in onViewChanged search this fragment's
        // layout.
        viewBinder.notifyViewChanged(this);
    }

    /**
     * setupScreen uses topBar, documentGroup, inputField and the labels directly, so the layout
     * must contain all of these ids. Only nextButton is checked for null here.
     */
    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews finder) {

        topBar = finder.internalFindViewById(R.id.topBar);
        titleView = finder.internalFindViewById(R.id.tv_title);
        documentGroup = finder.internalFindViewById(R.id.rg_document);
        dniButton = finder.internalFindViewById(R.id.rb_dni);
        nieButton = finder.internalFindViewById(R.id.rb_nie);
        passportButton = finder.internalFindViewById(R.id.rb_passport);
        inputLayout = finder.internalFindViewById(R.id.til_alternative_id);
        inputField = finder.internalFindViewById(R.id.et_input_alternative_id);
        nextButton = finder.internalFindViewById(R.id.tv_button_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNextClicked();
                }
            });
        }

        // Called last, after every field has been assigned, because setupScreen and its restore
        // step read them.
        setupScreen();
    }

    // Factory
    public static class AlternativeHealthIdFragmentFactory extends org.androidannotations.api.builder.FragmentBuilder<AlternativeHealthIdFragmentFactory, AlternativeHealthIdBaseFragment> {
        public AlternativeHealthIdBaseFragment build() {
            final AlternativeHealthIdFragment fragment = new AlternativeHealthIdFragment();
            // Passes the builder's args to setArguments() on the new instance.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
