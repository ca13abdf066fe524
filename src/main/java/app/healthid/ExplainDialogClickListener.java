/*
 * Handles the location explanation dialog from HealthIdFragment: any button press, whatever which
 * holds, starts the location permission request.
 */
package app.healthid;

import android.content.DialogInterface;

class ExplainDialogClickListener implements DialogInterface.OnClickListener {

    final HealthIdFragment fragment;

    public ExplainDialogClickListener(HealthIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestLocationPermission();
    }

}
