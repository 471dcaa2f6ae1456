/*
 * Opens SettingActivity from the keyboard service after setting skipNextRelease on the service.
 * FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context.
 */
package hk.alvanor.barcodecamera;

import android.content.Intent;

class OpenSettingsRunnable implements Runnable {
    final BarcodeKeyboardService service;

    OpenSettingsRunnable(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.skipNextRelease = true;

        Intent in = new Intent(service, SettingActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        service.startActivity(in);
    }
}
