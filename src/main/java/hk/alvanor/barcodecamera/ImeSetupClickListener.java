/*
 * Handles the setup button. If no input method from this package is enabled, it starts
 * ConfigService and opens the system input-method settings. Otherwise it only shows the "keyboard
 * activated" toast.
 */
package hk.alvanor.barcodecamera;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class ImeSetupClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    ImeSetupClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isImeEnabled()) {
            Intent in = new Intent(activity, ConfigService.class);
            activity.startService(in);

            activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else {
            activity.showActivatedToast();
        }
    }
}
