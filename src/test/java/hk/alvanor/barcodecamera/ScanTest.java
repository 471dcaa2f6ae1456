/*
 * Covers the path from the scan key to typed text. The keyboard starts ScannerActivity, and a
 * drawn barcode frame is fed to onFrame. The scanner gives sound and vibration feedback and
 * broadcasts SCAN_RESULT locally. The keyboard then types the code, shaped by the prefix, suffix,
 * removal, case, timestamp and delimiter settings. Robolectric only queues started activities, so
 * tests build them from the queued intent, and they advance the main looper by seconds before
 * reading the field. Further tests cover continuous scanning, the once-only launch guard and which
 * screens close on a result.
 */
package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final int MULTI_LINE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    private final KeyboardHost host = new KeyboardHost();

    /** The scan key's press starts the scanner screen as the system would from its intent. */
    private ActivityController<ScannerActivity> openScanner() {
        // The intent taken from the queue carries whatever extras the keyboard put on it, such as
        // the rotation.
        host.tap(301);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup();
    }

    /** A camera frame that shows a Code 128 barcode of the text. */
    private static Bitmap frame(String text) throws WriterException {
        // The writer fills a 400 by 100 matrix; each set bit becomes a black pixel and each clear
        // bit a white one.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 100);
        Bitmap frame = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 100; y++)
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return frame;
    }

    /** Scans the text and lets the keyboard type it. */
    private String scan(String text) throws WriterException {
        // The assert requires onFrame to report that it decoded this frame.
        assertTrue(openScanner().get().onFrame(frame(text)));
        // Four one-second steps of the looper's clock let the delayed result handling and typing
        // run before the field is read.
        for (int i = 0; i < 4; i++)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host.text();
    }

    /** The barcodes of the SCAN_RESULT broadcasts that follow. */
    private List<String> listenForResults() {
        // Registers with the app's LocalBroadcastManager, which delivers on the main looper, so
        // the list fills only when the looper runs.
        List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("barcode"));
            }
        }, new IntentFilter("hk.alvanor.barcodecamera.SCAN_RESULT"));
        return results;
    }

    @Test
    public void scanKeyOpensTheScannerWithTheDisplayRotationOnceUntilAResultComes() {
        // Mode 3 lets both volume keys open the scanner, so the refused volume-up below comes from
        // the once-only guard, not from the setting.
        host.start(MULTI_LINE, 0).prefs.edit().putString("settings_trigger_keys", "3").commit();
        host.tap(301);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        int rotation = ((WindowManager) host.activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // The extra must equal the display rotation at the time of the press; -1 would mean the
        // extra is missing.
        assertEquals(rotation, intent.getIntExtra("rotation", -1));
        // While the scanner is open, volume up is not consumed and starts nothing.
        assertFalse(host.hardKey(KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(host.nextStarted());

        // Closing the scanner without a code sends an empty result. Once the looper delivers it,
        // volume down opens the scanner again and no text has been typed.
        Robolectric.buildActivity(ScannerActivity.class, intent).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(host.hardKey(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(".ScannerActivity", host.nextStarted());
        assertEquals("", host.text());
    }

    @Test
    public void scannerGivesFeedbackReportsTheCodeAndCloses() throws WriterException {
        List<MediaPlayer> players = new ArrayList<>();
        // Each media player reports a 150 ms length and is recorded on creation, so the test can
        // check that exactly one sound played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // An interval of 1.5 seconds shows up as 1500 ms in the vibrator's record.
        host.prefs.edit().putBoolean("settings_scanner_sound", true)
                .putString("settings_scanner_vibration_interval", "1.5").commit();
        List<String> results = listenForResults();
        host.start(MULTI_LINE, 0);

        ActivityController<ScannerActivity> scanner = openScanner();
        // A blank frame holds no barcode, so onFrame returns false and the scanner keeps running.
        assertFalse(scanner.get().onFrame(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        // The decoded frame makes the scanner finish at once, and its feedback has already started
        // before the activity is destroyed.
        assertTrue(scanner.get().onFrame(frame("4006381333931")));
        assertTrue(scanner.get().isFinishing());
        assertEquals(1500, shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The result is seen only after destroy and one looper pass, and the text only after a
        // further second.
        scanner.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("4006381333931"), results);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("4006381333931", host.text());
    }

    @Test
    public void scannerClosedWithoutACodeReportsAnEmptyResult() {
        List<String> results = listenForResults();
        host.start(MULTI_LINE, 0);
        // An interval of 0 means no vibration, which is checked below as 0 ms.
        host.prefs.edit().putString("settings_scanner_vibration_interval", "0").commit();
        openScanner().pause().stop().destroy();
        // Five seconds of looper time leaves any delayed typing ample room; the empty result still
        // types nothing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of(""), results);
        assertEquals(0, shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        assertEquals("", host.text());
    }

    @Test
    public void scannedCodeIsTypedShapedBySettingsReplacingTheSelection() throws WriterException {
        // Prefix <, suffix >, remove -, capital-letter mode 2, F1 and F2 key presses as a
        // functional prefix, and delimiter 3.
        host.prefs.edit().putString("settings_prefix", "<").putString("settings_suffix", ">")
                .putString("settings_barcode_remove_character", "-")
                .putString("settings_barcode_capital_letters", "2")
                .putString("settings_functional_prefix", KeyEvent.KEYCODE_F1 + ",0;" + KeyEvent.KEYCODE_F2 + ",0")
                .putString("settings_delimiter", "3").commit();
        List<Integer> keys = new ArrayList<>();
        // Records key-down codes and returns false (add returns true, which is negated), so the
        // keys still reach the field.
        host.field.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && !keys.add(keyCode));
        host.start(MULTI_LINE, 0).tap('x', 'y', 'z');
        // A rotation makes the system build the input view again.
        Configuration rotated = new Configuration(host.service.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.service.onConfigurationChanged(rotated);
        // The scan replaces the selected yz: x, then <ABC12> with - removed and letters
        // upper-cased, then the space from delimiter 3.
        host.field.setSelection(1, 3);
        assertEquals("x<ABC12> ", scan("abc-12"));
        // F1 then F2 arrive before any other key, and F1 comes only once although the input view
        // was rebuilt.
        assertEquals(List.of(KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2), keys.subList(0, 2));
        assertEquals(1, Collections.frequency(keys, KeyEvent.KEYCODE_F1));
    }

    @Test
    public void timestampGoesInFrontOrBehindAsThePreviewShowsIt() throws WriterException {
        host.prefs.edit().putBoolean("settings_timestamp_enabled", true)
                .putString("settings_timestamp_position", "front")
                .putBoolean("settings_timestamp_showsecond", false).commit();
        host.start(MULTI_LINE, 0);
        TimeZone zone = TimeZone.getDefault();
        // A zone whose clock reads ten past midnight now.
        long day = TimeUnit.DAYS.toMillis(1);
        // The raw offset is ten minutes minus the time already past UTC midnight. At 15:00 UTC
        // that is 600,000 - 54,000,000 = -53,400,000 ms, so the local clock reads 00:10.
        TimeZone.setDefault(new SimpleTimeZone((int) (TimeUnit.MINUTES.toMillis(10) - System.currentTimeMillis() % day), "AfterMidnight"));
        try {
            // Formatting the time both before and after the scan lets the check pass even if a
            // minute boundary falls during the scan.
            String before = new SimpleDateFormat("yyyy/MM/dd-HH:mm").format(new Date());
            String typed = scan("42");
            String after = new SimpleDateFormat("yyyy/MM/dd-HH:mm").format(new Date());
            assertTrue(typed, typed.equals(before + "42") || typed.equals(after + "42"));
            // At ten past midnight the hour reads 00 only on a 24-hour clock, so this pins the
            // hour format.
            assertTrue(typed, typed.contains("-00:"));
            host.prefs.edit().putString("settings_timestamp_position", "back").commit();
            host.field.setText("");
            // With position back the code comes first. Only the first ten characters of the stamp,
            // the yyyy/MM/dd part, are compared, which keeps the minute out of the check.
            assertTrue(scan("7").startsWith("7" + before.substring(0, 10)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachDelimiterFollowsTheCode() throws WriterException {
        // Expected text for delimiters 0 to 8: nothing, newline, nothing, space, comma, period,
        // semicolon, double quote, and the custom keys C then D typed as cd.
        String[] typed = {"1", "1\n", "1", "1 ", "1,", "1.", "1;", "1\"", "1cd"};
        List<Integer> keys = new ArrayList<>();
        host.field.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && !keys.add(keyCode));
        for (int delimiter = 0; delimiter <= 8; delimiter++) {
            host.prefs.edit().putString("settings_delimiter", Integer.toString(delimiter))
                    .putString("settings_delimiter_custom_key", KeyEvent.KEYCODE_C + ",0;" + KeyEvent.KEYCODE_D + ",0")
                    .commit();
            // Each round restarts input and clears the field, so only this scan's text is
            // compared.
            host.start(MULTI_LINE, 0).field.setText("");
            assertEquals(typed[delimiter], scan("1"));
        }
        // One of the delimiters that adds no text still sends a Tab key event to the field.
        assertTrue(keys.contains(KeyEvent.KEYCODE_TAB));
    }

    @Test
    public void continuousScanOpensTheScannerAgainUnlessAKeyIsPressed() throws Exception {
        // Continuous scan with a 1 second interval reopens the scanner after each result.
        host.prefs.edit().putBoolean("settings_continuous_scan", true)
                .putString("settings_scan_interval", "1").commit();
        host.start(MULTI_LINE, 0);
        scan("1");
        assertEquals(".ScannerActivity", waitForScanner());
        scan("2");
        // Sleeping 400 ms of real time and then tapping a key, both within the interval, cancels
        // the pending reopen.
        Thread.sleep(400);
        host.tap('x');
        assertNull(waitForScanner());
        // Both scanned codes and the tapped key reached the field in that order.
        assertEquals("12x", host.text());
    }

    /** Waits, in real time, longer than the scan interval for the keyboard to open the scanner. */
    private String waitForScanner() throws InterruptedException {
        // Twenty steps of 100 ms give about 2 s of real time, twice the 1 s interval; each step
        // runs whatever the main looper has due.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return host.nextStarted();
    }

    @Test
    public void settingsAndTutorialCloseOnAnyResultAndWelcomeUnlessItsOwnFieldIsFocused() {
        // These three listen while open. The two built below are destroyed first, to show that a
        // closed screen stops listening.
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Screens closed before no longer listen.
        SettingActivity closedSettings = Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy().get();
        TutorialActivity closedTutorial = Robolectric.buildActivity(TutorialActivity.class).setup().pause().stop().destroy().get();
        // With the app's own package in EditorInfo, the welcome screen stays open on a result,
        // while the settings and tutorial screens close regardless.
        host.packageName = host.activity.getPackageName();
        host.start(MULTI_LINE, 0);
        // An empty barcode still counts as a result for closing screens.
        Intent result = new Intent("hk.alvanor.barcodecamera.SCAN_RESULT").putExtra("barcode", "");
        LocalBroadcastManager.getInstance(host.activity).sendBroadcast(result);
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertTrue(tutorial.isFinishing());
        assertFalse(closedSettings.isFinishing());
        assertFalse(closedTutorial.isFinishing());
        assertFalse(welcome.isFinishing());

        // Once another app's field has focus, the same broadcast closes the welcome screen too.
        host.packageName = "com.example.notes";
        host.start(MULTI_LINE, 0);
        LocalBroadcastManager.getInstance(host.activity).sendBroadcast(result);
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }
}
