/*
 * Last question page: it records a yes or no answer, sends the whole session form for
 * classification, and routes to a recommendations screen from the result. RadioChangeListener sets
 * hasAnswered and canDoBasicActivities. submitAnswer stores Page4 in the session form and asks the
 * mediator to create a QuestionFormInteractor actor under requestId. The fragment listens to that
 * interactor class while its view exists. onSuccess and onError act only on results whose actor id
 * matches requestId, and only while the fragment has an activity.
 */
package question4;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

public class Question4Fragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback, ActorListener {

    CovidApplication appComponent;

    TopBar topBar;
    TextView questionText;
    TextView examplesText;
    RadioGroup responseGroup;
    RadioButton yesButton;
    RadioButton noButton;
    TextView finishButton;
    ProgressBar progressBar;

    /**
     * Creates actors and delivers their results to listeners; the subclass sets it before
     * super.onCreate.
     */
    ActorMediator presenter;

    /**
     * Both flags are written only by RadioChangeListener; hasAnswered stays false until the first
     * checked change, and until then submitAnswer sends nothing.
     */
    boolean hasAnswered = false;
    boolean canDoBasicActivities = false;
    String requestId;

    public Question4Fragment() {
        setHasOptionsMenu(true);
        // Marks this fragment's requests to the interactor class; results whose actor id differs
        // are ignored in onSuccess and onError.
        requestId = String.valueOf(hashCode());
    }

    private void setRadioListener(){

        // Set from setupView, after the views are bound.
        responseGroup.setOnCheckedChangeListener( new RadioChangeListener(this) );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listeners that attachPresenter added in setupView, so registration and
        // teardown stay paired with the view.
        detachPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    void attachPresenter() {
        TranslationUtils.register(this);
        presenter.addListener(this, QuestionFormInteractor.class);
    }

    void setupView() {
        attachPresenter();
        setupTopBar();
        refresh();
        setRadioListener();
    }

    public void submitAnswer() {
        QuestionForm.Page4 page = new QuestionForm.Page4();

        // Without an answer no request is sent, and the must-fill dialog shows instead.
        if (hasAnswered) {
            page.setEstadoActividadesBasicas(canDoBasicActivities);
            // Page4 goes into the session form before the request, because FormRequest wraps that
            // same session form.
            FormSession.getInstance().getForm().getForm().setPage4(page);
            // The bar stays visible until onSuccess or onError for this requestId hides it.
            progressBar.setVisibility(View.VISIBLE);
            presenter.createActor(QuestionFormInteractor.class, requestId,  new QuestionFormInteractor.FormRequest(FormSession.getInstance().getForm()));
        } else {
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillQ1"), TranslationUtils.translate("common.ok"), null);
        }
    }

    void setupTopBar() {
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
    }

    void detachPresenter() {
        TranslationUtils.unregister(this);
        presenter.removeListener(this, QuestionFormInteractor.class);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void refresh() {
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));
        questionText.setText(TranslationUtils.translate("question04.title"));
        examplesText.setText(TranslationUtils.translate("question04.subtitle"));
        yesButton.setText(TranslationUtils.translate("common.yes"));
        noButton.setText(TranslationUtils.translate("common.no"));
        finishButton.setText(TranslationUtils.translate("question04.finish"));
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        FragmentNavigator.goBack(getActivity());

    }

    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult data) {
        // A result that arrives after the fragment has left its activity changes nothing.
        if (getActivity() != null) {
            if (requestId.equals(actor.getActorId())) {
                progressBar.setVisibility(View.GONE);
                if (actor instanceof QuestionFormInteractor) {
                    // The cast runs only once the actor is known to be a QuestionFormInteractor.
                    QuestionFormInteractor.FormResult formResult = (QuestionFormInteractor.FormResult) data;
                    // The returned form replaces the session form before navigation, so the
                    // session holds the classified form when the next screen opens.
                    FormSession.getInstance().setForm(formResult.getForm());
                    String message;

                    // Classifications 1 and 2 open the critical recommendations screen, and 3 and 4
                    // open the recommendations screen. Any other value leaves the user on this page
                    // with the progress bar hidden.
                    switch ( formResult.getForm().getClassification() ) {
                        case 1:
                            message = TranslationUtils.translate("recomendations.case01");
                            FragmentNavigator.openCriticalRecommendationsScreen(getActivity(), null, message);
                            break;

                        case 2:
                            message = TranslationUtils.translate("recomendations.case02");
                            FragmentNavigator.openCriticalRecommendationsScreen(getActivity(), null, message);
                            break;

                        case 3:
                            message = TranslationUtils.translate("recomendations.case03");
                            FragmentNavigator.openRecommendationsScreen(getActivity(), null, message, true);
                            break;

                        case 4:
                            message = TranslationUtils.translate("recomendations.case04");
                            FragmentNavigator.openRecommendationsScreen(getActivity(), null, message, true);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
        if (getActivity() != null) {
            if (requestId.equals(actor.getActorId())) {
                progressBar.setVisibility(View.GONE);
                // Hides the bar and shows the connection error dialog, passing the error through.
                DialogUtils.showError (getActivity(), null, TranslationUtils.translate("alerts.conectionError"), error);
            }
        }
    }

    /**
     * Empty hook that the subclass calls at the end of dependency injection.
     */
    void onInject(){

    }
}
