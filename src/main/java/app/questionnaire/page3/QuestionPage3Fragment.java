/*
 * Concrete page 3 screen that connects the layout to QuestionPage3Base through the
 * AndroidAnnotations view-change notifier. onCreate registers the fragment on its own notifier and
 * sets the application context; onCreateView inflates the screen layout; onViewCreated fires the
 * notifier so onViewChanged looks up every view by id, attaches the click listeners and finally
 * calls onPostInit. onDestroyView drops every view reference, so later lookups return null and the
 * destroyed hierarchy is no longer held. The nested Builder creates instances carrying an argument
 * bundle.
 */
package app.questionnaire.page3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

public final class QuestionPage3Fragment extends QuestionPage3Base implements HasViews, OnViewChangedListener {
    /**
     * Root returned by onCreateView and searched by internalFindViewById; null before the view is
     * created and after onDestroyView.
     */
    private View contentView;
    /**
     * This fragment's own notifier: init registers the fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void init(Bundle savedInstanceState) {
        // The static call registers on whichever notifier is current, which is why onCreate swaps
        // in this fragment's notifier around init.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application context is set before onInjected runs.
        mainContext = AppContext_.getInstance();
        onInjected();
    }

    public static QuestionPage3Fragment.Builder builder() {
        return new QuestionPage3Fragment.Builder();
    }

    @Override
    public void onDestroyView() {
        // Base cleanup runs first; then every view reference is cleared, so the fragment keeps
        // nothing from the destroyed hierarchy and any later lookup yields null.
        super.onDestroyView();
        contentView = null;
        topBar = null;
        questionTitle = null;
        feverSymptomText = null;
        temperatureGroup = null;
        temperature36Button = null;
        temperature37Button = null;
        temperature37AndHalfButton = null;
        temperature38Button = null;
        temperature38AndHalfButton = null;
        temperature39Button = null;
        temperature39AndGreaterButton = null;
        coughText = null;
        coughSwitch = null;
        malaiseSectionText = null;
        malaiseSmile1Background = null;
        malaiseSmile1Face = null;
        malaiseSmile1Text = null;
        malaiseSmile2Background = null;
        malaiseSmile2Face = null;
        malaiseSmile2Text = null;
        malaiseSmile3Background = null;
        malaiseSmile3Face = null;
        malaiseSmile3Text = null;
        malaiseSmile4Background = null;
        malaiseSmile4Face = null;
        malaiseSmile4Text = null;
        breathingSectionText = null;
        breathingSmile1Background = null;
        breathingSmile1Face = null;
        breathingSmile1Text = null;
        breathingSmile2Background = null;
        breathingSmile2Face = null;
        breathingSmile2Text = null;
        breathingSmile3Background = null;
        breathingSmile3Face = null;
        breathingSmile3Text = null;
        breathingSmile4Background = null;
        breathingSmile4Face = null;
        breathingSmile4Text = null;
        nextButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Reads the field once into a local; before onCreateView or after onDestroyView this
        // returns null instead of throwing.
        View view = contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this fragment's notifier while initialising, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // init runs while the swap is in place, which is what puts this fragment on its own
        // notifier.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other objects off this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent class takes precedence; only a null result leads to
        // inflating screen_page_3.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.screen_page_3, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so the view is in place; this triggers onViewChanged and, through it,
        // onPostInit.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id absent from the layout; the listener setup below checks
        // for null, but onPostInit uses the views directly, so the layout must supply every id
        // that refresh uses.
        topBar = (TopBar) hasViews.internalFindViewById(R.id.topBar);
        questionTitle = (TextView) hasViews.internalFindViewById(R.id.tv_question);
        feverSymptomText = (TextView) hasViews.internalFindViewById(R.id.tv_symptom_fever);
        temperatureGroup = (RadioGroup) hasViews.internalFindViewById(R.id.rg_temperature);
        temperature36Button = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_36);
        temperature37Button = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_37);
        temperature37AndHalfButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_37_5);
        temperature38Button = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_38);
        temperature38AndHalfButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_38_5);
        temperature39Button = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_39);
        temperature39AndGreaterButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_temperature_39_5);
        coughText = (TextView) hasViews.internalFindViewById(R.id.tv_symptom_cough);
        coughSwitch = (Switch) hasViews.internalFindViewById(R.id.sw_symptom_cough);
        malaiseSectionText = (TextView) hasViews.internalFindViewById(R.id.tv_malaise_section_text);
        malaiseSmile1Background = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_1_background);
        malaiseSmile1Face = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_1);
        malaiseSmile1Text = (TextView) hasViews.internalFindViewById(R.id.tv_malaise_smile_1_text);
        malaiseSmile2Background = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_2_background);
        malaiseSmile2Face = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_2);
        malaiseSmile2Text = (TextView) hasViews.internalFindViewById(R.id.tv_malaise_smile_2_text);
        malaiseSmile3Background = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_3_background);
        malaiseSmile3Face = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_3);
        malaiseSmile3Text = (TextView) hasViews.internalFindViewById(R.id.tv_malaise_smile_3_text);
        malaiseSmile4Background = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_4_background);
        malaiseSmile4Face = (ImageView) hasViews.internalFindViewById(R.id.iv_malaise_smile_4);
        malaiseSmile4Text = (TextView) hasViews.internalFindViewById(R.id.tv_malaise_smile_4_text);
        breathingSectionText = (TextView) hasViews.internalFindViewById(R.id.tv_breathing_section_text);
        breathingSmile1Background = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_1_background);
        breathingSmile1Face = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_1);
        breathingSmile1Text = (TextView) hasViews.internalFindViewById(R.id.tv_breathing_smile_1_text);
        breathingSmile2Background = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_2_background);
        breathingSmile2Face = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_2);
        breathingSmile2Text = (TextView) hasViews.internalFindViewById(R.id.tv_breathing_smile_2_text);
        breathingSmile3Background = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_3_background);
        breathingSmile3Face = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_3);
        breathingSmile3Text = (TextView) hasViews.internalFindViewById(R.id.tv_breathing_smile_3_text);
        breathingSmile4Background = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_4_background);
        breathingSmile4Face = (ImageView) hasViews.internalFindViewById(R.id.iv_breathing_smile_4);
        breathingSmile4Text = (TextView) hasViews.internalFindViewById(R.id.tv_breathing_smile_4_text);
        nextButton = (TextView) hasViews.internalFindViewById(R.id.tv_button_next);
        // Listeners are attached to the face images, not their backgrounds, so a tap must land on
        // a face to select a rating; each listener holds this fragment to call back.
        TextView next = nextButton;
        if (next != null) {
            next.setOnClickListener(new NextClickListener(this));
        }
        // Example: a tap on iv_malaise_smile_2 reaches Malaise2ClickListener, which calls
        // selectMalaise2 and sets malaiseLevel to 2.
        ImageView malaise1 = malaiseSmile1Face;
        if (malaise1 != null) {
            malaise1.setOnClickListener(new Malaise1ClickListener(this));
        }
        ImageView malaise2 = malaiseSmile2Face;
        if (malaise2 != null) {
            malaise2.setOnClickListener(new Malaise2ClickListener(this));
        }
        ImageView malaise3 = malaiseSmile3Face;
        if (malaise3 != null) {
            malaise3.setOnClickListener(new Malaise3ClickListener(this));
        }
        ImageView malaise4 = malaiseSmile4Face;
        if (malaise4 != null) {
            malaise4.setOnClickListener(new Malaise4ClickListener(this));
        }
        ImageView breathing1 = breathingSmile1Face;
        if (breathing1 != null) {
            breathing1.setOnClickListener(new Breathing1ClickListener(this));
        }
        ImageView breathing2 = breathingSmile2Face;
        if (breathing2 != null) {
            breathing2.setOnClickListener(new Breathing2ClickListener(this));
        }
        ImageView breathing3 = breathingSmile3Face;
        if (breathing3 != null) {
            breathing3.setOnClickListener(new Breathing3ClickListener(this));
        }
        ImageView breathing4 = breathingSmile4Face;
        if (breathing4 != null) {
            breathing4.setOnClickListener(new Breathing4ClickListener(this));
        }
        // Runs last because refresh and the temperature listener binding inside onPostInit need
        // every view field assigned above.
        onPostInit();
    }

    public static class Builder extends FragmentBuilder<QuestionPage3Fragment.Builder, QuestionPage3Base> {
        @Override
        public QuestionPage3Base build() {
            // args is the bundle gathered through the FragmentBuilder methods; attaching it here
            // makes it available through getArguments, and the instance is returned as the base
            // type named in the generic parameter.
            QuestionPage3Fragment fragment = new QuestionPage3Fragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
