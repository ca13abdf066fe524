/*
 * Collects age and gender before the questions, prefilling from the form stored for the current
 * user. Setup runs from the subclass once the views are bound: setupView registers with
 * TranslationUtils, sets the top bar callback, loads saved data, then fills the labels through
 * refresh. Gender taps go through selectMan and selectWoman, which keep genre and the two
 * background images in step. submitForm checks both answers before writing them anywhere, and
 * onDestroyView unregisters from TranslationUtils.
 */
package personaldata;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

/**
 * Age and gender page. It prefills from FormStore for the stored user, writes page 2 to the
 * session form and the store, then opens the second question page.
 */
public class PersonalDataFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    CovidApplication appComponent;

    TopBar topBar;
    TextView titleText;
    TextView ageLabel;
    TextView genreLabel;
    TextInputLayout ageInputLayout;
    TextInputEditText ageInput;
    ImageView manImage;
    ImageView womanImage;
    TextView manText;
    TextView womanText;
    TextView nextButton;

    /**
     * Selected gender constant, or -1 while none is chosen; only selectMan and selectWoman change
     * it, and submitForm will not continue while it is -1.
     */
    private int genre = -1;
    /**
     * Object that saveForm fills. It starts empty and is replaced by the stored form in
     * loadSavedData, so saving keeps the other stored fields and overwrites only age and gender.
     */
    private UserFormDataSaved personalData;

    public PersonalDataFragment(){

        this.setHasOptionsMenu(true);
        // Gives saveForm an object to fill when no user id is stored and loadSavedData never
        // replaces it.
        this.personalData = new UserFormDataSaved();
    }

    private void loadSavedData(){
        // With no stored user id nothing is prefilled: the age field keeps its text and genre
        // stays -1.
        String currentUserId = FormStore.getInstance().getUserId();

        // If there is a saved user, load form data
        if( currentUserId != null ){
            personalData = FormStore.getInstance().getSavedForm(currentUserId);

            int age = personalData.getAge();
            int gender = personalData.getGenre();

            // -1 marks an unset age; a stored 34 becomes the text "34".
            if( age != -1 ) {
                ageInput.setText( String.format("%s",age));
            }

            // Reusing selectMan and selectWoman sets genre and the images together; any other
            // stored value leaves genre at -1, so the user must tap a choice before submitting.
            if( gender == QuestionForm.Page2.GeneroHombre ) {
                selectMan();
            }else if( gender == QuestionForm.Page2.GeneroMujer ){
                selectWoman();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerEvents in setupView, so registration with TranslationUtils lasts only
        // as long as the views.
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

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void refresh() {
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));
        titleText.setText( TranslationUtils.translate("question02.title"));
        ageLabel.setText( TranslationUtils.translate("question02.age"));
        genreLabel.setText( TranslationUtils.translate("question02.genre"));
        manText.setText( TranslationUtils.translate("question02.male"));
        womanText.setText( TranslationUtils.translate("question02.female"));
        nextButton.setText( TranslationUtils.translate("common.next"));
    }

    void registerEvents() {
        TranslationUtils.register(this);
    }

    /**
     * Called from the subclass after every view field is bound; refresh and loadSavedData write to
     * those views, so it cannot run earlier.
     */
    void setupView() {
        registerEvents();
        setupTopBar();
        refresh();
    }

    void setupTopBar() {
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
        // Prefilling happens here, once the view exists, so ageInput and the images can take the
        // saved values.
        loadSavedData();
    }

    /**
     * Marks the man option: the man background shows selected and the woman one unselected, so at
     * most one appears chosen.
     */
    public void selectMan() {
        genre = QuestionForm.Page2.GeneroHombre;
        manImage.setImageResource(R.drawable.rounded_face_background_selected);
        womanImage.setImageResource(R.drawable.rounded_face_background_unselected);
    }

    public void submitForm() { // Button - Next
        // A null text, an empty string and a missing gender choice all end in the same must-fill
        // dialog.
        if (ageInput.getText() != null) {
            String age = ageInput.getText().toString();
            if (!StringUtils.isEmpty(age) && genre != -1) {
                QuestionForm.Page2 page = new QuestionForm.Page2();

                page.setEdad( Integer.parseInt(age) );
                page.setGenero(this.genre);
                // The page goes into the session form, and the same age and gender are saved for
                // the user, before the next page is opened.
                FormSession.getInstance().getForm().getForm().setPage2(page);

                this.saveForm( Integer.parseInt(age), this.genre);

                // Go to next screen
                FragmentNavigator.openQuestionPage2(getActivity());

            } else {
                DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillQ1"), TranslationUtils.translate("common.ok"), null);
            }
        } else {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillQ1"), TranslationUtils.translate("common.ok"), null);
        }

    }

    void unregisterEvents() {
        TranslationUtils.unregister(this);
    }

    /**
     * Mirror of selectMan for the woman option.
     */
    public void selectWoman() {
        genre = QuestionForm.Page2.GeneroMujer;
        manImage.setImageResource(R.drawable.rounded_face_background_unselected);
        womanImage.setImageResource(R.drawable.rounded_face_background_selected);
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        FragmentNavigator.goBack(getActivity());
    }

    /**
     * Writes into personalData rather than a new object, so fields loaded from the store survive;
     * the store key is the user id FormStore holds at this moment.
     */
    private void saveForm (int age , int genre){
        this.personalData.setAge(age);
        this.personalData.setGenre(genre);

        String currentUserId = FormStore.getInstance().getUserId();

        // Store the form data for the current user
        FormStore.getInstance().saveForm( currentUserId, personalData);
    }

    /**
     * Empty hook that the subclass calls at the end of dependency injection in onCreate.
     */
    void onInject(){

    }
}
