package app.ui.alternativeid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.location.AppLocationProvider;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppContext_;

/**
 * Binds the alternative id layout into the base class fields and supplies the location provider.
 */
public final class AlternativeHealthIdFragment extends AlternativeHealthIdBaseFragment implements f.a.a.b.a_2, f.a.a.b.b_2 {

    private View rootView;
    private final f.a.a.b.c_2 viewBinder = new f.a.a.b.c_2();

    private void initInjection(Bundle savedInstanceState) {
        // the cast selects the listener registration overload
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        appContext = AppContext_.startAppCenter();
        // The provider is set before any view exists, so it is ready by the time onNextClicked()
        // can run.
        healthIdService = AppLocationProvider.getInstance(e());

        setupViews();
    }

    public static AlternativeHealthIdFragmentFactory newBuilder() {
        return new AlternativeHealthIdFragmentFactory();
    }

    @Override
    public void O() {
        super.O();

        // These are cleared after super.O() has unregistered translations. From then on a(int)
        // returns null.
        rootView = null;
        topBar = null;
        titleView = null;
        documentGroup = null;
        dniButton = null;
        nieButton = null;
        passportButton = null;
        inputLayout = null;
        inputField = null;
        nextButton = null;
    }

    @Override
    public <T extends View> T a(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void c(final Bundle savedInstanceState) {
        // The previous binder is restored after super.c(), so the swap lasts only for this call.
        final f.a.a.b.c_2 originBinder = f.a.a.b.c_2.a(viewBinder);
        initInjection(savedInstanceState);
        super.c(savedInstanceState);
        f.a.a.b.c_2.a(originBinder);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated only when super supplies no view.
            rootView = inflater.inflate(R.layout.screen_alternative_id, container, false);
        }

        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewBinder.a((f.a.a.b.a_2) this);
    }

    @Override
    public void a(final f.a.a.b.a_2 finder) {

        topBar = finder.a(R.id.topBar);
        titleView = finder.a(R.id.tv_title);
        documentGroup = finder.a(R.id.rg_document);
        dniButton = finder.a(R.id.rb_dni);
        nieButton = finder.a(R.id.rb_nie);
        passportButton = finder.a(R.id.rb_passport);
        inputLayout = finder.a(R.id.til_alternative_id);
        inputField = finder.a(R.id.et_input_alternative_id);
        nextButton = finder.a(R.id.tv_button_next);
        // Only the next button is null-checked. setupScreen() dereferences the radio group, input
        // field and text views, so the layout must contain them.
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNextClicked();
                }
            });
        }

        setupScreen();
    }

    // Factory
    public static class AlternativeHealthIdFragmentFactory extends f.a.a.a.b_2<AlternativeHealthIdFragmentFactory, AlternativeHealthIdBaseFragment> {
        public AlternativeHealthIdBaseFragment a() {
            final AlternativeHealthIdFragment fragment = new AlternativeHealthIdFragment();
            // Passes the builder's field a to m() on the new instance.
            fragment.m(a);
            return fragment;
        }
    }
}
