/*
 * Asks for the user's main phone number, prefills it from the stored form and validates it before
 * moving on. Once views are bound, setupScreen registers for translations, wires the top bar,
 * loads the saved number, fills translated texts and attaches the input watcher, in that order.
 * Next validates and normalizes the number, then writes it both to the session form and to the
 * persisted form for the current user id, and opens the first question page. onDestroyView undoes
 * the translation registration.
 */
package app.ui.phonenumber;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.storage.FormStore;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class PhoneNumberFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    CovidApplication appContext;

    TopBar topBar;

    TextView titleView;

    TextView informationView;

    TextInputLayout phoneLayout;

    TextInputEditText phoneInput;

    TextView nextButton;

    /**
     * Starts as an empty form so savePhone has an object even when no user id is stored; it is
     * replaced by the saved form when one exists, so other saved fields are written back unchanged
     * along with the new phone.
     */
    private UserFormDataSaved userData = new UserFormDataSaved();

    public PhoneNumberFragment() {
        super();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with injectSelf so the fragment stops receiving translation updates once its views
        // are gone.
        releaseSelf();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refresh() {
        // Every line dereferences a bound view, so this must only run after the views have been
        // found.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));
        titleView.setText(TranslationUtils.translate("phoneContact.title"));
        informationView.setText(TranslationUtils.translate("phoneContact.description"));
        phoneLayout.setHint(TranslationUtils.translate("phoneContact.phonePlaceholder"));
        nextButton.setText(TranslationUtils.translate("common.next"));
    }

    /**
     * Register the Fragment to the events we're interested.
     */
    void injectSelf() {
        TranslationUtils.register(this);
    }

    void setupScreen() {
        // Register the Fragment to the required events.
        injectSelf();
        // Perform the rest of setup.
        setupTopBar();
        refresh();
        setupPhoneWatcher();
    }

    void setupTopBar() {
        topBar.setCallback(new WeakReference<>(this));
        // Runs before setupPhoneWatcher, so setting the saved number here does not pass through
        // the watcher.
        loadSavedPhone();
    }

    private void loadSavedPhone() {
        String userId = FormStore.getInstance().getUserId();
        // With no user id the input stays blank and userData keeps the empty form.
        if (userId != null) {
            userData = FormStore.getInstance().getSavedForm(userId);
            phoneInput.setText(userData.getMainPhone());
        }
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        FragmentNavigator.goBack(getActivity());
    }

    public void onNextClicked() {
        if (phoneInput.getText() == null) {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.fillPhone"), TranslationUtils.translate("common.ok"), null);
        } else {
            String inputPhone = phoneInput.getText().toString();
            // Check if it is a valid phone number.
            if (StringUtils.isEmpty(inputPhone) || !StringUtils.isPhoneNumber(inputPhone)) {
                // Show a warning dialog.
                DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.fillPhone"), TranslationUtils.translate("common.ok"), null);
            } else {
                // The normalized form, not the raw input, is what gets stored in both places
                // below.
                String phone = StringUtils.normalize(inputPhone);
                // Save the phone number at the FormSession.
                FormSession.getInstance().getForm().setPhone(phone);
                // Save phone number globally.
                savePhone(phone);
                // Continue to the next screen.
                FragmentNavigator.openQuestionPage1(getActivity());
            }
        }
    }

    void releaseSelf() {
        TranslationUtils.unregister(this);
    }

    void setupPhoneWatcher() {
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
    }

    private void savePhone(String phone) {
        userData.setMainPhone(phone);
        String userId = FormStore.getInstance().getUserId();
        FormStore.getInstance().saveForm(userId, userData);
    }

    // Runs once injection is done; nothing to do here.
    void onInjected() {
    }
}
