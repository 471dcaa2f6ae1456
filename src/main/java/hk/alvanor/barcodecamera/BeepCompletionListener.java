/*
 * Releases each beep's MediaPlayer once its sound has finished, so the player created for every
 * scan is freed after playback.
 */
package hk.alvanor.barcodecamera;

import android.media.MediaPlayer;

class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
    final ScannerActivity activity;

    BeepCompletionListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
