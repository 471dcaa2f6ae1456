/*
 * Moves the tutorial pager back one page. updateButtons hides this button on page 0, so it is only
 * pressed on later pages.
 */
package hk.alvanor.barcodecamera;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    PreviousPageClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
    }
}
