/*
 * Extends the ZXing capture screen. On each decode it vibrates and beeps according to the
 * preferences, sends the text as a local SCAN_RESULT broadcast, and finishes. If the screen is
 * destroyed without a decode, onDestroy broadcasts an empty barcode instead, so listeners also
 * learn that the scanner closed. The sound and vibration settings are read in onCreate and kept
 * current by this class's own preference listener.
 */
package hk.alvanor.barcodecamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import java.math.BigDecimal;

public class ScannerActivity extends CaptureActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Any value of 0 or below turns vibration off.
     */
    long vibrationMillis;
    boolean soundEnabled;
    Vibrator vibrator;
    SharedPreferences prefs;

    /**
     * Tells onDestroy whether a real result was already broadcast, so it does not follow that
     * result with an empty one.
     */
    boolean scanned = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        soundEnabled = prefs.getBoolean("settings_scanner_sound", false);
        updateVibrationInterval();
    }

    /**
     * A barcode has been decoded: give feedback, broadcast its text and close the scanner.
     *
     * @param rawResult   The decoded result which contains the barcode.
     * @param barcode     The bitmap passed along with the result.
     * @param scaleFactor The scale factor passed along with the result.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        if(vibrationMillis > 0L) {
            vibrator.vibrate(vibrationMillis);
        }

        if(soundEnabled) {
            playBeep();
        }

        // The broadcast goes through LocalBroadcastManager, so it reaches only receivers
        // registered with that manager in this process. SettingActivity, TutorialActivity and
        // WelcomeActivity are among them.
        Intent it = new Intent("hk.alvanor.barcodecamera.SCAN_RESULT");
        it.putExtra("barcode", rawResult.getText());
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);

        scanned = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!scanned) {
            Intent it = new Intent("hk.alvanor.barcodecamera.SCAN_RESULT");
            it.putExtra("barcode", "");

            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
        if(key.equals("settings_scanner_sound")) {
            soundEnabled = prefs.getBoolean("settings_scanner_sound", false);
        }

        if(key.equals("settings_scanner_vibration_interval")) {
            updateVibrationInterval();
        }
    }

    private void playBeep() {
        // Each beep uses a new player, which BeepCompletionListener releases when playback ends.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
        mp.start();

        mp.setOnCompletionListener(new BeepCompletionListener(this));
    }

    private void updateVibrationInterval() {
        // The preference is a string of seconds and defaults to "1", which gives 1000 ms. A
        // non-numeric value throws NumberFormatException.
        float interval = Float.parseFloat(prefs.getString("settings_scanner_vibration_interval", "1"));
        // BigDecimal keeps the float's exact binary value, and longValue truncates it. For
        // example, "0.3" becomes 0.300000011920928955078125 × 1000, which gives 300 ms. "0.5"
        // gives 500 ms, and "0" turns vibration off.
        vibrationMillis = new BigDecimal(interval).multiply(new BigDecimal(1000)).longValue();
    }
}
