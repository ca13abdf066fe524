/*
 * Screen logic for entering a health id and moving on to the location step. onGoClicked validates
 * the typed id and sends an IdCheckInteractor request tagged with requestTag; onSuccess and
 * onError receive the answer through the listener registration made in setupScreen and undone in
 * onDestroyView. A valid id is written to the FormSession form and to FormStore, then location
 * access decides the next step: with access, startLocationCheck hands off to
 * LocationResultCallback, otherwise the explanation dialog leads through
 * ExplainDialogClickListener, requestLocationPermission and PermissionResultListener. The view
 * fields are assigned by HealthIdFragmentGenerated when the view is bound, so methods touching
 * them need a live view.
 */
package app.healthid;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.TranslationUtils;
import app.location.LocationProvider;
import app.storage.FormSession;
import app.storage.FormStore;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;

import listeners.ActorListener;
import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import mediator.ActorMediator;
import interactors.impl.IdCheckInteractor;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class HealthIdFragment extends LoaderFragment
        implements Refreshable, TopBar.TopBarCallback, ActorListener {

    /**
     * Set by HealthIdFragmentGenerated before onCreate; it creates IdCheckInteractor requests and
     * routes their results back to onSuccess and onError.
     */
    ActorMediator eventBus;

    TopBar topBar;

    TextView titleView;

    TextView subtitleView;

    TextInputLayout healthIdLayout;

    TextInputEditText healthIdInput;

    TextView goTestView;

    TextView alternativeIdView;

    TextView legalView;

    TextView securityLinkView;

    ProgressBar progressBar;

    private UserFormDataSaved formData = new UserFormDataSaved();

    // Identifies the requests sent by this fragment
    String requestTag = String.valueOf(hashCode());

    CovidApplication appState;

    LocationProvider locationHelper;


    public HealthIdFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Upper-cases with Locale.US and then trims, so " ab12cd " becomes "AB12CD" whatever the
     * device language.
     */
    private String getHealthId() {
        return healthIdInput.getText().toString().toUpperCase(Locale.US).trim();
    }

    public void onGoClicked() {
        String id = getHealthId();

        // Lengths are checked on the trimmed upper-case id: empty gives the fill-in alert, and any
        // length other than 14, such as "AB12" with 4, gives the incorrect id alert.
        if(id.length() == 0){
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillID"),
                    TranslationUtils.translate("common.ok"),
                    null);
        } else if (id.length() != 14) {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("enterHealthId.incorrectCIP"),
                    TranslationUtils.translate("common.ok"),
                    null);
        } else {
            // The progress bar is hidden again by onSuccess or onError; requestTag marks the
            // request so only this fragment's results are handled.
            showLoader();
            progressBar.setVisibility(View.VISIBLE);
            eventBus.createActor(IdCheckInteractor.class, requestTag, new IdCheckInteractor.StringRequest(id));
        }
    }


    public void openOtherIdScreen() {
        FragmentNavigator.openAlternativeIdScreen(getActivity());
    }

    public void openLegalConditions() {
        FragmentNavigator.openWebViewScreen(getActivity(), null, TranslationUtils.translate("legalConditions.legalHtml"));
    }

    public void openSecurityLink() {
        FragmentNavigator.openWebViewScreen(getActivity(), TranslationUtils.translate("securityLinks.url"), null);
    }

    /**
     * Runs each time the view is bound; registering comes first so this view's requests reach
     * onSuccess, and the saved id is prefilled before addInputWatcher attaches the upper-case
     * watcher.
     */
    void setupScreen() {
        registerEventBus();

        bindTopBarCallback();
        refresh();
        addInputWatcher();
    }

    void onInjected() {

    }

    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
        // Drops results of requests not sent with this fragment's requestTag, and results arriving
        // once getActivity() is null.
        if(getActivity() == null || !requestTag.equals(actor.getActorId())) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        if (actor instanceof IdCheckInteractor) {
            // IdCheckInteractor results are cast to BooleanResult; any other result type throws
            // ClassCastException.
            if (((IdCheckInteractor.BooleanResult)result).isValid()) {

                // LocationResultCallback later adds the coordinates to this same session form.
                FormSession.getInstance().getForm().setFormVersion("1.0.0");
                FormSession.getInstance().getForm().setDocumentIdType(QuestionForm.DocumentIdTypeHealth);
                FormSession.getInstance().getForm().setDocumentId(getHealthId());
                saveDocumentId(getHealthId());

                // Going straight on needs both location permissions and enabled location;
                // otherwise the dialog's button starts the permission request.
                if (hasLocationPermission()) {
                    startLocationCheck();
                } else {
                    DialogUtils.showDialog(getActivity(), null,
                            TranslationUtils.translate("alerts.explainSourceLegal"),
                            TranslationUtils.translate("common.ok"),
                            new ExplainDialogClickListener(this));
                }
            } else {
                DialogUtils.showDialog(getActivity(), null,
                        TranslationUtils.translate("enterHealthId.incorrectCIP"),
                        TranslationUtils.translate("common.ok"),null);
            }
        }
    }

    /**
     * Stores the id as the last user and marks its saved form as a health id form, which
     * prefillSavedId checks on the next view setup.
     */
    private void saveDocumentId(String idTrim) {
        FormStore.getInstance().saveUserId(idTrim);
        UserFormDataSaved data = FormStore.getInstance().getSavedForm(idTrim);
        data.setDocumentType(QuestionForm.DocumentIdTypeHealth);
        FormStore.getInstance().saveForm(idTrim,data);
    }



    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
        // Same filtering as onSuccess; any error for this fragment's request shows the connection
        // error dialog with the error passed along.
        if(getActivity() == null || !requestTag.equals(actor.getActorId())) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        DialogUtils.showError(getActivity(), null,
                TranslationUtils.translate("alerts.conectionError"), error);
    }

    /**
     * Also registers with TranslationUtils as a Refreshable; unregisterEventBus undoes both
     * registrations together.
     */
    private void registerEventBus() {
        TranslationUtils.register(this);
        eventBus.addListener(this, IdCheckInteractor.class);
    }

    private void unregisterEventBus() {
        TranslationUtils.unregister(this);
        eventBus.removeListener(this, IdCheckInteractor.class);
    }

    @Override
    public void onDestroyView() {
        // Unregisters so results and translation updates stop reaching this fragment once its view
        // is gone; setupScreen registers again on the next view.
        super.onDestroyView();
        unregisterEventBus();
    }

    @Override
    public void refresh() {
        // Sets every visible text from translation keys, so it can rerun whenever the view fields
        // are bound.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));

        titleView.setText(TranslationUtils.translate("enterHealthId.cipTitle"));
        subtitleView.setText(TranslationUtils.translate("enterHealthId.cipDescription"));
        healthIdLayout.setHint(TranslationUtils.translate("enterHealthId.catsaludPlaceholder"));
        goTestView.setText(TranslationUtils.translate("enterHealthId.accessToTest"));
        alternativeIdView.setText(TranslationUtils.translate("enterHealthId.otherIDAccess"));
        legalView.setText(TranslationUtils.translate("legalConditions.title"));
        securityLinkView.setText(TranslationUtils.translate("securityLinks.title"));
    }

    void bindTopBarCallback() {
        // The WeakReference keeps the top bar from holding this fragment reachable.
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));

        prefillSavedId();
    }

    private void prefillSavedId() {
        String lastSavedId = FormStore.getInstance().getUserId();
        // With no saved user the field stays empty; an id saved under another document type is not
        // shown either.
        if (lastSavedId != null) {
            UserFormDataSaved data = FormStore.getInstance().getSavedForm(lastSavedId);
            if (data.getDocumentType() == QuestionForm.DocumentIdTypeHealth) {
                healthIdInput.setText(lastSavedId);
            }
        }
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        FragmentNavigator.goBack(getActivity());
    }

    void addInputWatcher() {
        healthIdInput.addTextChangedListener(new UpperCaseTextWatcher(this));
    }

    final void requestLocationPermission() {
        Dexter.withContext(getActivity())
                .withPermissions(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION")
                .withListener(new PermissionResultListener(this)).check();
    }

    /**
     * True only when both permissions are granted and location is enabled; getActivity() must be
     * non-null because it is passed to checkSelfPermission.
     */
    final boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && LocationProvider.isLocationEnabled(getContext());
    }


    /**
     * Requests a location fix; results arrive in LocationResultCallback.
     */
    void startLocationCheck() {
        locationHelper.requestLocation(new LocationResultCallback(this));
    }
}
