package hk.alvanor.barcodecamera;

import android.support.v4.view.ViewPager;

/**
 * Refreshes the tutorial buttons whenever a page is reported through a(int).
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TutorialActivity activity;

    PageChangeListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        activity.updateButtons();
    }
}
