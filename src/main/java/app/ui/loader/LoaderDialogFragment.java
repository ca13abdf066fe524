/*
 * A title-less dialog loader whose overlay starts hidden and swallows taps. onCreate sets the
 * style, onViewCreated finds the views, hides the overlay and attaches LoaderClickListener, then
 * onActivityCreated sets the window animations.
 */
package app.ui.loader;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.common.UiUtils;

import cat.gencat.mobi.StopCovid19Cat.R;

public class LoaderDialogFragment extends DialogFragment {

    View loader;
    View loaderLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loader = getView().findViewById(R.id.loader);
        loaderLayout = getView().findViewById(R.id.loaderLayout);

        // The layout may lack this id, so the overlay setup runs only if the view exists.
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.GONE);
            loaderLayout.setOnClickListener(new LoaderClickListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogCustom);
    }

    /**
     * Only hides the keyboard; nothing here changes the overlay's visibility.
     */
    public void showLoader() {
        UiUtils.hideKeyboard(getActivity());
    }

    public boolean isBackDismissEnabled() {
        return false;
    }


}
