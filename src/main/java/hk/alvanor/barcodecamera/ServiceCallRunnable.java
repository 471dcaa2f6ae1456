package hk.alvanor.barcodecamera;

/**
 * Runnable that calls openTutorial() on the service when posted.
 */
class ServiceCallRunnable implements Runnable {
    final BarcodeKeyboardService service;

    ServiceCallRunnable(BarcodeKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.openTutorial();
    }
}
