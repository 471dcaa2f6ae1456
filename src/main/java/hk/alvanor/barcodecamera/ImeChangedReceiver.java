/*
 * Keeps the WelcomeActivity passed in at construction and, on each broadcast, refreshes its steps
 * before asking whether the keyboard is now the default.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the setup steps when the system's input method changes, and confirms with a toast once
 * this keyboard is the default.
 */
class ImeChangedReceiver extends BroadcastReceiver {
    final WelcomeActivity activity;

    ImeChangedReceiver(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateSteps();

        // Checked after updateSteps(). The toast shows on every such broadcast while the keyboard
        // stays default, not only on the one that made it default.
        if (activity.isImeDefault())
            activity.showSelectedToast();
    }
}
