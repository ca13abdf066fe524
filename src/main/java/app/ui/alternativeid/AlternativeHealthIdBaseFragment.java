/*
 * Drives a document-entry screen. The user picks a document kind with the radio buttons and types
 * a number. On Next the number is trimmed and upper-cased, checked only for the DNI and NIE kinds,
 * then written to the session form and to FormStore, and a location fix is sought. The subclass
 * assigns the view fields and calls setupScreen once the views exist. documentType is the state
 * shared by the radio listener, restoreSavedDocument and onNextClicked, and only a received
 * location fix opens the phone number screen.
 */
package app.ui.alternativeid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.api.AppApiClient;
import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.StringUtils;
import app.common.TranslationUtils;
import app.common.UiUtils;
import app.location.LocationProvider;
import app.storage.FormSession;
import app.storage.FormStore;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.draderen.library.mmm.MmmManager;
import com.draderen.library.mmm.MmmPreferences;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Collects a DNI, NIE or passport number and validates the first two. It stores the number, then
 * obtains the location before opening the phone number screen.
 */
public class AlternativeHealthIdBaseFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    /* Screen Vars */
    TextView titleView;
    /**
     * These view fields, like titleView above, are package-private so the subclass can assign them
     * in onViewChanged and clear them in onDestroyView. They are null outside that window, so
     * every method that touches them needs a bound view.
     */
    RadioGroup documentGroup;
    RadioButton dniButton;
    RadioButton nieButton;
    RadioButton passportButton;
    TextInputLayout inputLayout;
    TextInputEditText inputField;
    TextView nextButton;
    CovidApplication appContext;
    TopBar topBar;
    /**
     * Set by the subclass in onCreate, before any view exists, so requestLocation can rely on it
     * being non-null.
     */
    LocationProvider locationProvider;

    /* Data Vars */
    int documentType = QuestionForm.DocumentIdTypeNIF;
    /**
     * Only restoreSavedDocument writes here, and it writes just the document type. saveDocument
     * persists through a fresh FormStore lookup, not through this object.
     */
    private UserFormDataSaved formData = new UserFormDataSaved();


    public AlternativeHealthIdBaseFragment() {
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView(), and before the subclass nulls its view fields, so
        // translation callbacks stop before the views they would touch are dropped.
        unregisterEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The subclass calls this at the end of injection in onCreate, before any view exists. It is
     * empty here.
     */
    void onInjected(){

    }

    void registerEvents() {
        // Paired with unregisterEvents in onDestroyView, so each view lifetime registers once and
        // unregisters once.
        TranslationUtils.register(this);
    }

    void setupScreen(){
        // Order matters. setupTopBar restores the saved document and checks a radio button before
        // setupDocumentListener attaches its listener, so the restore sets documentType itself.
        // addTextWatcher comes last, so the restored text is not rewritten by the watcher.
        registerEvents();
        setupTopBar();
        refresh();
        setupDocumentListener();
        addTextWatcher();
    }

    private void requestLocationPermission() {
        // Asks for coarse and fine location together. The report is not inspected: after 300 ms
        // hasLocationPermission is checked again, which also requires location services to be on.
        // A grant made while services are off therefore still ends in the location-needed dialog.
        com.karumi.dexter.Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new com.karumi.dexter.listener.multi.MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasLocationPermission()){
                            requestLocation();
                        }else{
                            DialogUtils.showDialog(getActivity(), null, TranslationUtils.translate("alerts.needAccessLocation"), TranslationUtils.translate("common.ok"), null);
                        }
                    }
                },300L);
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt without showing a custom rationale
                // first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * True only when both permissions are granted and LocationProvider reports location as
     * enabled. It calls getActivity(), so the fragment must be attached.
     */
    final boolean hasLocationPermission(){
        return (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                LocationProvider.isLocationEnabled(getContext());
    }

    /**
     * Maps the checked radio id to a document type constant. Any other id leaves documentType as
     * it was.
     */
    private void setupDocumentListener() {
        documentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_dni:
                        documentType = QuestionForm.DocumentIdTypeNIF;
                        break;

                    case R.id.rb_nie:
                        documentType = QuestionForm.DocumentIdTypeNIE;
                        break;

                    case R.id.rb_passport:
                        documentType = QuestionForm.DocumentIdTypePassport;
                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Restores the last entered document. If a user id is stored and its saved form is not of the
     * health-id kind, the id is put in the input and the matching radio is checked. A type outside
     * the three cases fills the text but leaves the radio and documentType unchanged. A saved
     * health-id form restores nothing.
     */
    private void restoreSavedDocument() {
        String userId = FormStore.getInstance().getUserId();
        if (userId != null) {
            UserFormDataSaved savedForm = FormStore.getInstance().getSavedForm(userId);
            if (savedForm.getDocumentType() != QuestionForm.DocumentIdTypeHealth) {
                inputField.setText(userId);
                switch (savedForm.getDocumentType()) {
                    case QuestionForm.DocumentIdTypeNIF:
                        documentGroup.check(R.id.rb_dni);
                        documentType = QuestionForm.DocumentIdTypeNIF;
                        formData.setDocumentType(QuestionForm.DocumentIdTypeNIF);
                        break;

                    case QuestionForm.DocumentIdTypeNIE:
                        documentGroup.check(R.id.rb_nie);
                        documentType = QuestionForm.DocumentIdTypeNIE;
                        formData.setDocumentType(QuestionForm.DocumentIdTypeNIE);
                        break;

                    case QuestionForm.DocumentIdTypePassport:
                        documentGroup.check(R.id.rb_passport);
                        documentType = QuestionForm.DocumentIdTypePassport;
                        formData.setDocumentType(QuestionForm.DocumentIdTypePassport);
                        break;

                    default:
                        break;

                }
            }
        }
    }


    public void requestLocation() {
        // Requests one result. Success stores the coordinates, sends them and navigates. Failure
        // only shows the location-needed dialog, so the user stays on this screen.
        locationProvider.requestLocation(new LocationProvider.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                // The coordinates go to the session form and to MmmPreferences, and are then sent along
                // with MmmPreferences.getDeviceId(getContext()). The phone number screen opens only on this success path.
                FormSession.getInstance().getForm().setLocationLatitude(location.getLatitude());
                FormSession.getInstance().getForm().setLocationLongitude(location.getLongitude());
                MmmPreferences.setLocationLatitude(getContext(), location.getLatitude());
                MmmPreferences.setLocationLongitude(getContext(), location.getLongitude());
                MmmManager.getInstance().syncRegistration();

                // No callback is attached, so the navigation below proceeds whatever the outcome
                // of this request.
                AppApiClient.getInstance(getContext()).enterLocation(
                        MmmPreferences.getDeviceId(getContext()),
                        location.getLatitude(),
                        location.getLongitude()).start();

                FragmentNavigator.openPhoneNumberScreen(getActivity());
            }

            @Override
            public void onLocationFailed() {
                DialogUtils.showDialog(getActivity(),
                        null,
                        TranslationUtils.translate("alerts.needAccessLocation"),
                        TranslationUtils.translate("common.ok"), null);
            }
        });
    }

    void setupTopBar() {
        // The top bar gets only a WeakReference to this fragment. This method also restores the
        // saved document, which is why setupScreen calls it before setupDocumentListener.
        topBar.setCallback(new WeakReference<>(this));
        restoreSavedDocument();
    }

    /**
     * Example: typing " 12345678z " with DNI selected becomes "12345678Z" and passes only if the
     * validator returns 1. NIE requires a return of 4. A passport number skips validation and only
     * has to be non-empty.
     */
    public void onNextClicked() {

        // EditText
        if (inputField.getText() == null) {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillAll"), TranslationUtils.translate("common.ok"), null);
            return;
        }

        c.a.a.a_2 validator = new c.a.a.a_2();
        // Locale.US keeps upper-casing independent of the device language, for example the Turkish
        // dotted i.
        String document = inputField.getText().toString().trim().toUpperCase(Locale.US);

        // Input made only of spaces becomes empty after trim and gets the same must-fill alert.
        if (StringUtils.isEmpty(document)) {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillAll"), TranslationUtils.translate("common.ok"), null);
            return;
        }


        if (documentType == QuestionForm.DocumentIdTypeNIF) {
            // DNI
            if (validator.a(document.toUpperCase()) != 1) {
                DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alternativeHealthId.incorrectDNI"), TranslationUtils.translate("common.ok"), null);
                return;
            }
        } else if (documentType == QuestionForm.DocumentIdTypeNIE) {
            // NIE
            if (validator.a(document.toUpperCase()) != 4) {
                DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alternativeHealthId.incorrectNIE"), TranslationUtils.translate("common.ok"), null);
                return;
            }
        }

        // The form version, document type and id are set on the session form before anything else,
        // so they are already in place when the location step runs.
        FormSession.getInstance().getForm().setFormVersion("1.0.0");
        FormSession.getInstance().getForm().setDocumentIdType(documentType);
        FormSession.getInstance().getForm().setDocumentId(document);

        // Saved before the location step, so the document is kept and restored next time even if
        // no location fix arrives.
        saveDocument(document, documentType);

        // With permission granted and services on, location is requested at once. Otherwise the
        // legal explanation dialog appears, and only its button starts the permission request.
        if(hasLocationPermission()){
            requestLocation();
        }else {
            DialogUtils.showDialog(getActivity(),
                    null, TranslationUtils.translate("alerts.explainSourceLegal"), TranslationUtils.translate("common.ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission();
                        }
                    });
        }
    }

    void unregisterEvents() {
        TranslationUtils.unregister(this);
    }

    void addTextWatcher(){
        // Forces upper case as the user types. Text that is empty or already upper case returns
        // early. Otherwise the watcher detaches itself so its own setText does not call it again,
        // writes the normalized, upper-cased and trimmed text, moves the cursor to the end and
        // attaches again. Example: "x12" becomes "X12" with the cursor after the "2".
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (s.length() == 0 || text.equals(text.toUpperCase())) {
                    return;
                }
                inputField.removeTextChangedListener(this);
                inputField.setText(StringUtils.normalize(text.toUpperCase()).trim());
                inputField.setSelection(inputField.getText().length());
                inputField.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void refresh() {
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));
        titleView.setText(TranslationUtils.translate("alternativeHealthId.title"));
        dniButton.setText(TranslationUtils.translate("alternativeHealthId.dni"));
        nieButton.setText(TranslationUtils.translate("alternativeHealthId.nie"));
        passportButton.setText(TranslationUtils.translate("alternativeHealthId.passport"));
        inputLayout.setHint(TranslationUtils.translate("alternativeHealthId.alternatPlaceholder"));
        nextButton.setText(TranslationUtils.translate("alternativeHealthId.accessToTest"));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Stores the document as the current user id, then loads the saved form keyed by that same id,
     * sets its type and writes it back. restoreSavedDocument later reads this id and type as a
     * pair.
     */
    private void saveDocument(String document, int type) {
        FormStore.getInstance().saveUserId(document);
        UserFormDataSaved savedForm = FormStore.getInstance().getSavedForm(document);
        savedForm.setDocumentType(type);
        FormStore.getInstance().saveForm(document, savedForm);
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // Both the top bar's back icon and this callback go back through FragmentNavigator.
        FragmentNavigator.goBack(getActivity());
    }
}
