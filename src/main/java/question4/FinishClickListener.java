/*
 * Click handler for the finish button that forwards every tap to submitAnswer on the page-4
 * fragment it holds.
 */
package question4;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final Question4Fragment_ question4Fragment;

    FinishClickListener(Question4Fragment_ question4Fragment) {
        this.question4Fragment = question4Fragment;
    }

    @Override
    public void onClick(View view){
        question4Fragment.submitAnswer();
    }
}
