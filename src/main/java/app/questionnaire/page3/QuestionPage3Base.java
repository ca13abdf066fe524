/*
 * Holds the state and behaviour of the third questionnaire screen: a seven-option temperature
 * group, a cough switch, and two rows of four faces rating malaise and breathing difficulty. The
 * subclass assigns the view fields and then calls onPostInit, which registers with
 * TranslationUtils and the top bar, fills every label through refresh, and attaches the
 * temperature listener. Click listeners call the select methods, which record a level from 1 to 4
 * and repaint their row, while TemperatureListener writes the temperature field directly.
 * saveAndContinue stores the answers in the FormSession form and opens page 4 only once
 * temperature, malaise and breathing are all set.
 */
package app.questionnaire.page3;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.common.DialogUtils;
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

public class QuestionPage3Base extends LoaderFragment implements Refreshable, TopBar.TopBarCallback {

    CovidApplication mainContext;

    TopBar topBar;

    /**
     * The view fields are assigned by the subclass's onViewChanged and set back to null in its
     * onDestroyView, so they can only be used between those two points.
     */
    TextView questionTitle;
    TextView feverSymptomText;
    RadioGroup temperatureGroup;
    RadioButton temperature36Button;
    RadioButton temperature37Button;
    RadioButton temperature37AndHalfButton;
    RadioButton temperature38Button;
    RadioButton temperature38AndHalfButton;
    RadioButton temperature39Button;
    RadioButton temperature39AndGreaterButton;

    TextView coughText;
    Switch coughSwitch;

    TextView malaiseSectionText;
    ImageView malaiseSmile1Background;
    ImageView malaiseSmile1Face;
    TextView malaiseSmile1Text;
    ImageView malaiseSmile2Background;
    ImageView malaiseSmile2Face;
    TextView malaiseSmile2Text;
    ImageView malaiseSmile3Background;
    ImageView malaiseSmile3Face;
    TextView malaiseSmile3Text;
    ImageView malaiseSmile4Background;
    ImageView malaiseSmile4Face;
    TextView malaiseSmile4Text;

    TextView breathingSectionText;
    ImageView breathingSmile1Background;
    ImageView breathingSmile1Face;
    TextView breathingSmile1Text;
    ImageView breathingSmile2Background;
    ImageView breathingSmile2Face;
    TextView breathingSmile2Text;
    ImageView breathingSmile3Background;
    ImageView breathingSmile3Face;
    TextView breathingSmile3Text;
    ImageView breathingSmile4Background;
    ImageView breathingSmile4Face;
    TextView breathingSmile4Text;

    TextView nextButton;

    /**
     * Temperature answer, -1 until a button is checked; left package-private because
     * TemperatureListener assigns it directly with QuestionForm.Page3 constants.
     */
    int temperature = -1;
    /**
     * Both levels stay -1 until a face is tapped; the select methods set them to 1 through 4, and
     * saveAndContinue refuses to continue while either is still -1.
     */
    private int malaiseLevel = -1;
    private int breathingLevel = -1;

