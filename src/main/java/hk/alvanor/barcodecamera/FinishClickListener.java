/*
 * Click handler that closes the given WelcomeActivity by calling its finish method each time the
 * attached view is clicked.
 */
package hk.alvanor.barcodecamera;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    FinishClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
