/*
 * Concrete subclass that callers get through Builder; it supplies the layout, binds the views and
 * wires the clicks. onCreate installs this instance's notifier while dependencies are injected, so
 * the listener registration lands in it. onViewCreated later fires that notifier, which runs
 * onViewChanged to look up each view, attach the three click listeners and call setupView.
 * onDestroyView drops every view reference.
 */
package personaldata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PersonalDataFragment_ extends PersonalDataFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    /**
     * Per-instance notifier that receives this fragment's registration during onCreate and is
     * fired from onViewCreated.
     */
    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();


    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        appComponent = AppContext_.getApplicationInstance();
        onInject();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onDestroyView() {
        // super runs first so unregisterEvents runs before the fields are cleared. The references
        // are then dropped so the destroyed hierarchy is not kept alive.
        super.onDestroyView();
        rootView = null;
        topBar = null;
        titleText = null;
        ageLabel = null;
        genreLabel = null;
        ageInputLayout = null;
        ageInput = null;
        manImage = null;
        womanImage = null;
        manText = null;
        womanText = null;
        nextButton = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView clears rootView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The static notifier is swapped for this instance's one during injection and restored
        // afterwards, so the registration in injectDependencies goes to registry and not to
        // whichever notifier was current.
        OnViewChangedNotifier previousRegistry = OnViewChangedNotifier.replaceNotifier(registry);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousRegistry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A view returned by the parent class takes priority; screen_personal_data is inflated
        // only when the parent returns null, and it is not attached to the container.
        rootView = super.onCreateView(inflater, container, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_personal_data, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super, once the view exists; this runs onViewChanged on this fragment.
        registry.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
        titleText = (TextView) finder.internalFindViewById(R.id.tv_title);
        ageLabel = (TextView) finder.internalFindViewById(R.id.tv_age);
        genreLabel = (TextView) finder.internalFindViewById(R.id.tv_genre);
        ageInputLayout = (TextInputLayout) finder.internalFindViewById(R.id.til_age_id);
        ageInput = (TextInputEditText) finder.internalFindViewById(R.id.et_input_age_id);
        manImage = (ImageView) finder.internalFindViewById(R.id.iv_man_background);
        womanImage = (ImageView) finder.internalFindViewById(R.id.iv_woman_background);
        manText = (TextView) finder.internalFindViewById(R.id.tv_man_text);
        womanText = (TextView) finder.internalFindViewById(R.id.tv_woman_text);
        nextButton = (TextView) finder.internalFindViewById(R.id.tv_button_next);
        View manZone = finder.internalFindViewById(R.id.man_zone);
        View womanZone = finder.internalFindViewById(R.id.woman_zone);
        // Each listener is attached only when its view exists in the layout, so a missing id
        // leaves that control without a handler instead of throwing.
        if (nextButton != null) {
            nextButton.setOnClickListener(new NextClickListener(this));
        }
        if (manZone != null) {
            manZone.setOnClickListener(new ManClickListener(this));
        }
        if (womanZone != null) {
            womanZone.setOnClickListener(new WomanClickListener(this));
        }
        // Last step, because setupView needs every field above bound: refresh and the prefill
        // write to them.
        setupView();
    }

    public static class Builder extends FragmentBuilder<Builder,PersonalDataFragment> {

        public PersonalDataFragment build() {
            // Returns the subclass typed as the base, so callers get the view wiring, and the
            // builder's arguments are passed on.
            PersonalDataFragment_ builtFragment = new PersonalDataFragment_();
            builtFragment.setArguments(this.args);
            return builtFragment;
        }
    }
}
