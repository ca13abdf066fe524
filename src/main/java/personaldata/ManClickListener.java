/*
 * Click handler for the man area: each tap calls selectMan on the fragment it was built with,
 * marking that gender chosen.
 */
package personaldata;

import android.view.View;

class ManClickListener implements View.OnClickListener {

    final PersonalDataFragment_ personalDataFragment;

    ManClickListener(PersonalDataFragment_ personalDataFragment) {
        this.personalDataFragment = personalDataFragment;
    }

    @Override
    public void onClick(View view){
        personalDataFragment.selectMan();
    }

}
