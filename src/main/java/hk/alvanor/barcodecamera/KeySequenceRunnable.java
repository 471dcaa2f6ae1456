/*
 * Runs on the service handler, posted by ScanResultReceiver when functional prefixes exist. It
 * types each prefix key in turn and then posts the barcode send step.
 */
package hk.alvanor.barcodecamera;

import hk.alvanor.barcodecamera.keypair.KeyPair;

/**
 * Sends the configured functional prefix keys, then schedules sendBarcodeRunnable.
 */
class KeySequenceRunnable implements Runnable {
    final ScanResultReceiver receiver;

    KeySequenceRunnable(ScanResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        for (KeyPair pair : receiver.service.functionalPrefixes) {
            try {
                receiver.service.sendKeyCode(pair.keyCode);
                // The sleep blocks the handler thread for each pair's delay. An interrupt cuts
                // that wait short and the loop moves on to the next key.
                Thread.sleep(pair.delay);
            } catch (InterruptedException e) {
            }
        }

        // Posting the send step, rather than running it here, adds a further resultDelay gap
        // between the last prefix key and the barcode text.
        receiver.service.handler.postDelayed(receiver.service.sendBarcodeRunnable, receiver.service.resultDelay);
    }
}
