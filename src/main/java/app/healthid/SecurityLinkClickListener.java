/*
 * Click handler bound to the security link view; each click opens the translated security URL in a
 * web view screen.
 */
package app.healthid;

import android.view.View;

class SecurityLinkClickListener implements View.OnClickListener {

    final HealthIdFragmentGenerated fragment;

    public SecurityLinkClickListener(HealthIdFragmentGenerated fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openSecurityLink();
    }
}
