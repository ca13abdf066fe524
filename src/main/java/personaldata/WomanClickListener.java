/*
 * Click handler for the woman area: each tap calls selectWoman on the fragment it was built with,
 * marking that gender chosen.
 */
package personaldata;

import android.view.View;

class WomanClickListener implements View.OnClickListener {

    final PersonalDataFragment_ personalDataFragment;

    WomanClickListener(PersonalDataFragment_ personalDataFragment) {
        this.personalDataFragment = personalDataFragment;
    }

    @Override
    public void onClick(View view){
        personalDataFragment.selectWoman();
    }
}
