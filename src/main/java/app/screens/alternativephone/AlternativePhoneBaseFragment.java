/*
 * Runs a form screen that collects an alternative phone number, a full name and an address, and
 * sends them through QuestionFormInteractor on the shared ActorMediator bus. Once its views are
 * bound, initUi() registers for translation and interactor events, sets the top bar callback,
 * restores saved values for the stored user, applies translated texts and attaches the phone
 * watcher. submit() copies the inputs into the FormSession form and into FormStore, shows the
 * progress bar and starts an actor tagged with requestTag. onSuccess() and onError() act only on
 * results with that tag, and onDestroyView() removes the listeners.
 */
package app.screens.alternativephone;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.storage.FormStore;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import interactors.impl.QuestionFormInteractor;
import listeners.ActorListener;
import mediator.ActorMediator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class AlternativePhoneBaseFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback, ActorListener {

    /**
     * Creates actors and delivers their results; it must be assigned before registerBus(),
     * submit() or unregisterBus() run, because they dereference it directly.
     */
    ActorMediator eventBus;

    CovidApplication appContext;

    /**
     * Filled once the layout exists; the methods here use them without null checks, so they may
     * only run between view binding and onDestroyView().
     */
    TopBar topBar;
    TextView titleView;
    TextView descriptionView;
    TextInputLayout phoneLayout;
    TextInputEditText phoneInput;
    TextInputLayout nameLayout;
    TextInputEditText nameInput;
    TextInputLayout addressLayout;
    TextInputEditText addressInput;
    TextView nameLabel;
    TextView addressLabel;

    TextView confirmButton;
    TextView cancelButton;

    ProgressBar progressBar;

    /**
     * Starts empty and is replaced by the loaded copy when a user id exists; saveForm() overwrites
     * only phone, name and address, so other fields of a loaded form are stored back unchanged.
     */
    private UserFormDataSaved userFormData = new UserFormDataSaved();

    /**
     * Fixed in the constructor from the identity hash; results whose actor id differs are ignored,
     * since every listener on the shared bus receives them.
     */
    String requestTag;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBus();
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

    public AlternativePhoneBaseFragment() {
        setHasOptionsMenu(true);
        requestTag = String.valueOf(hashCode());
    }

    @Override
    public void refresh() {
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));

        titleView.setText(TranslationUtils.translate("alternativePhone.title"));
        descriptionView.setText(TranslationUtils.translate("alternativePhone.description"));
        confirmButton.setText(TranslationUtils.translate("alternativePhone.confirm"));
        cancelButton.setText(TranslationUtils.translate("common.cancel"));

        phoneLayout.setHint(TranslationUtils.translate("alternativePhone.phonePlaceholder"));
        nameLayout.setHint(TranslationUtils.translate("alternativePhone.namePlaceholder"));
        addressLayout.setHint(TranslationUtils.translate("alternativePhone.addressPlaceholder"));
        nameLabel.setText(TranslationUtils.translate("alternativePhone.name"));
        addressLabel.setText(TranslationUtils.translate("alternativePhone.address"));
    }

    /**
     * unregisterBus() removes both registrations with the same arguments.
     */
    void registerBus() {
        TranslationUtils.register(this);
        eventBus.addListener(this, QuestionFormInteractor.class);
    }

    /**
     * Left empty here; it is called at the end of field injection, before any view exists.
     */
    void initialize() {}

    /**
     * setupTopBar() restores the saved text before addPhoneWatcher() attaches the watcher, so
     * restoring the inputs does not trigger it.
     */
    void initUi() {
        registerBus();
        setupTopBar();
        refresh();
        addPhoneWatcher();
    }

    /**
     * Sets the session flag before opening the language selector, as a classification 1 or 2
     * result does.
     */
    public void cancel() {
        FormSession.getInstance().setShareRequested(true);
        FragmentNavigator.openLanguageSelector(getActivity());
    }

    void setupTopBar() {
        // A weak reference lets the top bar call back without keeping this fragment reachable.
        topBar.setCallback(new WeakReference<>(this));
        loadSavedData();
    }
    private void loadSavedData() {
        // With no stored user id nothing is loaded: the inputs keep their inflated text and
        // userFormData stays the empty instance.
        String userId = FormStore.getInstance().getUserId();

        if (userId != null) {
            userFormData = FormStore.getInstance().getSavedForm(userId);

            phoneInput.setText(userFormData.getAlternativePhone());
            nameInput.setText(userFormData.getNameSurname());
            addressInput.setText(userFormData.getAddress());
        }
    }
    void unregisterBus() {
        TranslationUtils.unregister(this);
        eventBus.removeListener(this, QuestionFormInteractor.class);
    }

    public void submit() {
        String name = nameInput.getText().toString();
        String address = addressInput.getText().toString();
        String phone = phoneInput.getText().toString().trim();

        // Name and address must both be non-empty; the phone is only trimmed. Example: name "Ann"
        // with an empty address shows the fill-in dialog and changes nothing.
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(address)) {
            // The session form is what the request sends; saveForm() keeps the same three values
            // in FormStore.
            FormSession.getInstance().getForm().setAlternativePhone(phone);
            FormSession.getInstance().getForm().setFullName(name);
            FormSession.getInstance().getForm().setAddress(address);
            saveForm(phone, name, address);
            // The progress bar stays visible until onSuccess or onError receives a result carrying
            // this requestTag.
            progressBar.setVisibility(View.VISIBLE);
            eventBus.createActor(QuestionFormInteractor.class, requestTag, new QuestionFormInteractor.FormRequest(FormSession.getInstance().getForm()));
        } else {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alternativePhone.fillNameAndAddress"), TranslationUtils.translate("common.ok"), null);
        }
    }

    void addPhoneWatcher() {
        // set the listener to change the phone input in uppercase
        phoneInput.addTextChangedListener(new UpperCaseTextWatcher(this));
    }



    /**
     * Updates the three edited fields on the cached object, then stores the whole object under the
     * user id read at call time.
     */
    private void saveForm(String phone, String name, String address) {

        userFormData.setAlternativePhone(phone);
        userFormData.setNameSurname(name);
        userFormData.setAddress(address);

        String userId = FormStore.getInstance().getUserId();
        FormStore.getInstance().saveForm(userId, userFormData);
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // Plain navigation back, unlike cancel(), so the session flag is left unchanged.
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
        // Skips results that arrive when the fragment has no activity, or that belong to another
        // requester on the shared bus.
        if (getActivity() == null || !requestTag.equals(actor.getActorId())) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (actor instanceof QuestionFormInteractor) {
            QuestionFormInteractor.FormResult formResult = (QuestionFormInteractor.FormResult)result;
            FormSession.getInstance().setForm(formResult.getForm());
            // Only classifications 1 and 2 move on, setting the share flag and opening the
            // language selector. Example: classification 3 stores the returned form and leaves the
            // user on this screen.
            if (formResult.getForm().getClassification() == 1 || formResult.getForm().getClassification() == 2){
                FormSession.getInstance().setShareRequested(true);
                FragmentNavigator.openLanguageSelector(getActivity());
            }
        }
    }

    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
        // Applies the same activity and tag check as onSuccess, then passes the AppError to
        // DialogUtils with the translated connection-error text.
        if (getActivity() == null || !requestTag.equals(actor.getActorId())) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        DialogUtils.showError(getActivity(), null, TranslationUtils.translate("alerts.conectionError"), error);
    }
}