    public QuestionPage3Base() {
        // Declares that this fragment takes part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    // Called once the views have been bound.
    void onPostInit() {
        // The TranslationUtils registration made here is undone by unregisterBus in onDestroyView,
        // so it lasts as long as the view does.
        registerBus();
        registerTopBarCallback();
        // refresh dereferences every label and the top bar, so it must run after the views are
        // bound, which is why the subclass calls onPostInit at the end of onViewChanged.
        refresh();
        bindTemperatureListener();
    }

    private void bindTemperatureListener() {
        // From here on, every change of the checked radio button updates the temperature field.
        temperatureGroup.setOnCheckedChangeListener(new TemperatureListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBus();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // region Refreshable
    @Override
    public void refresh() {
        // Rewrites every visible label from translation keys and touches neither the stored levels
        // nor the face highlights, so it can be called again at any time while the views are
        // bound.
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, TranslationUtils.translate("common.navigatorTitle"));

        this.questionTitle.setText(TranslationUtils.translate("question03.title"));
        this.feverSymptomText.setText(TranslationUtils.translate("question03.temperature"));
        this.temperature36Button.setText(TranslationUtils.translate("question03.temperatureLess36"));
        this.temperature37Button.setText(TranslationUtils.translate("question03.temperature37"));
        this.temperature37AndHalfButton.setText(TranslationUtils.translate("question03.temperature37AndHalf"));
        this.temperature38Button.setText(TranslationUtils.translate("question03.temperature38"));
        this.temperature38AndHalfButton.setText(TranslationUtils.translate("question03.temperature38AndHalf"));
        this.temperature39Button.setText(TranslationUtils.translate("question03.temperature39"));
        this.temperature39AndGreaterButton.setText(TranslationUtils.translate("question03.temperature39AndGreater"));

        this.coughText.setText(TranslationUtils.translate("question03.cough"));

        this.malaiseSectionText.setText(TranslationUtils.translate("question03.discomfort"));
        this.malaiseSmile1Text.setText(TranslationUtils.translate("question03.discomfortGood"));
        this.malaiseSmile2Text.setText(TranslationUtils.translate("question03.discomfortNotGood"));
        this.malaiseSmile3Text.setText(TranslationUtils.translate("question03.discomfortBad"));
        this.malaiseSmile4Text.setText(TranslationUtils.translate("question03.discomfortVeryBad"));

        this.breathingSectionText.setText(TranslationUtils.translate("question03.respiratory"));
        this.breathingSmile1Text.setText(TranslationUtils.translate("question03.respiratoryGood"));
        this.breathingSmile2Text.setText(TranslationUtils.translate("question03.respiratoryNotGood"));
        this.breathingSmile3Text.setText(TranslationUtils.translate("question03.respiratoryBad"));
        this.breathingSmile4Text.setText(TranslationUtils.translate("question03.respiratoryVeryBad"));

        this.nextButton.setText(TranslationUtils.translate("common.next"));
    }
    // endregion

    void registerBus() {
        TranslationUtils.register(this);
    }

    public void selectBreathing3() {
        // Example: tapping the third breathing face gives breathingLevel 3, background 3 selected,
        // the other three backgrounds unselected, and face 3 switched to its inverted drawable.
        breathingLevel = 3;
        highlightBreathingFace(breathingSmile3Background);
        // Must come after highlightBreathingFace, which resets all four faces to their normal
        // drawables and would otherwise overwrite this inverted one.
        breathingSmile3Face.setImageResource(R.drawable.smiley_3_inv_3x);
    }

    public void selectBreathing1() {
        breathingLevel = 1;
        highlightBreathingFace(breathingSmile1Background);
        breathingSmile1Face.setImageResource(R.drawable.smiley_1_inv_3x);
    }

    public void selectBreathing2() {
        breathingLevel = 2;
        highlightBreathingFace(breathingSmile2Background);
        breathingSmile2Face.setImageResource(R.drawable.smiley_2_inv_3x);
    }

    public void selectBreathing4() {
        breathingLevel = 4;
        highlightBreathingFace(breathingSmile4Background);
        breathingSmile4Face.setImageResource(R.drawable.smiley_4_inv_3x);
    }

    void registerTopBarCallback() {
        // The top bar receives only a weak reference, so it does not keep this fragment reachable;
        // back taps arrive through onBackClicked.
        topBar.setCallback(new WeakReference<>(this));
    }

    public void selectMalaise3() {
        malaiseLevel = 3;
        // Same order as the breathing row: reset and highlight first, then invert the chosen face
        // so the reset does not undo it.
        highlightMalaiseFace(malaiseSmile3Background);
        malaiseSmile3Face.setImageResource(R.drawable.smiley_3_inv_3x);
    }

    public void selectMalaise1() {
        malaiseLevel = 1;
        highlightMalaiseFace(malaiseSmile1Background);
        malaiseSmile1Face.setImageResource(R.drawable.smiley_1_inv_3x);
    }

    public void selectMalaise2() {
        malaiseLevel = 2;
        highlightMalaiseFace(malaiseSmile2Background);
        malaiseSmile2Face.setImageResource(R.drawable.smiley_2_inv_3x);
    }

    public void selectMalaise4() {
        malaiseLevel = 4;
        highlightMalaiseFace(malaiseSmile4Background);
        malaiseSmile4Face.setImageResource(R.drawable.smiley_4_inv_3x);
    }

    public void saveAndContinue() {
        // Cough is not checked because the switch always reports true or false; the other three
        // answers start at -1 and must all have been set.
        if(temperature != -1 && malaiseLevel != -1 && breathingLevel != -1) {
            QuestionForm.Page3 page = new QuestionForm.Page3();
            page.setTemperatura(temperature);
            page.setActualTos(coughSwitch.isChecked());
            page.setActualMalestarGeneral(malaiseLevel);
            page.setActualDificultadRespiratoria(breathingLevel);
            // The page is stored in the form held by the FormSession singleton before navigating,
            // so page 4 opens with page 3 already recorded.
            FormSession.getInstance().getForm().getForm().setPage3(page);
            FragmentNavigator.openQuestionPage4(getActivity());
        } else {
            // Example: temperature chosen and malaise 2, but breathing still -1, so nothing is
            // stored and only this alert appears, with no callback passed for its button.
            DialogUtils.showDialog(getActivity(), TranslationUtils.translate("alerts.mustFillQ1"), TranslationUtils.translate("common.ok"), null);
        }
    }

    void unregisterBus() {
        TranslationUtils.unregister(this);
    }

    /**
     * Resets all four backgrounds and faces of the malaise row, then marks only the passed view as
     * selected; the argument must be one of the row's background views, not a face.
     */
    private void highlightMalaiseFace(ImageView malaiseFaceSelected) {
        malaiseSmile1Background.setImageResource(R.drawable.rounded_face_background_unselected);
        malaiseSmile2Background.setImageResource(R.drawable.rounded_face_background_unselected);
        malaiseSmile3Background.setImageResource(R.drawable.rounded_face_background_unselected);
        malaiseSmile4Background.setImageResource(R.drawable.rounded_face_background_unselected);
        malaiseSmile1Face.setImageResource(R.drawable.smiley_1_3x);
        malaiseSmile2Face.setImageResource(R.drawable.smiley_2_3x);
        malaiseSmile3Face.setImageResource(R.drawable.smiley_3_3x);
        malaiseSmile4Face.setImageResource(R.drawable.smiley_4_3x);
        malaiseFaceSelected.setImageResource(R.drawable.rounded_face_background_selected);
    }

    /**
     * Same reset-then-mark pattern applied to the breathing row only, so choosing a breathing
     * level never changes the malaise row.
     */
    private void highlightBreathingFace(ImageView breathingFaceSelected) {
        breathingSmile1Face.setImageResource(R.drawable.smiley_1_3x);
        breathingSmile2Face.setImageResource(R.drawable.smiley_2_3x);
        breathingSmile3Face.setImageResource(R.drawable.smiley_3_3x);
        breathingSmile4Face.setImageResource(R.drawable.smiley_4_3x);
        breathingSmile1Background.setImageResource(R.drawable.rounded_face_background_unselected);
        breathingSmile2Background.setImageResource(R.drawable.rounded_face_background_unselected);
        breathingSmile3Background.setImageResource(R.drawable.rounded_face_background_unselected);
        breathingSmile4Background.setImageResource(R.drawable.rounded_face_background_unselected);
        breathingFaceSelected.setImageResource(R.drawable.rounded_face_background_selected);
    }

    @Override
    public void onBackClicked(TopBar view) {
        // Returns to the previous screen without storing anything from this page.
        FragmentNavigator.goBack(getActivity());
    }

    // Called after the dependencies have been injected; nothing to do here.
    void onInjected() {}
}
