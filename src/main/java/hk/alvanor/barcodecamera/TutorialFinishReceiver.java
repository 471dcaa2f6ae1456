/*
 * Finishes the tutorial on any SCAN_RESULT broadcast, including the empty result sent when the
 * scanner closes without decoding.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TutorialFinishReceiver extends BroadcastReceiver {
    final TutorialActivity activity;

    TutorialFinishReceiver(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
