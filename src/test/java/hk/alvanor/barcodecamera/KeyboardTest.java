/*
 * Exercises BarcodeKeyboardService through KeyboardHost: typing, shift states, deletion, layout
 * switching, the action key, the hide and scan keys with their long presses, themes, and hardware
 * trigger keys. Each test starts input on the host's field and taps key codes or hardware keys. It
 * then checks the field's text, the layout name, key labels or icons, the count of hide requests,
 * or the activities started. Some tests edit preferences mid-test to check that the keyboard picks
 * up the change without a new start.
 */
package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * JUnit builds a new instance for each test method, so every test gets its own host.
     */
    private final KeyboardHost host = new KeyboardHost();

    @Test
    public void typesLettersDigitsSymbolsAndSpace() {
        // 32 is the space character. Letters, digits and the symbol are all typed without a mode
        // key in between.
        host.start(TEXT, 0).tap('h', 'i', 32, '4', '2', '!');
        assertEquals("hi 42!", host.text());
    }

    @Test
    public void shiftCapitalisesOneLetterThenLocksCapsThenTurnsOff() {
        // One tap of 302 capitalises only the next letter: 'a' becomes A, while 'b' stays lower
        // case.
        host.start(TEXT, 0).tap(302, 'a', 'b');
        assertEquals("Ab", host.text());
        // Two taps lock caps, so both c and d come out upper case; the tap after them turns it off
        // again.
        host.tap(302, 302, 'c', 'd');
        assertEquals("AbCD", host.text());
        host.tap(302, 'e');
        assertEquals("AbCDe", host.text());
    }

    @Test
    public void deleteRemovesTheCharacterBeforeTheCursorOrTheSelection() {
        // -5 deletes: with the cursor after abc, it removes c.
        host.start(TEXT, 0).tap('a', 'b', 'c', -5);
        assertEquals("ab", host.text());
        host.tap('d', 'e');
        // Selecting indexes 1 to 3 of abde covers bd, which one delete removes whole, leaving ae.
        host.field.setSelection(1, 3);
        host.tap(-5);
        assertEquals("ae", host.text());
    }

    @Test
    public void modeKeysSwitchLayouts() {
        host.start(TEXT, 0);
        assertEquals("qwerty", host.layout());
        // From qwerty, 305 leads to symbol, 307 to number, 304 back to qwerty, and 303 to t9.
        assertEquals("symbol", host.tap(305).layout());
        assertEquals("number", host.tap(307).layout());
        assertEquals("qwerty", host.tap(304).layout());
        assertEquals("t9", host.tap(303).layout());
    }

    @Test
    public void thinPadSettingSwapsAnOpenPadAndServesKey303() {
        host.start(TEXT, 0).tap(303);
        // Turning the setting on while the t9 pad shows swaps it for the thin pad with no new
        // start.
        host.prefs.edit().putBoolean("settings_keyboard_thin_keypad", true).commit();
        assertEquals("thin", host.layout());
        // With the setting on, 303 from qwerty opens thin rather than t9.
        assertEquals("thin", host.tap(304, 303).layout());
        host.prefs.edit().putBoolean("settings_keyboard_thin_keypad", false).commit();
        assertEquals("t9", host.layout());
        assertEquals("qwerty", host.tap(304).layout());
        host.prefs.edit().putBoolean("settings_keyboard_thin_keypad", true).commit();
        // The setting affects only the pad; a qwerty layout stays as it is.
        assertEquals("qwerty", host.layout());
    }

    @Test
    public void numberFieldForcesTheNumberPadAndTheNextFieldGetsTheEarlierPadBack() {
        host.start(TEXT, 0).tap(305);
        // A number field shows the pad even though symbol was active, and the next text field gets
        // symbol back.
        assertEquals("t9", host.start(InputType.TYPE_CLASS_NUMBER, 0).layout());
        assertEquals("symbol", host.start(TEXT, 0).layout());
        host.prefs.edit().putBoolean("settings_keyboard_thin_keypad", true).commit();
        // With thin on, a phone field forced onto the pad gets the thin one; the text field after
        // it still returns to symbol.
        assertEquals("thin", host.start(InputType.TYPE_CLASS_PHONE, 0).layout());
        assertEquals("symbol", host.start(TEXT, 0).layout());
    }

    @Test
    public void actionKeyHidesTheKeyboardInADoneField() {
        // -4 is the action key. In a single-line DONE field it asks once to hide and types
        // nothing.
        host.start(TEXT, EditorInfo.IME_ACTION_DONE).tap(-4);
        assertEquals(1, host.hideRequests);
        assertEquals("", host.text());
    }

    @Test
    public void actionKeyTypesEnterInAMultiLineField() {
        // In a multi-line field -4 types a newline even though the editor asks for DONE, and no
        // hide is requested.
        host.start(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_DONE).tap('a', -4, 'b');
        assertEquals("a\nb", host.text());
        assertEquals(0, host.hideRequests);
    }

    @Test
    public void actionKeySendsTheFieldsOwnAction() {
        List<Integer> actions = new ArrayList<>();
        // Records each action id the field receives. List.add returns true, so the listener
        // reports every action as handled.
        host.field.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        host.start(TEXT, EditorInfo.IME_ACTION_GO).tap(-4);
        // In a URI field the DONE action goes to the listener.
        host.start(TEXT | InputType.TYPE_TEXT_VARIATION_URI, EditorInfo.IME_ACTION_DONE).tap(-4);
        // Starting twice keeps only the second editor's settings, so the tap sends SEND, not DONE.
        host.start(TEXT, EditorInfo.IME_ACTION_DONE).start(TEXT, EditorInfo.IME_ACTION_SEND).tap(-4);
        assertEquals(List.of(EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND), actions);
        assertEquals(0, host.hideRequests);
    }

    @Test
    public void actionKeyLabelFollowsTheAction() {
        int[] actions = {EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_PREVIOUS, EditorInfo.IME_ACTION_SEND};
        String[] labels = {"Done", "Go", "Next", "Prev", "Send"};
        for (int i = 0; i < actions.length; i++)
            assertEquals(labels[i], host.start(TEXT, actions[i]).key(-4).label);
        Keyboard.Key search = host.start(TEXT, EditorInfo.IME_ACTION_SEARCH).key(-4);
        // SEARCH shows an icon instead of a label.
        assertNull(search.label);
        assertEquals(R.drawable.sym_keyboard_search_lxx_light, shadowOf(search.icon).getCreatedFromResId());
        // A multi-line field shows the return icon whatever action the editor names.
        Keyboard.Key plain = host.start(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_GO).key(-4);
        assertNull(plain.label);
        assertEquals(R.drawable.sym_keyboard_return_lxx_light, shadowOf(plain.icon).getCreatedFromResId());
    }

    @Test
    public void hideKeyHidesTheKeyboard() {
        host.start(TEXT, 0).tap(306);
        assertEquals(1, host.hideRequests);
    }

    @Test
    public void holdingTheScanKeyOpensSettingsInsteadOfTheScanner() {
        // Settings is the only activity started: the second nextStarted() finds nothing, so
        // releasing the long press opened no scanner.
        host.start(TEXT, 0).hold(301);
        assertEquals(".SettingActivity", host.nextStarted());
        assertNull(host.nextStarted());
    }

    @Test
    public void holdingTheHideKeyOpensThePickerInsteadOfHiding() throws Exception {
        host.start(TEXT, 0);
        // The long press reaches the system only as a picker request. The release neither hides
        // the keyboard nor stops it from typing afterwards.
        assertEquals(List.of("showInputMethodPickerFromClient"), KeyboardHost.systemCalls(() -> host.hold(306)));
        assertEquals(0, host.hideRequests);
        assertEquals("a", host.tap('a').text());
    }

    @Test
    public void themeSettingChangesBackgroundKeysAndIconsAtOnce() {
        host.start(TEXT, 0);
        assertEquals(R.drawable.ic_scan_barcode_light, shadowOf(host.key(301).icon).getCreatedFromResId());
        // Changing the theme during input restyles the open keyboard at once: the background
        // colour and the scan, delete and shift icons all switch to their dark drawables.
        host.prefs.edit().putString("settings_keyboard_theme", "dark").commit();
        assertEquals(host.activity.getColor(R.color.keyboard_background_dark),
                ((ColorDrawable) host.view.getBackground()).getColor());
        assertEquals(R.drawable.ic_scan_barcode_dark, shadowOf(host.key(301).icon).getCreatedFromResId());
        assertEquals(R.drawable.sym_keyboard_delete_holo_dark, shadowOf(host.key(-5).icon).getCreatedFromResId());
        assertEquals(R.drawable.sym_keyboard_shift_holo_dark, shadowOf(host.key(302).icon).getCreatedFromResId());
        // The shift icon follows the shift state: one tap shows shifted, a second shows caps lock.
        host.tap(302);
        assertEquals(R.drawable.sym_keyboard_shifted_holo_dark, shadowOf(host.key(302).icon).getCreatedFromResId());
        host.tap(302);
        assertEquals(R.drawable.sym_keyboard_capslock_fill_holo_dark, shadowOf(host.key(302).icon).getCreatedFromResId());
    }

    @Test
    public void drawsEveryKeyOfEveryLayoutInBothThemes() {
        host.start(TEXT, 0);
        for (String theme : new String[] {"light", "dark"}) {
            host.prefs.edit().putString("settings_keyboard_theme", theme).commit();
            // The tap groups walk through qwerty, both shift states, symbol, number and t9, so
            // each is drawn in both themes.
            for (int[] keys : new int[][] {{304}, {302}, {302}, {305}, {307}, {303}}) {
                host.tap(keys);
                Keyboard keyboard = host.view.getKeyboard();
                // The bitmap takes the keyboard's full width and height so that every key falls
                // inside the canvas.
                Canvas canvas = new Canvas(Bitmap.createBitmap(keyboard.getMinWidth(), keyboard.getHeight(),
                        Bitmap.Config.ARGB_8888));
                host.view.onDraw(canvas);
                // The second draw, with every key marked pressed, covers the pressed-state
                // drawables. The flags are cleared again before the next layout.
                for (Keyboard.Key key : keyboard.getKeys())
                    key.pressed = true;
                host.view.onDraw(canvas);
                for (Keyboard.Key key : keyboard.getKeys())
                    key.pressed = false;
            }
        }
    }

    @Test
    public void volumeKeysOpenTheScannerAsTheTriggerSettingSays() {
        host.start(TEXT, 0);
        // Row n says whether volume up and volume down open the scanner in mode n: 0 neither, 1 up
        // only, 2 down only, 3 both.
        boolean[][] opens = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (int mode = 0; mode < 4; mode++) {
            host.prefs.edit().putString("settings_trigger_keys", Integer.toString(mode)).commit();
            assertEquals(opens[mode][0], host.hardKey(KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(opens[mode][0] ? ".ScannerActivity" : null, host.nextStarted());
            // Cleared by hand because the service opens the scanner only once until a result
            // arrives, and no scanner runs here to send one.
            host.service.scannerLaunched = false;
            assertEquals(opens[mode][1], host.hardKey(KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(opens[mode][1] ? ".ScannerActivity" : null, host.nextStarted());
            host.service.scannerLaunched = false;
        }
    }

    @Test
    public void customTriggerKeyOpensTheScanner() {
        host.start(TEXT, 0);
        // Mode 4 uses the stored custom key code. In that mode the camera key opens the scanner
        // and volume up is not consumed.
        host.prefs.edit().putInt("settings_custom_trigger", KeyEvent.KEYCODE_CAMERA)
                .putString("settings_trigger_keys", "4").commit();
        assertTrue(host.hardKey(KeyEvent.KEYCODE_CAMERA));
        assertEquals(".ScannerActivity", host.nextStarted());
        assertFalse(host.hardKey(KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void backHidesTheKeyboardWhileItShows() {
        host.start(TEXT, 0);
        // While the keyboard shows, Back is consumed and leads to exactly one hide request.
        assertTrue(host.hardKey(KeyEvent.KEYCODE_BACK));
        assertEquals(1, host.hideRequests);
    }
}
