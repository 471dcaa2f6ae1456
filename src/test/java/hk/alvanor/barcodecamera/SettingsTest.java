/*
 * Robolectric tests that drive SettingActivity's preference list the way a user does and then
 * check what lands in the default SharedPreferences and, in some tests, in a running KeyboardHost
 * service. Each test builds the activity with open() and finds a row in the list's RecyclerView by
 * its preference key. It clicks the row and then idles, so that fragment transactions and posted
 * work finish before anything is asserted. Dialog preferences open DialogFragments that the
 * helpers look up by their class name. Tapping the timestamp, about or more-apps row swaps the
 * fragment in content_frame, so screen() is read again whenever the screen changes.
 */
package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import hk.alvanor.barcodecamera.settings.AffixDialogFragment;
import hk.alvanor.barcodecamera.settings.DelimiterDialogFragment;
import hk.alvanor.barcodecamera.settings.FunctionalPrefixDialogFragment;
import hk.alvanor.barcodecamera.settings.SeekBarDialogFragment;
import hk.alvanor.barcodecamera.settings.SettingsFragment;
import hk.alvanor.barcodecamera.settings.TriggerKeyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reassigned by every open() call; after recreate() the activity must be read again from it,
     * because the old instance is destroyed.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    /**
     * setup() takes the activity through create, start and resume. Calling open() again builds a
     * fresh activity, which is how a test sees camera info that was added after the first build.
     */
    private void open() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Returns whatever fragment currently fills content_frame: the preference list at first, then
     * a detail screen after some taps.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void idle() {
        // Pending transactions run first, so a dialog fragment added with show() is in the manager
        // before the looper runs and before any lookup by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a preference's row in the settings list, as a user does. */
    private void tap(String key) {
        RecyclerView list = ((PreferenceFragmentCompat) screen()).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        // RecyclerView only keeps holders for rows that are laid out. Scrolling and then idling
        // lets the layout pass run, so findViewHolderForAdapterPosition does not return null for a
        // row below the fold.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps a dialog preference and returns its open dialog. */
    private AlertDialog dialog(String key, Class<?> fragment) {
        tap(key);
        return shownDialog(fragment);
    }

    /** The dialog that the dialog fragment of this class shows. */
    private AlertDialog shownDialog(Class<?> fragment) {
        // Relies on each dialog fragment being shown with its class name as its tag. Otherwise f
        // is null and the next line throws.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return (AlertDialog) f.getDialog();
    }

    private void ok(AlertDialog dialog) {
        // Idling after the click lets the dialog's save and any summary or enabled-state updates
        // run before the caller reads preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listHoldsEveryKeyTheKeyboardReadsAndIntervalFollowsContinuousScan() {
        open();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) screen();
        for (String key : new String[] {"settings_keyboard_theme", "settings_keyboard_thin_keypad",
                "settings_vibration", "settings_keyboard_sound", "settings_trigger_keys",
                "settings_continuous_scan", "settings_scan_interval", "settings_delay_result_returned",
                "settings_scanner_sound", "settings_scanner_vibration_interval", "settings_camera_id",
                "settings_functional_prefix", "settings_prefix", "settings_suffix", "settings_delimiter",
                "settings_barcode_capital_letters", "settings_barcode_remove_character",
                "settings_timestamp_enabled"})
            assertNotNull(key, list.findPreference(key));
        // The interval row starts disabled, which assumes continuous scan defaults to off; each
        // tap on the check-box row flips the saved boolean and the interval row's enabled state
        // with it.
        assertFalse(list.findPreference("settings_scan_interval").isEnabled());
        tap("settings_continuous_scan");
        assertTrue(prefs().getBoolean("settings_continuous_scan", false));
        assertTrue(list.findPreference("settings_scan_interval").isEnabled());
        tap("settings_continuous_scan");
        assertFalse(list.findPreference("settings_scan_interval").isEnabled());
    }

    @Test
    public void cameraChoiceListsTwoCamerasElseIsDisabled() {
        open();
        ListPreference camera = (ListPreference) ((PreferenceFragmentCompat) screen()).findPreference("settings_camera_id");
        // Robolectric reports no cameras until ShadowCamera is given some, so the choice is
        // disabled and shows the not-supported summary.
        assertFalse(camera.isEnabled());
        assertEquals(activity.getString(R.string.settings_camera_id_not_supported), camera.getSummary());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front is added as index 0 and back as index 1. The entries follow index order and are
        // labelled by facing, and the entry values are the index numbers as strings.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        open();
        camera = (ListPreference) ((PreferenceFragmentCompat) screen()).findPreference("settings_camera_id");
        assertTrue(camera.isEnabled());
        assertArrayEquals(new CharSequence[] {"Front camera", "Back camera"}, camera.getEntries());
        assertArrayEquals(new CharSequence[] {"0", "1"}, camera.getEntryValues());
    }

    @Test
    public void seekBarDialogMessageFollowsTheBarAndOkSavesTheValueForTheKeyboard() {
        // The keyboard host is started before the activity so that a service instance exists to
        // pick up the preference change made below.
        KeyboardHost host = new KeyboardHost().start(android.text.InputType.TYPE_CLASS_TEXT, 0);
        open();
        AlertDialog dialog = dialog("settings_delay_result_returned", SeekBarDialogFragment.class);
        SeekBar bar = dialog.findViewById(R.id.edit);
        // The message TextView sits in the same parent layout as the bar, so it is found through
        // the bar's parent.
        TextView message = ((View) bar.getParent()).findViewById(android.R.id.message);
        assertEquals(5, bar.getMax());
        assertEquals("1.0 seconds", message.getText().toString());
        // Moving the bar to step 3 rewrites the message from 1.0 to 2.0 seconds before anything is
        // saved. OK then stores the seconds as the string "2.0", and the service holds the delay
        // as 2000 ms.
        bar.setProgress(3);
        assertEquals("2.0 seconds", message.getText().toString());
        ok(dialog);
        assertEquals("2.0", prefs().getString("settings_delay_result_returned", null));
        assertEquals(2000, host.service.resultDelay);
    }

    @Test
    public void scanIntervalAndVibrationDialogsHaveTheirOwnRanges() {
        open();
        // Continuous scan is switched on first because a disabled interval row would not open its
        // dialog.
        tap("settings_continuous_scan");
        AlertDialog dialog = dialog("settings_scan_interval", SeekBarDialogFragment.class);
        assertEquals(20, ((SeekBar) dialog.findViewById(R.id.edit)).getMax());
        // The first dialog is cancelled and the looper idled before the next row is tapped, so
        // shownDialog finds the new dialog. The two dialogs differ only in their maximums, 20 and
        // 4.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        dialog = dialog("settings_scanner_vibration_interval", SeekBarDialogFragment.class);
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.edit)).getMax());
    }

    @Test
    public void triggerKeyDialogCapturesACustomKeyAndTheKeyboardOpensTheScannerOnIt() {
        KeyboardHost host = new KeyboardHost().start(android.text.InputType.TYPE_CLASS_TEXT, 0);
        open();
        AlertDialog dialog = dialog("settings_trigger_keys", TriggerKeyDialogFragment.class);
        ((RadioButton) dialog.findViewById(R.id.settings_trigger_radio_custom)).setChecked(true);
        EditText field = dialog.findViewById(R.id.settings_trigger_custom_key);
        assertTrue(field.isShown());
        // HOME is not consumed by the capture field and leaves it empty, while F5 is consumed and
        // puts some label in it.
        assertFalse(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertEquals("", field.getText().toString());
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));
        assertFalse(field.getText().toString().isEmpty());
        ok(dialog);
        // The custom choice is saved as list value "4", with the raw key code kept under a
        // separate key. The running keyboard then consumes F5 and starts ScannerActivity.
        assertEquals("4", prefs().getString("settings_trigger_keys", null));
        assertEquals(KeyEvent.KEYCODE_F5, prefs().getInt("settings_custom_trigger", 0));
        assertTrue(host.hardKey(KeyEvent.KEYCODE_F5));
        assertEquals(".ScannerActivity", host.nextStarted());

        dialog = dialog("settings_trigger_keys", TriggerKeyDialogFragment.class);
        // On reopening, the dialog restores the custom radio from the saved preferences. Choosing
        // volume-down saves "2" and removes the custom key code entirely instead of leaving it
        // stale.
        assertTrue(((RadioButton) dialog.findViewById(R.id.settings_trigger_radio_custom)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.settings_trigger_radio_vol_down)).setChecked(true);
        ok(dialog);
        assertEquals("2", prefs().getString("settings_trigger_keys", null));
        assertFalse(prefs().contains("settings_custom_trigger"));
    }

    private RecyclerView rows(AlertDialog dialog, int id) {
        // Idling lets the RecyclerView lay out its rows; getChildCount counts only laid-out child
        // views.
        ShadowLooper.idleMainLooper();
        return dialog.findViewById(id);
    }

    @Test
    public void functionalPrefixDialogEditsKeysWithDelaysKeepsThemOnRecreateAndSavesPairs() {
        open();
        AlertDialog dialog = dialog("settings_functional_prefix", FunctionalPrefixDialogFragment.class);
        dialog.findViewById(R.id.settings_functional_prefix_enabled).performClick();
        EditText field = dialog.findViewById(R.id.settings_functional_prefix_custom_key);
        assertTrue(field.isShown());
        // A key code that the platform has no name for.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 999));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 999));
        // The F-key buttons use the key code itself as their view id, so findViewById(KEYCODE_F1)
        // finds the F1 button.
        dialog.findViewById(KeyEvent.KEYCODE_F1).performClick();
        dialog.findViewById(KeyEvent.KEYCODE_F2).performClick();
        RecyclerView rows = rows(dialog, R.id.settings_functional_prefix_custom_key_sequence);
        assertEquals(3, rows.getChildCount());
        // For a code with no platform name, the row label falls back to KEYCODE_ followed by the
        // number.
        assertEquals("KEYCODE_999", ((TextView) rows.getChildAt(0).findViewById(R.id.settings_key_pair_button)).getText().toString());
        ((SeekBar) rows.getChildAt(0).findViewById(R.id.settings_key_pair_seek_bar)).setProgress(3);
        rows.getChildAt(1).findViewById(R.id.settings_key_pair_clear).performClick();

        // After recreate the fragment manager restores the dialog fragment, and the edited rows
        // survive: two rows remain and 999 keeps its 1500 ms.
        controller.recreate();
        activity = controller.get();
        dialog = shownDialog(FunctionalPrefixDialogFragment.class);
        assertEquals(2, rows(dialog, R.id.settings_functional_prefix_custom_key_sequence).getChildCount());
        // Nine F3 presses on top of two rows would give eleven, but the saved string holds 999,
        // 132 and then eight 133 entries, which is ten pairs. The sequence is therefore capped at
        // ten, and the ninth F3 is dropped. Pairs are code,delay joined by semicolons.
        for (int i = 0; i < 9; i++)
            dialog.findViewById(KeyEvent.KEYCODE_F3).performClick();
        ok(dialog);
        assertEquals("999,1500;132,1000" + ";133,1000".repeat(8),
                prefs().getString("settings_functional_prefix", null));
    }

    private void delimiter(int option, int... keys) {
        AlertDialog dialog = dialog("settings_delimiter", DelimiterDialogFragment.class);
        RadioGroup group = dialog.findViewById(R.id.settings_delimiter_radio_group);
        // The group has nine options, indices 0 to 8, and index 8 is the custom choice that takes
        // a key sequence.
        assertEquals(9, group.getChildCount());
        ((RadioButton) group.getChildAt(option)).setChecked(true);
        for (int key : keys)
            dialog.findViewById(key).performClick();
        ok(dialog);
    }

    @Test
    public void delimiterDialogSavesAnOptionAndCustomOnlyWithAKeySequence() {
        open();
        delimiter(2);
        assertEquals("2", prefs().getString("settings_delimiter", null));
        delimiter(8);
        // Choosing custom with no keys falls back to option "0" and stores no custom key. With TAB
        // (61) the option is "8" and the sequence is "61,1000", using the default 1000 ms delay.
        assertEquals("0", prefs().getString("settings_delimiter", null));
        assertFalse(prefs().contains("settings_delimiter_custom_key"));
        delimiter(8, KeyEvent.KEYCODE_TAB);
        assertEquals("8", prefs().getString("settings_delimiter", null));
        assertEquals("61,1000", prefs().getString("settings_delimiter_custom_key", null));
    }

    @Test
    public void prefixDialogSavesCustomTextAndNoneRemovesIt() {
        KeyboardHost host = new KeyboardHost().start(android.text.InputType.TYPE_CLASS_TEXT, 0);
        open();
        AlertDialog dialog = dialog("settings_prefix", AffixDialogFragment.class);
        ((RadioButton) dialog.findViewById(R.id.settings_affix_radio_custom)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.settings_affix_radio_custom_string)).setText("AB-");
        ok(dialog);
        assertEquals("AB-", prefs().getString("settings_prefix", null));
        // The running service receives the saved prefix text exactly as typed, with no trimming or
        // change.
        assertEquals("AB-", host.service.prefix);

        dialog = dialog("settings_prefix", AffixDialogFragment.class);
        assertEquals("AB-", ((EditText) dialog.findViewById(R.id.settings_affix_radio_custom_string)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.settings_affix_radio_none)).setChecked(true);
        ok(dialog);
        // Choosing none removes the key rather than storing an empty string, and the service's
        // prefix becomes empty.
        assertFalse(prefs().contains("settings_prefix"));
        assertEquals("", host.service.prefix);
    }

    @Test
    public void timestampScreenLoadsSavedValuesPreviewsEditsAndSavesOnLeaving() {
        open();
        // The separator is written before the row is tapped, so the timestamp screen reads it when
        // it is built.
        prefs().edit().putString("settings_timestamp_date_separator", "-").commit();
        tap("settings_timestamp_enabled");
        View screen = screen().getView();
        CheckBox enabled = screen.findViewById(R.id.settings_timestamp_enabled);
        EditText separator = screen.findViewById(R.id.settings_timestamp_date_seperator);
        TextView preview = screen.findViewById(R.id.settings_timestamp_preview);
        assertFalse(enabled.isChecked());
        assertFalse(separator.isEnabled());
        assertEquals("-", separator.getText().toString());
        // The preview is date, comma, time, with the saved separator between the date parts; for
        // example 2024-05-01,13:07:09 with "-".
        assertTrue(preview.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d,\\d\\d:\\d\\d:\\d\\d"));

        enabled.performClick();
        assertTrue(separator.isEnabled());
        separator.setText("~");
        ((CheckBox) screen.findViewById(R.id.settings_timestamp_second_enabled)).setChecked(false);
        // Advancing the clock one second lets the preview's timed refresh pick up the new
        // separator and the hidden seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(preview.getText().toString().matches("\\d{4}~\\d\\d~\\d\\d,\\d\\d:\\d\\d"));
        // Edits live only in the views until the screen pauses, so the stored flag is still false
        // here and is written by pause().
        assertFalse(prefs().getBoolean("settings_timestamp_enabled", false));

        controller.pause();
        assertTrue(prefs().getBoolean("settings_timestamp_enabled", false));
        assertEquals("~", prefs().getString("settings_timestamp_date_separator", null));
        assertFalse(prefs().getBoolean("settings_timestamp_showsecond", true));

        // Back to the list: the preview stops with its screen.
        controller.resume();
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        // The preview is blanked after the screen is gone, and two seconds of clock must leave it
        // blank, showing that the refresh callbacks were removed on leaving.
        preview.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", preview.getText().toString());
    }

    private Intent click(View screen, int id) {
        screen.findViewById(id).performClick();
        // Gives the next activity recorded by the shadow and consumes it, or null if the click
        // started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutScreenShowsTheVersionOpensItsPagesAndBackReturnsToTheList() {
        open();
        tap("settings_about");
        View about = screen().getView();
        assertEquals("1.4.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        // The three links share one base address and differ only in path; the website link uses
        // the bare base with an empty path.
        String[] pages = {"copyright", "", "privacy"};
        int[] ids = {R.id.about_app_copyright, R.id.about_app_website, R.id.about_policy};
        for (int i = 0; i < 3; i++) {
            Intent page = click(about, ids[i]);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.example.com/" + pages[i], page.getDataString());
        }
        for (int id : new int[] {R.id.about_app_email, R.id.about_feedback}) {
            Intent chooser = click(about, id);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Mail links are wrapped in a chooser, so the mailto intent is read from its
            // EXTRA_INTENT extra.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("mailto", mail.getData().getScheme());
        }
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        // Going back from the about screen also restores the activity title to the app name.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        tap("settings_more_app");
        Intent store = click(screen().getView(), R.id.about_more_app_mobilepos_free_trial);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }
}
