/*
 * Binds the language picker base to the screen_language_selector layout using AndroidAnnotations
 * view helpers. onCreate makes viewBinder the current notifier while setup registers this fragment
 * as its listener. onCreateView inflates the layout, and onViewCreated notifies viewBinder so that
 * onViewChanged looks up every view, attaches one listener per language and calls the base init.
 * onDestroyView clears all view references, so the fields stay null between view lifecycles.
 * Builder creates an instance and sets its arguments.
 */
package app.ui.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

public final class LanguageSelectorFragment
    extends LanguageSelectorBase
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private View rootView;
    /**
     * Collects the listener registered during setup. Calling notifyViewChanged on it later runs
     * onViewChanged with this fragment as the finder.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();


    /**
     * Runs while viewBinder is the current notifier, so registerOnViewChangedListener adds this
     * fragment to viewBinder and not to any other notifier.
     */
    private void setup(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        appContext = AppContext_.getApplicationInstance();
        onInit();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView() runs first, so the TranslationUtils unregistration happens while the fields
        // are still set. Every bound view is then dropped.
        super.onDestroyView();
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
    public<T extends View> T internalFindViewById(int resId) {
        // No view exists before onCreateView or after onDestroyView, so lookups return null then.
        if (rootView == null) {
            return null;
        }
        // The generic cast is unchecked. A view of the wrong type only fails at the caller's
        // explicit cast, for example (TextView).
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
        // Uses the base's view if it supplies one; otherwise it inflates screen_language_selector
        // without attaching it to container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(cat.gencat.mobi.StopCovid19Cat.R.layout.screen_language_selector, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated, so the base's onViewCreated runs before any
        // view field is set.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // A lookup gives null when the id is absent from the layout. The checks below guard only
        // the listener setup.
        topBar = ((TopBar) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.topBar));
        descriptionText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_big_text));
        titleText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_select_language_text));
        catalanText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_catalan));
        spanishText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_spanish));
        englishText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_english));
        frenchText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_french));
        chineseText = ((TextView) finder.internalFindViewById(cat.gencat.mobi.StopCovid19Cat.R.id.tv_language_chinese));
        // Each listener holds this fragment and calls the matching select method, for example a
        // tap on tv_language_french calls selectFrench.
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
        // Runs last, after every field is assigned, because registerCallback and refresh read
        // them.
        init();
    }

    public static class Builder
        extends org.androidannotations.api.builder.FragmentBuilder<Builder, LanguageSelectorBase>
    {


        /**
         * Returns the concrete fragment typed as the base class, with args being the bundle
         * collected by the FragmentBuilder superclass.
         */
        public LanguageSelectorBase build() {
            LanguageSelectorFragment fragment_ = new LanguageSelectorFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
