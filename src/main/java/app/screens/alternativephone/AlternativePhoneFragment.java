/*
 * Binds the base screen to its layout and lifecycle through the AndroidAnnotations view-notifier
 * API. onCreate injects the application instance and the SingletonMediator, and onCreateView
 * inflates screen_alternative_phone unless the superclass already returned a view. onViewCreated
 * then fires onViewChanged, which looks up the views, attaches the confirm and cancel listeners
 * and calls initUi(). onDestroyView clears every view field after the base has unregistered its
 * listeners, and instances come from the nested builder, which passes its argument bundle.
 */
package app.screens.alternativephone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mediator.SingletonMediator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

public final class AlternativePhoneFragment extends AlternativePhoneBaseFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    // Notifies this fragment once its views are available
    private final org.androidannotations.api.view.OnViewChangedNotifier viewState = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * internalFindViewById searches only within this view.
     */
    private View rootView;

    private void injectFields(Bundle savedInstanceState) {
        // Registers with whatever notifier is installed at that moment; onCreate has swapped in
        // viewState, so onViewChanged runs when viewState fires.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.appContext = AppContext_.getApplicationInstance();
        this.eventBus = SingletonMediator.getInstance(this.getActivity());
        initialize();
    }

    public static AlternativePhoneFragmentBuilder builder() {
        return new AlternativePhoneFragmentBuilder();
    }

    /**
     * The base onDestroyView() runs first, unregistering listeners while eventBus is still set. Every view
     * reference is then cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        topBar = null;
        titleView = null;
        descriptionView = null;
        phoneLayout = null;
        phoneInput = null;
        nameLayout = null;
        nameInput = null;
        addressLayout = null;
        addressInput = null;
        nameLabel = null;
        addressLabel = null;
        confirmButton = null;
        cancelButton = null;
        progressBar = null;
    }

    /**
     * Returns null before a view exists and after onDestroyView() clears rootView.
     */
    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(viewId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // injectFields runs before super.onCreate, so appContext and eventBus are set before the base
        // class sees them. The previous notifier is restored afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier previousState = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewState);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from LoaderFragment is kept; only a null result falls back to inflating
        // the layout, unattached, because the framework adds the returned view to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_alternative_phone, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the finder, after rootView is set, so the
        // lookups search the new layout.
        viewState.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // An id missing from the layout yields null; only the two buttons are checked, and
        // initUi() uses the other views directly, so the layout must contain them.
        this.topBar = finder.internalFindViewById(R.id.topBar);
        this.titleView = finder.internalFindViewById(R.id.tv_title);
        this.descriptionView = finder.internalFindViewById(R.id.tv_information);
        this.phoneLayout = finder.internalFindViewById(R.id.til_phone_number_id);
        this.phoneInput = finder.internalFindViewById(R.id.et_input_phone_number_id);
        this.nameLayout = finder.internalFindViewById(R.id.til_name_surname);
        this.nameInput = finder.internalFindViewById(R.id.et_input_name_surname);
        this.addressLayout = finder.internalFindViewById(R.id.til_address);
        this.addressInput = finder.internalFindViewById(R.id.et_input_address);
        this.nameLabel = finder.internalFindViewById(R.id.tv_name_surname);
        this.addressLabel = finder.internalFindViewById(R.id.tv_address);
        this.confirmButton = finder.internalFindViewById(R.id.tv_button_confirm);
        this.cancelButton = finder.internalFindViewById(R.id.tv_button_cancel);
        this.progressBar = finder.internalFindViewById(R.id.indeterminateBar);
        if (this.confirmButton != null) {
            this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        // Runs last, so every field that initUi() and refresh() read is already bound.
        initUi();
    }

    public static class AlternativePhoneFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<AlternativePhoneFragmentBuilder, AlternativePhoneBaseFragment> {
        /**
         * args comes from FragmentBuilder; the concrete subclass is returned under its base type.
         */
        public AlternativePhoneBaseFragment build() {
            AlternativePhoneFragment fragment = new AlternativePhoneFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
