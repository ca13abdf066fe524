package app.screens.question2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

/**
 * Subclass of {@link Question2Fragment} that injects its dependencies and binds its views.
 */
public final class Question2FragmentBindings extends Question2Fragment
    implements HasViews, OnViewChangedListener {

  /**
   * The root {@link View} of this fragment.
   */
  private View rootView;

  /**
   * Each instance has its own notifier, so this fragment's view listeners are kept apart from
   * those of other fragments.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  /**
   * Registers this fragment for view binding and injects the application instance.
   *
   * @param bundle Not used here.
   */
  private void injectDependencies(Bundle bundle) {
    // This registers with whichever notifier is current. onCreate installs this instance's
    // notifier just before calling here, so registration must stay inside that window.
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    // Inject the application instance
    appComponent = cat.gencat.mobi.StopCovid19Cat.main.AppContext_.getApplicationInstance();

    // Runs after appComponent is assigned.
    onInjected();
  }

  /**
   * Call this method to obtain a builder.
   *
   * @return a builder for this fragment.
   */
  public static Builder newInstance() {
    return new Builder();
  }

  /**
   * Clears references to views that aren't needed anymore.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fields are cleared only after super.onDestroyView(), which unregisters from TranslationUtils first.
    // A translation refresh after this point would hit null views.
    rootView = null;
    topBar = null;
    question1Label = null;
    dyspneaLabel = null;
    dyspneaSwitch = null;
    haemoptysisLabel = null;
    haemoptysisSwitch = null;
    painSideLabel = null;
    painSideSwitch = null;
    question2Label = null;
    diabetesLabel = null;
    diabetesSwitch = null;
    cardioLabel = null;
    cardioSwitch = null;
    hepaticLabel = null;
    hepaticSwitch = null;
    pulmonaryLabel = null;
    pulmonarySwitch = null;
    renalLabel = null;
    renalSwitch = null;
    neuroLabel = null;
    neuroSwitch = null;
    immunodeficiencyLabel = null;
    immunodeficiencySwitch = null;
    cancerLabel = null;
    cancerSwitch = null;
    question3Label = null;
    treatmentLabel = null;
    treatmentSwitch = null;
    pregnancyLabel = null;
    pregnancySwitch = null;
    postpartumLabel = null;
    postpartumSwitch = null;
    nursingLabel = null;
    nursingSwitch = null;
    nextButton = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView(). The cast is unchecked, so a view of the
    // wrong type fails at the caller's cast.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  /**
   * Injects dependencies with this fragment's notifier installed, then restores the previous one.
   */
  @Override
  public void onCreate(Bundle bundle) {
    // replaceNotifier returns the notifier that was current, which is restored below. Without the
    // restore, later registrations from other fragments would land in this one's notifier.
    final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);

    injectDependencies(bundle);
    // Dependencies are already injected when the superclass step runs.
    super.onCreate(bundle);

    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * @return the view from the superclass, or the inflated layout of the fragment.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle bundle
  ) {
    this.rootView = super.onCreateView(inflater, container, bundle);
    // The layout is inflated only when the superclass supplies no view. attachToRoot is false
    // because the fragment manager adds the view to the container itself.
    if (rootView == null) {
      this.rootView = inflater.inflate(R.layout.screen_page_2, container, false);
    }
    return rootView;
  }

  /**
   * Notifies the registered listeners so the views get bound into the fields.
   */
  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    // Binding happens here, after the view exists. onViewChanged then calls initScreen, so the
    // first refresh runs at this point.
    injector.notifyViewChanged(this);
  }

  /**
   * Initializes the binding fields and then the screen.
   *
   * @param finder The helper used to find views.
   */
  @Override
  public void onViewChanged(HasViews finder) {
    topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
    question1Label = (TextView) finder.internalFindViewById(R.id.tv_question_1);
    dyspneaLabel = (TextView) finder.internalFindViewById(R.id.tv_symptom_dinsea);
    dyspneaSwitch = (Switch) finder.internalFindViewById(R.id.sw_symptom_dinsea);
    haemoptysisLabel = (TextView) finder.internalFindViewById(R.id.tv_symptom_hemoptisis);
    haemoptysisSwitch = (Switch) finder.internalFindViewById(R.id.sw_symptom_hemoptisis);
    painSideLabel = (TextView) finder.internalFindViewById(R.id.tv_symptom_dolor_costado);
    painSideSwitch = (Switch) finder.internalFindViewById(R.id.sw_symptom_dolor_costado);
    question2Label = (TextView) finder.internalFindViewById(R.id.tv_question_2);
    diabetesLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_diabetes);
    diabetesSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_diabetes);
    cardioLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_cardio);
    cardioSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_cardio);
    hepaticLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_hepatica);
    hepaticSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_hepatica);
    pulmonaryLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_pulmonar);
    pulmonarySwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_pulmonar);
    renalLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_renal);
    renalSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_renal);
    neuroLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_neurologica);
    neuroSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_neurologica);
    immunodeficiencyLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_inmunodeficiencia);
    immunodeficiencySwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_inmunodeficiencia);
    cancerLabel = (TextView) finder.internalFindViewById(R.id.tv_disease_cancer);
    cancerSwitch = (Switch) finder.internalFindViewById(R.id.sw_disease_cancer);
    question3Label = (TextView) finder.internalFindViewById(R.id.tv_question_3);
    treatmentLabel = (TextView) finder.internalFindViewById(R.id.tv_situation_farmacos);
    treatmentSwitch = (Switch) finder.internalFindViewById(R.id.sw_situation_farmacos);
    pregnancyLabel = (TextView) finder.internalFindViewById(R.id.tv_situation_embarazo);
    pregnancySwitch = (Switch) finder.internalFindViewById(R.id.sw_situation_embarazo);
    postpartumLabel = (TextView) finder.internalFindViewById(R.id.tv_situation_postparto);
    postpartumSwitch = (Switch) finder.internalFindViewById(R.id.sw_situation_postparto);
    nursingLabel = (TextView) finder.internalFindViewById(R.id.tv_situation_lactante);
    nursingSwitch = (Switch) finder.internalFindViewById(R.id.sw_situation_lactante);
    nextButton = (TextView) finder.internalFindViewById(R.id.tv_button_next);

    // Only the next button is null-checked. Any other missing view is not caught here but fails
    // later in refresh or saveAnswers.
    if (nextButton != null) {
      nextButton.setOnClickListener(new NextClickListener(this));
    }
    // Must come after every field is assigned, because refresh sets text on all the labels.
    initScreen();
  }

  /**
   * Concrete fragment builder.
   */
  public static class Builder extends FragmentBuilder<Builder, Question2Fragment> {
    /**
     * @return a fragment built with the arguments of this {@code Builder}.
     */
    public Question2Fragment build() {
      // Builds the binding subclass rather than a bare Question2Fragment, since only the subclass
      // assigns the view fields.
      Question2FragmentBindings fragment = new Question2FragmentBindings();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
