/*
 * Concrete page-4 fragment that callers get through Builder. It injects the application instance
 * and the shared mediator, inflates screen_page_4, binds the views by id and wires the finish
 * button. onCreate swaps in this instance's notifier during injection, so the listener
 * registration lands there. onViewCreated fires that notifier, and onViewChanged binds the fields
 * and then calls setupView.
 */
package question4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mediator.SingletonMediator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

public final class Question4Fragment_ extends Question4Fragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();


    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        appComponent = AppContext_.getApplicationInstance();
        // presenter has to be set here, before the views exist, because setupView calls
        // attachPresenter on it.
        presenter = SingletonMediator.getInstance(getActivity());
        onInject();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onDestroyView() {
        // super runs first, so detachPresenter and the translation unregister run before the view
        // references are dropped.
        super.onDestroyView();
        rootView = null;
        topBar = null;
        questionText = null;
        examplesText = null;
        responseGroup = null;
        yesButton = null;
        noButton = null;
        finishButton = null;
        progressBar = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView clears rootView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Routes the registration in injectDependencies to this instance's registry, then restores
        // the previous notifier.
        OnViewChangedNotifier previousRegistry = OnViewChangedNotifier.replaceNotifier(registry);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousRegistry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = super.onCreateView(inflater, container, bundle);
        if (rootView == null) {
            // Inflated only when the parent returns no view, and not attached to the container.
            rootView = inflater.inflate(R.layout.screen_page_4, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registry.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
        questionText = (TextView) finder.internalFindViewById(R.id.tv_question);
        examplesText = (TextView) finder.internalFindViewById(R.id.tv_examples);
        responseGroup = (RadioGroup) finder.internalFindViewById(R.id.rg_question);
        yesButton = (RadioButton) finder.internalFindViewById(R.id.rb_response_yes);
        noButton = (RadioButton) finder.internalFindViewById(R.id.rb_response_no);
        finishButton = (TextView) finder.internalFindViewById(R.id.tv_button_finish);
        progressBar = (ProgressBar) finder.internalFindViewById(R.id.indeterminateBar);
        // Only the finish button is wired here; the radio listener is set inside setupView.
        if (finishButton != null) {
            finishButton.setOnClickListener(new FinishClickListener(this));
        }
        // Must follow the lookups, because refresh and setRadioListener use the bound views.
        setupView();
    }

    public static class Builder extends FragmentBuilder<Builder,Question4Fragment> {

        public Question4Fragment build() {
            // Hands back the subclass with the builder's arguments, so callers typed against
            // Question4Fragment still get the view wiring.
            Question4Fragment_ builtFragment = new Question4Fragment_();
            builtFragment.setArguments(this.args);
            return builtFragment;
        }
    }
}
