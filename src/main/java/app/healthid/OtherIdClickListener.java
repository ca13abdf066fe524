/*
 * Click handler bound to the alternative id view; each click navigates to the screen for another
 * kind of id.
 */
package app.healthid;

import android.view.View;

class OtherIdClickListener implements View.OnClickListener {

    final HealthIdFragmentGenerated fragment;

    public OtherIdClickListener(HealthIdFragmentGenerated fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openOtherIdScreen();
    }
}
