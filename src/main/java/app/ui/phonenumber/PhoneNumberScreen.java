/*
 * Binds the phone number fragment to its layout and wires the Next button. onCreate installs its
 * own view-change notifier so the listener registered during injection lands in it. After
 * onViewCreated, that notifier calls onViewChanged, which looks up the views, attaches the click
 * handler and starts setupScreen. onDestroyView drops every view reference.
 */
package app.ui.phonenumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;
import cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar.TopBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneNumberScreen extends PhoneNumberFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appContext = AppContext_.getInstance();
        onInjected();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // super.onDestroyView runs first, so translation unregistering happens before the views
        // are cleared.
        rootView = null;
        topBar = null;
        titleView = null;
        informationView = null;
        phoneLayout = null;
        phoneInput = null;
        nextButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int viewID) {
        // Returns null before onCreateView and after onDestroyView, since rootView is only set in
        // between.
        return rootView == null ? null : rootView.findViewById(viewID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes registerOnViewChangedListener target this instance's
        // registry; the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(registry);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated only when the superclass supplies no view of its own.
            rootView = inflater.inflate(R.layout.screen_phone_number, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, so view lookup happens only after the view
        // exists.
        registry.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topBar = (TopBar) finder.internalFindViewById(R.id.topBar);
        titleView = (TextView) finder.internalFindViewById(R.id.tv_title);
        informationView = (TextView) finder.internalFindViewById(R.id.tv_information);
        phoneLayout = (TextInputLayout) finder.internalFindViewById(R.id.til_phone_number_id);
        phoneInput = (TextInputEditText) finder.internalFindViewById(R.id.et_input_phone_number_id);
        nextButton = (TextView) finder.internalFindViewById(R.id.tv_button_next);
        // The listener is attached only when the button is found, but setupScreen runs either way
        // and needs the other views present.
        if (nextButton != null) {
            nextButton.setOnClickListener(new NextClickListener(this));
        }
        setupScreen();
    }

    public static class Builder extends FragmentBuilder<Builder, PhoneNumberFragment> {

        @Override
        public PhoneNumberFragment build() {
            // Builds this subclass so the lifecycle binding above runs, while callers see the base
            // fragment type.
            PhoneNumberScreen screen = new PhoneNumberScreen();
            screen.setArguments(args);
            return screen;
        }
    }
}
