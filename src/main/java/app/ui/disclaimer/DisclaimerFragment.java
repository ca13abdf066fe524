/*
 * Connects the agreement screen to screen_agreement through the AndroidAnnotations view API.
 * onCreate swaps in viewBinder, registers this fragment and injects the application context.
 * onCreateView inflates the layout and onViewCreated notifies the binder. onViewChanged then looks
 * up the six views, attaches the three click listeners and calls setupScreen. onDestroyView drops
 * the view references, and the nested factory builds instances with the builder's arguments.
 */
package app.ui.disclaimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

public final class DisclaimerFragment extends DisclaimerBaseFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * This runs between onCreate() swapping viewBinder in and onCreate() restoring the previous binder.
     */
    private void initInjection(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        appContext = AppContext_.getApplicationInstance();

        onInjected();
    }

    public static DisclaimerFragmentFactory newBuilder() {
        // Callers set arguments on the returned factory and then call build().
        return new DisclaimerFragmentFactory();
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView() unregisters this fragment from translations first, so the view fields are
        // nulled only after that.
        super.onDestroyView();
        rootView = null;

        topBar = null;
        titleView = null;
        disclosureView = null;
        acceptButton = null;
        declineButton = null;
        legalButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView(). This is why the button lookups
        // are null-checked.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Installs viewBinder as the current notifier so initInjection registers with it. The
        // previous notifier is restored after super.onCreate(), so the swap lasts only for this
        // call.
        final org.androidannotations.api.view.OnViewChangedNotifier originBinder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        initInjection(savedInstanceState);

        super.onCreate(savedInstanceState);

        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(originBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. screen_agreement is inflated only
        // when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_agreement, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after view creation, so internalFindViewById can search rootView.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews finder) {
        // Each lookup can yield null if the layout lacks the id. setupScreen uses topBar and the
        // text views directly, so those ids must exist.
        topBar = finder.internalFindViewById(R.id.topBar);
        titleView = finder.internalFindViewById(R.id.tv_title);
        disclosureView = finder.internalFindViewById(R.id.tv_disclosure_agreement);
        acceptButton = finder.internalFindViewById(R.id.tv_accept_button);
        declineButton = finder.internalFindViewById(R.id.tv_decline_button);
        legalButton = finder.internalFindViewById(R.id.tv_legal_conditions);

        // Each listener is attached only if its view was found. A missing button simply has no
        // action.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAcceptClicked();
                }
            });
        }

        if (declineButton != null) {
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeclineClicked();
                }
            });
        }

        if (legalButton != null) {
            legalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLegalClicked();
                }
            });
        }

        // Called last, after all six fields are assigned and the listeners are attached, because
        // setupScreen and refresh read the fields.
        setupScreen();
    }

    // Factory
    public static class DisclaimerFragmentFactory extends org.androidannotations.api.builder.FragmentBuilder<DisclaimerFragmentFactory, DisclaimerBaseFragment> {
        public DisclaimerBaseFragment build() {
            // Passes the builder's args to setArguments() on the new instance. Callers receive it typed as
            // the base class.
            final DisclaimerFragment fragment = new DisclaimerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
