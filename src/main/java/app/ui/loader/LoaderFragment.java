/*
 * A plain-fragment loader whose overlay starts hidden and consumes taps through
 * LoaderLayoutClickListener. showLoader only hides the keyboard, and isBackBlocked reports false.
 */
package app.ui.loader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.UiUtils;

import cat.gencat.mobi.StopCovid19Cat.R;

public class LoaderFragment extends Fragment {

    ImageView loaderImage;
    TextView loaderInfoText;
    View loaderLayout;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaderImage = getView().findViewById(R.id.loader);
        loaderLayout = getView().findViewById(R.id.loaderLayout);
        loaderInfoText = getView().findViewById(R.id.loader_info_text);

        // The guard skips the setup when the inflated layout has no loaderLayout view.
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.GONE);
            // A click listener on the overlay makes it take taps instead of passing them to views
            // beneath.
            loaderLayout.setOnClickListener(new LoaderLayoutClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showLoader() {
        UiUtils.hideKeyboard(getActivity());
    }

    public boolean isBackBlocked() {
        return false;
    }
}
