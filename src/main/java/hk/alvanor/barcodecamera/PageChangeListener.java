package hk.alvanor.barcodecamera;

import android.support.v4.view.ViewPager;

/**
 * Refreshes the tutorial buttons whenever a page is reported through onPageSelected(int).
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TutorialActivity activity;

    PageChangeListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateButtons();
    }
}
