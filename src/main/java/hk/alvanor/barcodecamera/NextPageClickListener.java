package hk.alvanor.barcodecamera;

import android.view.View;

/**
 * On the last page this closes the tutorial instead of moving on.
 */
class NextPageClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    NextPageClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pager.getCurrentItem() == activity.adapter.getCount() - 1)
            activity.finish();
        else
            activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
    }
}
