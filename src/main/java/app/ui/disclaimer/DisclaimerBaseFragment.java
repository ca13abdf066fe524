/*
 * Shows an agreement screen with accept, decline and legal-conditions actions. The subclass
 * assigns the view fields and then calls setupScreen, which registers for translations, sets the
 * top-bar callback and fills every text through refresh. Accepting stores the agreement flag, pops
 * the back stack and opens the health id screen. Declining or pressing back goes back, and the
 * legal action opens a web view with translated HTML.
 */
package app.ui.disclaimer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.Refreshable;
import app.common.TranslationUtils;
import app.storage.PrefsManager;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import java.lang.ref.WeakReference;

public class DisclaimerBaseFragment extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    /* Screen Vars */
    TextView titleView;
    TextView disclosureView;
    TextView acceptButton;
    TextView declineButton;
    TextView legalButton;
    CovidApplication appContext;
    TopBar topBar;

    public DisclaimerBaseFragment() {
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after super.onDestroyView() but before the subclass nulls its view fields.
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
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * The subclass calls this at the end of injection in onCreate, before views exist. It is empty
     * here.
     */
    void onInjected(){

    }

    void registerEvents() {
        TranslationUtils.register(this);
    }

    /**
     * Requires every view field to be bound. Registration comes first, and refresh last, once the
     * top bar callback is set.
     */
    void setupScreen(){
        registerEvents();
        setupTopBar();
        refresh();
    }

    void setupTopBar() {
        topBar.setCallback(new WeakReference<>(this));
    }

    public void onAcceptClicked() {
        // Acceptance is persisted before the health id screen is opened.
        PrefsManager.getInstance().setAgreementAccepted(true);
        // The pop runs before openHealthIdScreen, so the current top back-stack entry is removed
        // before the next screen is opened.
        getActivity().getSupportFragmentManager().popBackStack();
        FragmentNavigator.openHealthIdScreen(getActivity());
    }

    public void onDeclineClicked() {
        FragmentNavigator.goBack(getActivity());
    }

    public void onLegalClicked() {
        // The legal HTML string is passed as the page content, with no URL.
        FragmentNavigator.openWebViewScreen(getActivity(), null, TranslationUtils.translate("legalConditions.legalHtml"));
    }

    void unregisterEvents() {
        TranslationUtils.unregister(this);
    }

    @Override
    public void refresh() {
        // A null title leaves only the back icon in the top bar.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, null);
        titleView.setText(TranslationUtils.translate("disclaimer.title"));
        acceptButton.setText(TranslationUtils.translate("common.accept"));
        declineButton.setText(TranslationUtils.translate("common.cancel"));
        legalButton.setText(TranslationUtils.translate("legalConditions.title"));
        disclosureView.setText(TranslationUtils.translate("disclaimer.description"));
    }

    @Override
    public void onBackClicked(TopBar topBar) {
        FragmentNavigator.goBack(getActivity());
    }
}
