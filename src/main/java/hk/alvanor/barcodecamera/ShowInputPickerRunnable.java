/*
 * Shows the system input-method picker from the keyboard service. It first sets skipNextRelease
 * and ignoreRelease on the service, then gets InputMethodManager through the application context.
 */
package hk.alvanor.barcodecamera;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowInputPickerRunnable implements Runnable {
    final BarcodeKeyboardService service;

    ShowInputPickerRunnable(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.skipNextRelease = true;
        service.ignoreRelease = true;

        InputMethodManager imm = (InputMethodManager) service.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showInputMethodPicker();
    }
}
