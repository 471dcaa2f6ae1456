/*
 * Wraps openTutorial() of one BarcodeKeyboardService in a Runnable, so the call can be scheduled
 * instead of made at once.
 */
package hk.alvanor.barcodecamera;

/**
 * Runnable that calls openTutorial() on the service when posted.
 */
class OpenTutorialRunnable implements Runnable {
    final BarcodeKeyboardService service;

    OpenTutorialRunnable(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.openTutorial();
    }
}
