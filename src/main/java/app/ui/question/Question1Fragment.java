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

/**
 * Concrete first question screen. It inflates screen_page_1, binds the switches and wires the next
 * button.
 */
public final class Question1Fragment
    extends Question1Base
    implements f.a.a.b.a_2, f.a.a.b.b_2
{

    private View rootView;
    private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();


    private void setup(Bundle savedInstanceState) {
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        appContext = AppContext_.startAppCenter();
        // presenter is used by injectViews and unregisterEvents, so it must be set before init
        // runs.
        presenter = SingletonMediator.getInstance(e());
        onInit();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void O() {
        // super.O() runs first so listeners are removed while presenter and views are still set.
        // presenter itself is kept.
        super.O();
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
    public<T extends View> T a(int resId) {
        // Returns null once the root view is gone, so every lookup result may be null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(resId));
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // The value returned for viewBinder is passed back after super.c, so the swap spans only
        // setup and super.c.
        f.a.a.b.c_2 temp = f.a.a.b.c_2.a(viewBinder);
        setup(savedInstanceState);
        super.c(savedInstanceState);
        f.a.a.b.c_2.a(temp);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        // The screen layout is inflated only when the superclass supplied no view.
        if (rootView == null) {
            rootView = inflater.inflate(cat.gencat.mobi.StopCovid19Cat.R.layout.screen_page_1, container, false);
        }
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewBinder.a((f.a.a.b.a_2) this);
    }

    @Override
    public void a(f.a.a.b.a_2 finder) {
        topBar = ((TopBar) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.topBar));
        questionText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_question));
        feverText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_fever));
        feverSwitch = ((Switch) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_fever));
        coughText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_cough));
        coughSwitch = ((Switch) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_cough));
        breathingText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_breathing));
        breathingSwitch = ((Switch) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_breathing));
        malaiseText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_symptom_malaise));
        malaiseSwitch = ((Switch) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.sw_symptom_malaise));
        nextButton = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_button_next));
        progressBar = ((ProgressBar) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.indeterminateBar));
        View view_tv_button_next = nextButton;
        // The tap handler is attached only if the next button was found.
        if (view_tv_button_next!= null) {
            view_tv_button_next.setOnClickListener(new NextClickListener(this));
        }
        // Called last, because init's refresh and registerCallback use the fields assigned above.
        init();
    }

    public static class Builder
        extends f.a.a.a.b_2<Builder, Question1Base>
    {


        public Question1Base a() {
            Question1Fragment fragment_ = new Question1Fragment();
            fragment_.m(a);
            return fragment_;
        }

    }

}
