/*
 * Click handler for the go-to-test view; it forwards every click to the fragment's id validation
 * and check.
 */
package app.healthid;

import android.view.View;

class GoTestClickListener implements View.OnClickListener {

    final HealthIdFragmentGenerated fragment;

    public GoTestClickListener(HealthIdFragmentGenerated fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onGoClicked();
    }
}
