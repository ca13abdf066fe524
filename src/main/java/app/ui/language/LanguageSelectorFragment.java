package app.ui.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

/**
 * Concrete language picker. It inflates screen_language_selector, binds the text views and wires
 * each language label to its select method.
 */
public final class LanguageSelectorFragment
    extends LanguageSelectorBase
    implements f.a.a.b.a_2, f.a.a.b.b_2
{

    private View rootView;
    private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();


    private void setup(Bundle savedInstanceState) {
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        appContext = AppContext_.startAppCenter();
        onInit();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void O() {
        // super.O() runs first, so the TranslationUtils unregistration happens while the fields
        // are still set. Every bound view is then dropped.
        super.O();
        rootView = null;
        topBar = null;
        descriptionText = null;
        titleText = null;
        catalanText = null;
        spanishText = null;
        englishText = null;
        frenchText = null;
        chineseText = null;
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
            rootView = inflater.inflate(cat.gencat.mobi.StopCovid19Cat.R.layout.screen_language_selector, container, false);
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
        descriptionText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_big_text));
        titleText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_select_language_text));
        catalanText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_catalan));
        spanishText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_spanish));
        englishText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_english));
        frenchText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_french));
        chineseText = ((TextView) finder.a(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_chinese));
        // A listener is attached only when its label was found. A missing label is skipped rather
        // than failing.
        View view_tv_language_catalan = catalanText;
        if (view_tv_language_catalan != null) {
            view_tv_language_catalan.setOnClickListener(new CatalanClickListener(this));
        }
        View view_tv_language_spanish = spanishText;
        if (view_tv_language_spanish != null) {
            view_tv_language_spanish.setOnClickListener(new SpanishClickListener(this));
        }
        View view_tv_language_english = englishText;
        if (view_tv_language_english != null) {
            view_tv_language_english.setOnClickListener(new EnglishClickListener(this));
        }
        View view_tv_language_french = frenchText;
        if (view_tv_language_french != null) {
            view_tv_language_french.setOnClickListener(new FrenchClickListener(this));
        }
        View view_tv_language_chinese = chineseText;
        if (view_tv_language_chinese != null) {
            view_tv_language_chinese.setOnClickListener(new ChineseClickListener(this));
        }
        // Called last, because refresh and registerCallback use the fields assigned above.
        init();
    }

    public static class Builder
        extends f.a.a.a.b_2<Builder, LanguageSelectorBase>
    {


        public LanguageSelectorBase a() {
            LanguageSelectorFragment fragment_ = new LanguageSelectorFragment();
            fragment_.m(a);
            return fragment_;
        }

    }

}
