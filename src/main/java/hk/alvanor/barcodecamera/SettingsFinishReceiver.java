/*
 * Finishes the settings screen on any SCAN_RESULT broadcast, whatever barcode it carries,
 * including the empty result.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SettingsFinishReceiver extends BroadcastReceiver {
    final SettingActivity activity;

    SettingsFinishReceiver(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
