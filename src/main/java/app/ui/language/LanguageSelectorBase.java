/*
 * Drives the language picker: once the subclass has bound the views, init registers with
 * TranslationUtils, hooks the top bar back button, fills every text and may offer a one-time share
 * prompt. Each select method picks a ContentManager site for a pair of codes. It then stores a new
 * QuestionForm carrying a language code in the shared FormSession. Finally it navigates according
 * to the PrefsManager agreement flag. onDestroyView undoes the TranslationUtils registration
 * before the subclass clears its view fields.
 */
package app.ui.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.DialogUtils;
import app.common.Refreshable;
import app.common.TranslationUtils;
import app.storage.FormSession;
import app.storage.PrefsManager;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.draderen.library.lottusse.ContentManager;

import java.lang.ref.WeakReference;

/**
 * Language picker screen. Picking a language starts a new form and moves on to the health id or
 * agreement screen. A subclass binds the view fields.
 */
public class LanguageSelectorBase extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    /**
     * Set by the subclass's setup during onCreate.
     */
    CovidApplication appContext;

    TopBar topBar;
    TextView descriptionText;
    TextView titleText;
    TextView catalanText;
    TextView spanishText;
    TextView englishText;
    TextView frenchText;
    TextView chineseText;

    public LanguageSelectorBase() {
        // Asks the host to include this fragment's items in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void refresh() {
        // Needs all seven text views bound. Calling it before binding, or after the subclass has
        // nulled them in onDestroyView(), throws NullPointerException.
        descriptionText.setText(TranslationUtils.translate("languageSelector.description"));
        titleText.setText(TranslationUtils.translate("languageSelector.title"));
        catalanText.setText(TranslationUtils.translate("languageSelector.catalan"));
        spanishText.setText(TranslationUtils.translate("languageSelector.spanish"));
        englishText.setText(TranslationUtils.translate("languageSelector.english"));
        frenchText.setText(TranslationUtils.translate("languageSelector.french"));
        chineseText.setText(TranslationUtils.translate("languageSelector.chinese"));
    }


    void registerEvents() {
        TranslationUtils.register(this);
    }

    /**
     * The subclass calls this only after binding, because registerCallback needs topBar and
     * refresh writes to all seven text views. showShareDialog runs last, once the texts are in
     * place.
     */
    void init() {
        registerEvents();
        registerCallback();
        refresh();
        showShareDialog();
    }

    /**
     * Empty hook that the subclass's setup calls during onCreate, before any view exists.
     */
    void onInit() {

    }

    public void selectCatalan() {
        // Each select method takes the same three steps: choose the ContentManager site found for
        // the code pair, replace the session form with a new QuestionForm tagged with a language
        // code, then navigate. The Catalan and Spanish picks share the first code "ES" and differ
        // only in the second.
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite("ES", "ca"));
        // A new form is made on every pick, so choosing a language again drops anything held in
        // the previous form.
        FormSession.getInstance().setForm(new QuestionForm());
        FormSession.getInstance().getForm().setLanguage("ca");
        openNextScreen();
    }

    public void selectChinese() {
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite("ZH", "zh"));
        FormSession.getInstance().setForm(new QuestionForm());
        FormSession.getInstance().getForm().setLanguage("zh");
        openNextScreen();
    }

    public void selectEnglish() {
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite("EN", "en"));
        FormSession.getInstance().setForm(new QuestionForm());
        FormSession.getInstance().getForm().setLanguage("en");
        openNextScreen();
    }

    public void selectFrench() {
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite("FR", "fr"));
        FormSession.getInstance().setForm(new QuestionForm());
        FormSession.getInstance().getForm().setLanguage("fr");
        openNextScreen();
    }

    public void selectSpanish() {
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite("ES", "es"));
        FormSession.getInstance().setForm(new QuestionForm());
        FormSession.getInstance().getForm().setLanguage("es");
        openNextScreen();
    }

    /**
     * If the agreement is accepted, go to the health id screen; otherwise go to the agreement
     * screen.
     */
    private void openNextScreen() {
        if (PrefsManager.getInstance().isAgreementAccepted()) {
            FragmentNavigator.openHealthIdScreen(getActivity());
        } else {
            FragmentNavigator.openAgreementScreen(getActivity());
        }
    }

    private void showShareDialog() {
        //Show dialog to share
        if (FormSession.getInstance().isShareRequested()) {
            FormSession.getInstance().setShareRequested(false);
            // Only the positive button has an action, which sends a plain-text ACTION_SEND intent
            // with the translated share text. The cancel button gets a null listener.
            DialogUtils.showDialog(getActivity(), null, TranslationUtils.translate("share.title"), TranslationUtils.translate("common.yes"), (dialog, which) -> {
                //Lanzar compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, TranslationUtils.translate("share.text"));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }, TranslationUtils.translate("common.cancel"), null);
        }
    }

    void registerCallback() {
        // The top bar gets only a weak reference to this fragment, and its back taps arrive in
        // onBackClicked.
        topBar.setCallback(new WeakReference<TopBar.TopBarCallback>(this));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the TranslationUtils.register from registerEvents.
        unregisterEvents();
    }

    void unregisterEvents() {
        TranslationUtils.unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        // Back taps from the top bar hand navigation to FragmentNavigator.goBack for the host
        // activity.
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
