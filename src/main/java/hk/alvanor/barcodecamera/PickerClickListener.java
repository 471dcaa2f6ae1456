/*
 * Click handler that opens the system input method picker so the user can choose a keyboard. It
 * looks up InputMethodManager from the activity's application context on every click.
 */
package hk.alvanor.barcodecamera;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PickerClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    PickerClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }
}
