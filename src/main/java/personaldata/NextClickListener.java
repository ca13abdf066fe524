/*
 * Click handler for the next button that forwards every tap to the fragment's submitForm.
 */
package personaldata;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final PersonalDataFragment_ presenter;

    NextClickListener(PersonalDataFragment_ presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view){
        presenter.submitForm();
    }
}
