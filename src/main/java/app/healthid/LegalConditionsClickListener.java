/*
 * Click handler bound to the legal conditions view; each click opens the translated legal HTML in
 * a web view screen.
 */
package app.healthid;

import android.view.View;

class LegalConditionsClickListener implements View.OnClickListener {

    final HealthIdFragmentGenerated fragment;

    public LegalConditionsClickListener(HealthIdFragmentGenerated fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openLegalConditions();
    }
}
