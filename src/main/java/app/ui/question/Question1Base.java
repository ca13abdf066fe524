/*
 * Runs the first symptom question: four switches fill page 1 of the session form with fever,
 * cough, breathing and malaise answers. On next, the form gets a fresh inner Form, the device id
 * and that page. With no symptom checked, it is sent through the ActorMediator as a
 * QuestionFormInteractor request tagged with requestTag; otherwise a dialog leads on to personal
 * data. onSuccess and onError act only on results whose actor id matches the tag, then either
 * store the returned form and open recommendations, or show a connection error. The subclass binds
 * views and sets presenter before init.
 */
package app.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import interactors.impl.QuestionFormInteractor;
import listeners.ActorListener;
import mediator.ActorMediator;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.draderen.library.mmm.MmmPreferences;

import java.lang.ref.WeakReference;

public class Question1Base extends LoaderFragment implements Refreshable, TopBar.TopBarCallback, ActorListener {

    CovidApplication appContext;

    TopBar topBar;
    TextView questionText;
    TextView feverText;
    Switch feverSwitch;
    TextView coughText;
    Switch coughSwitch;
    TextView breathingText;
    Switch breathingSwitch;
    TextView malaiseText;
    Switch malaiseSwitch;
    TextView nextButton;
    ProgressBar progressBar;

    /**
     * Set by the subclass in setup. registerEvents subscribes this fragment to
     * QuestionFormInteractor results through it.
     */
    ActorMediator presenter;

    /**
     * Empty until refresh loads the translation. onSuccess passes it to the recommendations screen.
     */
    private String noSymptomHtml = "";
    /**
     * Sent with each request so that onSuccess and onError can skip results for other listeners.
     * It comes from hashCode at construction, so a hash of 12345 gives the tag "12345".
     */
    String requestTag;

    public Question1Base() {
        setHasOptionsMenu(true);
        requestTag = String.valueOf(hashCode());
    }

    @Override
    public void refresh() {
        topBar.setIconAndTitle(cat.gencat.mobi.StopCovid19Cat.R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));//Button and title
        questionText.setText(TranslationUtils.translate("question01.title"));
        feverText.setText(TranslationUtils.translate("question01.fever"));//Symptom 1
        coughText.setText(TranslationUtils.translate("question01.cough"));//Symptom 2
        breathingText.setText(TranslationUtils.translate("question01.respiratory"));//Symptom 3
        malaiseText.setText(TranslationUtils.translate("question01.discomfort"));//Symptom 4
        nextButton.setText(TranslationUtils.translate("common.next"));//Button accept


        // Read again on every refresh, so a language change also updates the text handed on after
        // a successful send.
        noSymptomHtml = TranslationUtils.translate("question01.noSymptomHtml");
    }

    void registerEvents() {
        TranslationUtils.register(this);
        // Subscribes to results of QuestionFormInteractor actors; unregisterEvents removes the
        // same listener and class pair.
        presenter.addListener(this, QuestionFormInteractor.class);
    }

    /**
     * The subclass calls this only after views and presenter are set, because registerCallback
     * needs topBar and refresh writes to every text view.
     */
    void init() {
        registerEvents();
        registerCallback();
        refresh();
    }

    void onInit() {

    }

    void registerCallback() {
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
    }

    public void onNextClicked() {

        // Needs a form already in FormSession, which the language picker stores there. Page 1
        // captures the switch states at the moment of the tap.
        QuestionForm.Page1 page1 = new QuestionForm.Page1();
        page1.setFiebre(feverSwitch.isChecked());
        page1.setTosPersistente(coughSwitch.isChecked());
        page1.setDificultadRespiratoria(breathingSwitch.isChecked());
        page1.setMalestarGeneral(malaiseSwitch.isChecked());

        // A new inner Form replaces any earlier one, so pressing next twice keeps only the latest
        // page 1.
        FormSession.getInstance().getForm().setForm(new QuestionForm.Form());
        // The device id from MmmPreferences is stored as the form's mid on every press.
        FormSession.getInstance().getForm().setMid(MmmPreferences.getDeviceId(getContext()));
        FormSession.getInstance().getForm().getForm().setPage1(page1);

        // The form is submitted now only when every switch is off. Any checked symptom shows a
        // dialog, and confirming opens the personal data screen.
        if (noSymptoms()) {
            // Shown here and hidden only by onSuccess or onError for this tag.
            progressBar.setVisibility(View.VISIBLE);
            presenter.createActor(QuestionFormInteractor.class, requestTag, new QuestionFormInteractor.FormRequest(FormSession.getInstance().getForm()));
        } else {
            //Si se marca alguna respuesta afirmativa mostrar cuadro texto y continuar en la op de enviar
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.followToQ2"), TranslationUtils.translate("common.ok"), new ConfirmListener(this));
        }
    }

    /**
     * True only when all four switches are off. For example, fever on and the rest off gives
     * !(false || true || false || false) = false, so the dialog path runs.
     */
    private boolean noSymptoms() {
        return !(breathingSwitch.isChecked() || feverSwitch.isChecked() || coughSwitch.isChecked() || malaiseSwitch.isChecked());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEvents();
    }

    void unregisterEvents() {
        TranslationUtils.unregister(this);
        // Undoes both registrations made in registerEvents.
        presenter.removeListener(this, QuestionFormInteractor.class);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // Back taps from the top bar hand navigation to FragmentNavigator.goBack.
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
        // Skips the result when getActivity() returns null or the actor belongs to another request.
        if (getActivity() != null && requestTag.equals(actor.getActorId())) {
            progressBar.setVisibility(View.GONE);
            // Only QuestionFormInteractor results are handled. The result is cast to FormResult,
            // and its form replaces the session form before the recommendations screen opens.
            if (actor instanceof QuestionFormInteractor) {
                QuestionFormInteractor.FormResult resultOk = (QuestionFormInteractor.FormResult) result;
                FormSession.getInstance().setForm(resultOk.getForm());
                FragmentNavigator.openRecommendationsScreen(getActivity(), null, noSymptomHtml, false);
            }
        }
    }

    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
        // Same activity and tag check as onSuccess. The progress bar is hidden, and the error is
        // shown with the translated connection error message.
        if (getActivity() != null && requestTag.equals(actor.getActorId())) {
            progressBar.setVisibility(View.GONE);
            DialogUtils.showError(getActivity(), null, TranslationUtils.translate("alerts.conectionError"), error);
        }
    }
}
