/*
 * Binds the first question base to the screen_page_1 layout using AndroidAnnotations view helpers.
 * onCreate makes viewBinder the current notifier while setup registers this fragment and sets
 * appContext and presenter. onCreateView inflates the layout, and onViewCreated notifies
 * viewBinder so that onViewChanged finds all twelve views, attaches the next button listener and
 * calls init. onDestroyView lets the base remove its listeners, then clears every view field.
 * Builder creates an instance and sets its arguments.
 */
package app.ui.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import mediator.SingletonMediator;

public final class Question1Fragment
    extends Question1Base
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private View rootView;
    /**
     * Receives the listener registered in setup. notifyViewChanged on it later runs onViewChanged
     * with this fragment as the finder.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();


    /**
     * Runs while viewBinder is the current notifier, so the listener registration lands on
     * viewBinder.
     */
    private void setup(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        appContext = AppContext_.getApplicationInstance();
        // presenter is used by registerEvents and unregisterEvents, so it must be set before init
        // runs.
        presenter = SingletonMediator.getInstance(getActivity());
        onInit();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView() runs first so listeners are removed while presenter and views are still set.
        // presenter itself is kept.
        super.onDestroyView();
        rootView = null;
        topBar = null;
        questionText = null;
        feverText = null;
        feverSwitch = null;
        coughText = null;
        coughSwitch = null;
        breathingText = null;
        breathingSwitch = null;
        malaiseText = null;
        malaiseSwitch = null;
        nextButton = null;
        progressBar = null;
    }

    @Override
    public<T extends View> T internalFindViewById(int resId) {
        // Returns null when no view exists, that is before onCreateView or after onDestroyView.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(resId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned for viewBinder is passed back after super.onCreate, so the swap spans only
        // setup and super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        setup(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating screen_page_1, not attached to container, when the base returns
        // no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(cat.gencat.mobi.StopCovid19Cat.R.layout.screen_page_1, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means the base hook runs before any field is bound.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // An id missing from the layout leaves its field null. Of these fields, only nextButton is
        // null-checked below.
        topBar = ((TopBar) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.topBar));
        questionText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_question));
        feverText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_fever));
        feverSwitch = ((Switch) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_fever));
        coughText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_cough));
        coughSwitch = ((Switch) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_cough));
        breathingText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_breathing));
        breathingSwitch = ((Switch) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_breathing));
        malaiseText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_malaise));
        malaiseSwitch = ((Switch) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_malaise));
        nextButton = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_button_next));
        progressBar = ((ProgressBar) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.indeterminateBar));
        // Taps on the next button reach onNextClicked through NextClickListener.
        View view_tv_button_next = nextButton;
        if (view_tv_button_next!= null) {
            view_tv_button_next.setOnClickListener(new NextClickListener(this));
        }
        // Runs last because registerEvents needs presenter and refresh writes to the bound views.
        init();
    }

    public static class Builder
        extends org.androidannotations.api.builder.FragmentBuilder<Builder, Question1Base>
    {


        /**
         * Returns the concrete fragment typed as Question1Base, with the arguments collected by
         * FragmentBuilder.
         */
        public Question1Base build() {
            Question1Fragment fragment_ = new Question1Fragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
