/*
 * Finishes the WelcomeActivity passed in at construction on each broadcast. It reads the static
 * isOwnApp() afresh every time, so the screen survives a result only while that returns true.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the welcome screen on a scan result unless BarcodeKeyboardService.isOwnApp() returns
 * true.
 */
class WelcomeFinishReceiver extends BroadcastReceiver {
    final WelcomeActivity activity;

    WelcomeFinishReceiver(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BarcodeKeyboardService.isOwnApp())
            activity.finish();
    }
}
