package app.screens.alternativephone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mediator.SingletonMediator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

/**
 * Binds the screen_alternative_phone views, attaches the button listeners and then calls initUi.
 */
public final class AlternativePhoneFragment extends AlternativePhoneBaseFragment implements f.a.a.b.a_2, f.a.a.b.b_2 {
    // Notifies this fragment once its views are available
    private final f.a.a.b.c_2 viewState = new f.a.a.b.c_2();

    private View rootView;

    private void injectFields(Bundle savedInstanceState) {
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        this.appContext = AppContext_.startAppCenter();
        this.eventBus = SingletonMediator.getInstance(this.e());
        initialize();
    }

    public static AlternativePhoneFragmentBuilder builder() {
        return new AlternativePhoneFragmentBuilder();
    }

    /**
     * The base O() runs first, unregistering listeners while eventBus is still set. Every view
     * reference is then cleared.
     */
    @Override
    public void O() {
        super.O();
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
     * Returns null before a view exists and after O() clears rootView.
     */
    @Override
    public <T extends View> T a(int viewId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(viewId);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // injectFields runs before super.c, so appContext and eventBus are set before the base
        // class sees them. The previous f.a.a.b.c_2 value is restored afterwards.
        final f.a.a.b.c_2 previousState = f.a.a.b.c_2.a(viewState);
        injectFields(savedInstanceState);
        super.c(savedInstanceState);
        f.a.a.b.c_2.a(previousState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns no view, and it is not attached
        // to the container.
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_alternative_phone, container, false);
        }
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewState.a((f.a.a.b.a_2) this);
    }

    @Override
    public void a(f.a.a.b.a_2 finder) {
        this.topBar = finder.a(R.id.topBar);
        this.titleView = finder.a(R.id.tv_title);
        this.descriptionView = finder.a(R.id.tv_information);
        this.phoneLayout = finder.a(R.id.til_phone_number_id);
        this.phoneInput = finder.a(R.id.et_input_phone_number_id);
        this.nameLayout = finder.a(R.id.til_name_surname);
        this.nameInput = finder.a(R.id.et_input_name_surname);
        this.addressLayout = finder.a(R.id.til_address);
        this.addressInput = finder.a(R.id.et_input_address);
        this.nameLabel = finder.a(R.id.tv_name_surname);
        this.addressLabel = finder.a(R.id.tv_address);
        this.confirmButton = finder.a(R.id.tv_button_confirm);
        this.cancelButton = finder.a(R.id.tv_button_cancel);
        this.progressBar = finder.a(R.id.indeterminateBar);
        // Only the buttons are null-checked. initUi is called last because refresh and
        // addPhoneWatcher use the views bound above.
        if (this.confirmButton != null) {
            this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        initUi();
    }

    public static class AlternativePhoneFragmentBuilder extends f.a.a.a.b_2<AlternativePhoneFragmentBuilder, AlternativePhoneBaseFragment> {
        public AlternativePhoneBaseFragment a() {
            AlternativePhoneFragment fragment = new AlternativePhoneFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
