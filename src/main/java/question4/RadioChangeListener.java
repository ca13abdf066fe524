package question4;

import android.widget.RadioGroup;

import cat.gencat.mobi.StopCovid19Cat.R;

/**
 * Records the page-4 answer on the fragment. Any checked change marks the question answered; only
 * the yes button sets canDoBasicActivities true, and every other id counts as no.
 */
class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {

    final Question4Fragment question4Fragment;

    RadioChangeListener(Question4Fragment question4Fragment) {
        this.question4Fragment = question4Fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_response_yes:
                question4Fragment.canDoBasicActivities = true;
                question4Fragment.hasAnswered = true;
                break;

            case R.id.rb_response_no:
                question4Fragment.canDoBasicActivities = false;
                question4Fragment.hasAnswered = true;
                break;

            default:
                question4Fragment.canDoBasicActivities = false;
                question4Fragment.hasAnswered = true;
                break;
        }

    }
}
