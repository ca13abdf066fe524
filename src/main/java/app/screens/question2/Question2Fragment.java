/*
 * Shows the second questionnaire page: three headed groups of labelled yes/no switches for
 * symptoms, chronic diseases and personal situations, plus a next button. A binding subclass fills
 * the view fields and then calls initScreen. initScreen registers with TranslationUtils, sets the
 * top bar callback and runs refresh, which sets every text from a translation key. saveAnswers
 * copies each switch state into page two of the form held by the FormSession singleton and then
 * opens page three. onDestroyView unregisters from TranslationUtils before the subclass clears the
 * view fields.
 */
package app.screens.question2;

import android.widget.Switch;
import android.widget.TextView;

import app.common.Refreshable;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

public class Question2Fragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    /**
     * The view fields are set by the binding subclass in onViewChanged and cleared in its
     * onDestroyView, so they are null outside that window.
     */
    TopBar topBar;
    TextView question1Label;
    TextView dyspneaLabel;
    Switch dyspneaSwitch;
    TextView haemoptysisLabel;
    Switch haemoptysisSwitch;
    TextView painSideLabel;
    Switch painSideSwitch;
    TextView question2Label;
    TextView diabetesLabel;
    Switch diabetesSwitch;
    TextView cardioLabel;
    Switch cardioSwitch;
    TextView hepaticLabel;
    Switch hepaticSwitch;
    TextView pulmonaryLabel;
    Switch pulmonarySwitch;
    TextView renalLabel;
    Switch renalSwitch;
    TextView neuroLabel;
    Switch neuroSwitch;
    TextView immunodeficiencyLabel;
    Switch immunodeficiencySwitch;
    TextView cancerLabel;
    Switch cancerSwitch;
    TextView question3Label;
    TextView treatmentLabel;
    Switch treatmentSwitch;
    TextView pregnancyLabel;
    Switch pregnancySwitch;
    TextView postpartumLabel;
    Switch postpartumSwitch;
    TextView nursingLabel;
    Switch nursingSwitch;
    TextView nextButton;
    /**
     * Set during onCreate, before any view exists.
     */
    CovidApplication appComponent;

    public Question2Fragment() {
        // Opts this fragment into the host activity's options-menu callbacks.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here runs before the subclass nulls the views, so no translation refresh
        // can reach null fields.
        unregisterListeners();
    }

    /**
     * Must run only after every view field is bound. Registration comes before refresh, so the
     * texts are filled now and stay registered for later updates.
     */
    void initScreen() {
        this.registerListeners();
        this.attachTopBarCallback();
        this.refresh();
    }

    @Override
    public void refresh()
    {
        // Uses a back icon; its taps arrive in onBackClicked through the callback set in
        // attachTopBarCallback.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));

        // First group
        question1Label.setText(TranslationUtils.translate("question02.sufferSomeSymptom"));
        dyspneaLabel.setText(TranslationUtils.translate("question02.symptomDyspnoea"));
        haemoptysisLabel.setText(TranslationUtils.translate("question02.symptomHaemoptysis"));
        painSideLabel.setText(TranslationUtils.translate("question02.symptomPainSide"));

        // Second group
        question2Label.setText(TranslationUtils.translate("question02.symptomDisease"));
        diabetesLabel.setText(TranslationUtils.translate("question02.diseaseDiabetes"));
        cardioLabel.setText(TranslationUtils.translate("question02.diseaseCardio"));
        hepaticLabel.setText(TranslationUtils.translate("question02.diseaseChronicLiver"));
        pulmonaryLabel.setText(TranslationUtils.translate("question02.diseaseChronicLung"));
        renalLabel.setText(TranslationUtils.translate("question02.diseaseChronicKidney"));
        neuroLabel.setText(TranslationUtils.translate("question02.diseaseChronicNeuro"));
        immunodeficiencyLabel.setText(TranslationUtils.translate("question02.diseaseCongenital"));
        cancerLabel.setText(TranslationUtils.translate("question02.diseaseCancer"));

        // Third group
        question3Label.setText(TranslationUtils.translate("question02.meetSituation"));
        treatmentLabel.setText(TranslationUtils.translate("question02.meetTreatment"));
        pregnancyLabel.setText(TranslationUtils.translate("question02.situationPregnant"));
        postpartumLabel.setText(TranslationUtils.translate("question02.meetPostpartum"));
        nursingLabel.setText(TranslationUtils.translate("question02.meetNursing"));

        // The next button is a TextView; the binding subclass attaches a NextClickListener to it,
        // which calls saveAnswers.
        nextButton.setText(TranslationUtils.translate("common.next"));

    }

    void registerListeners() {
        // Paired with the unregister call in onDestroyView.
        TranslationUtils.register(this);
    }

    void unregisterListeners() {
        TranslationUtils.unregister(this);
    }

    void attachTopBarCallback() {
        // The top bar holds this fragment only through a weak reference, so the callback does not
        // keep the fragment reachable.
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // Leaves the page without writing the switch states; only saveAnswers stores them.
        FragmentNavigator.goBack(getActivity());
    }

    /**
     * Needs bound views, or the isChecked calls fail. Each switch maps to one setter, and an
     * unchecked switch writes false, so an earlier answer is overwritten either way.
     */
    public void saveAnswers() {
        QuestionForm.Page2 page2 = FormSession.getInstance().getForm().getForm().getPage2();
        page2.setSintomaDispnea(dyspneaSwitch.isChecked());
        page2.setSintomaHemoptisi(haemoptysisSwitch.isChecked());
        page2.setSintomaDolorCostado(painSideSwitch.isChecked());

        page2.setEnfermedadDiabetes(diabetesSwitch.isChecked());
        page2.setEnfermedadCardiovascular(cardioSwitch.isChecked());
        page2.setEnfermedadHepaticaCronica(hepaticSwitch.isChecked());
        page2.setEnfermedadPulmonarCronica(pulmonarySwitch.isChecked());
        page2.setEnfermedadRenalCronica(renalSwitch.isChecked());
        page2.setEnfermedadNeuroCronica(neuroSwitch.isChecked());
        page2.setEnfermedadInmunodeficiencia(immunodeficiencySwitch.isChecked());
        page2.setEnfermedadCancer(cancerSwitch.isChecked());

        page2.setSituacionMedicadoInmunodepresores(treatmentSwitch.isChecked());
        page2.setSituacionEmbarazada(pregnancySwitch.isChecked());
        page2.setSituacionPostparto(postpartumSwitch.isChecked());
        page2.setSituacionLactancia(nursingSwitch.isChecked());
        // Puts the updated page back on the session form before navigation.
        FormSession.getInstance().getForm().getForm().setPage2(page2);

        // Opens page three only after every answer is written, so that page reads the current
        // values.
        FragmentNavigator.openQuestionPage3(getActivity());
    }

    // Called after dependency injection; nothing to do here.
    void onInjected() {
    }

}
