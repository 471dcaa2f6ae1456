/*
 * Refreshes the timestamp preview, then reposts itself on the fragment's handler, keeping a
 * one-second loop going until its callbacks are removed.
 */
package hk.alvanor.barcodecamera.settings;

class PreviewUpdater implements Runnable {
    final TimestampSettingsFragment fragment;

    PreviewUpdater(TimestampSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updatePreview();

        // Run again every second
        fragment.handler.postDelayed(this, 1000);
    }
}
