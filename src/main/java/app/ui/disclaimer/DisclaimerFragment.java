package app.ui.disclaimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

/**
 * Binds the agreement layout's views into the base class fields and wires its three buttons.
 */
public final class DisclaimerFragment extends DisclaimerBaseFragment implements f.a.a.b.a_2, f.a.a.b.b_2 {

    private View rootView;
    private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();

    /**
     * This runs between c() swapping viewBinder in and c() restoring the previous binder.
     */
    private void initInjection(Bundle savedInstanceState) {
        // the cast selects the listener registration overload
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        appContext = AppContext_.startAppCenter();

        setupViews();
    }

    public static DisclaimerFragmentFactory newBuilder() {
        return new DisclaimerFragmentFactory();
    }

    @Override
    public void O() {
        // super.O() unregisters this fragment from translations first, so the view fields are
        // nulled only after that.
        super.O();
        rootView = null;

        topBar = null;
        titleView = null;
        disclosureView = null;
        acceptButton = null;
        declineButton = null;
        legalButton = null;
    }

    @Override
    public <T extends View> T a(int id) {
        // Returns null before the view is created and after O(). This is why the button lookups
        // are null-checked.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void c(final Bundle savedInstanceState) {
        // The binder returned here is restored at the end, so the swap lasts only for this call.
        final f.a.a.b.c_2 originBinder = f.a.a.b.c_2.a(viewBinder);
        initInjection(savedInstanceState);

        super.c(savedInstanceState);

        f.a.a.b.c_2.a(originBinder);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The agreement layout is inflated only when super supplies no view.
            rootView = inflater.inflate(R.layout.screen_agreement, container, false);
        }

        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Runs after view creation, so a(int) can search rootView.
        viewBinder.a((f.a.a.b.a_2) this);
    }

    @Override
    public void a(final f.a.a.b.a_2 finder) {
        topBar = finder.a(R.id.topBar);
        titleView = finder.a(R.id.tv_title);
        disclosureView = finder.a(R.id.tv_disclosure_agreement);
        acceptButton = finder.a(R.id.tv_accept_button);
        declineButton = finder.a(R.id.tv_decline_button);
        legalButton = finder.a(R.id.tv_legal_conditions);

        // Only the buttons are null-checked. setupScreen() below dereferences every view, so the
        // layout must contain all of these ids.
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

        setupScreen();
    }

    // Factory
    public static class DisclaimerFragmentFactory extends f.a.a.a.b_2<DisclaimerFragmentFactory, DisclaimerBaseFragment> {
        public DisclaimerBaseFragment a() {
            // Passes the builder's field a to m() on the new instance. Callers receive it typed as
            // the base class.
            final DisclaimerFragment fragment = new DisclaimerFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
