/*
 * Handles the SCAN_RESULT broadcast for the keyboard service. It clears scannerLaunched and stores
 * the barcode in pendingText. When the text is not empty, it posts either the prefix key sequence
 * or the send step after resultDelay.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanResultReceiver extends BroadcastReceiver {
    final BarcodeKeyboardService service;

    ScanResultReceiver(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.scannerLaunched = false;

        service.pendingText = intent.getStringExtra("barcode");

        // ScannerActivity broadcasts an empty barcode when it closes without a decode, and in that
        // case nothing is posted. If the broadcast has no "barcode" extra, pendingText is null and
        // this length() call throws.
        if (service.pendingText.length() > 0)
            service.handler.postDelayed(!service.functionalPrefixes.isEmpty() ? new KeySequenceRunnable(this) : service.sendBarcodeRunnable,
                    service.resultDelay);
    }
}
