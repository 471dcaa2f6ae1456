/*
 * Runs the on-screen keyboard as an input method. It loads settings into fields, builds five key
 * layouts that take turns in one shared view, and types key releases into the current field
 * through its InputConnection. Hardware trigger keys, key 301 and the continuous-scan timer all
 * lead to openScanner, which starts ScannerActivity and records the selection length. Scan results
 * arrive through the receiver registered for the SCAN_RESULT local broadcast. onCreateInputView
 * must run before onStartInputView and the key callbacks, because it creates the layouts, view,
 * handler and system services they use. Preference changes update the same fields live through
 * onSharedPreferenceChanged.
 */
package hk.alvanor.barcodecamera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import hk.alvanor.barcodecamera.keypair.KeyPair;
import hk.alvanor.barcodecamera.util.DateFormatter;
import hk.alvanor.barcodecamera.util.FunctionKeys;

import java.util.List;

/**
 * The service is its own preference listener, key-action listener and view key listener. The mode
 * ints used throughout follow setKeyboardMode: 0 qwerty, 1 T9, 2 number, 3 symbol, 4 thin numeric
 * pad.
 */
public class BarcodeKeyboardService extends InputMethodService implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		KeyboardView.OnKeyboardActionListener,
		View.OnKeyListener {

	// Waits for the scan interval, then opens the scanner again unless a key was pressed meanwhile
	class NextScanTask extends AsyncTask<Boolean, Object, Object> {

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the wait starts, so a key pressed right after still
			// cancels it.
			nextScanPending = true;
		}

		@Override
		protected Object doInBackground(Boolean... params) {
			return waitForDelay(params);
		}

		/**
		 * Polls nextScanPending every 100 ms, so a key press cancels the wait within one tick.
		 * With scanInterval 1000 the loop runs at most 10 times. An interrupt is logged and the
		 * loop keeps counting.
		 */
		protected Object waitForDelay(Boolean... params) {
			long timeRemain = scanInterval;
			while (timeRemain > 0 && nextScanPending) {
				try {
					Thread.sleep(100);
					timeRemain -= 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// This is still true only if no onPress cleared it during the wait, so pressing any
			// key stops this round of continuous scanning.
			if (nextScanPending)
				openScanner();
			nextScanPending = false;
		}
	}

	/**
	 * Static so isOwnApp can be read without a service instance; it records whether the field last
	 * started in onStartInputView belongs to this app's own package.
	 */
	private static boolean ownAppInput = false;
	
	SharedPreferences prefs;

	boolean continuousScan;
	boolean vibrationEnabled;
	boolean soundEnabled;
	boolean timestampEnabled;
	boolean thinKeypad;
	String timestampPosition;

	List<KeyPair> functionalPrefixes;
	String prefix;
	String suffix;
	String removeCharacters;

	String delimiter;
	List<KeyPair> customDelimiterKeys;

	/**
	 * Both delays are held in milliseconds; NextScanTask waits scanInterval before reopening the
	 * scanner.
	 */
	long resultDelay;
	private long scanInterval;

	private BarcodeKeyboardLayout qwertyKeyboard;
	private BarcodeKeyboardLayout t9Keyboard;
	private BarcodeKeyboardLayout numberKeyboard;
	private BarcodeKeyboardLayout symbolKeyboard;
	private BarcodeKeyboardLayout thinKeyboard;
	private BarcodeKeyboardView keyboardView;
	
	InputConnection inputConnection;

	Handler handler;
	Runnable sendBarcodeRunnable;
	Vibrator vibrator;
	AudioManager audioManager;

	/**
	 * Long-press bookkeeping for keys 301 and 306: onPress records the key and time and posts
	 * longPressRunnable after longPressDelay ms, and onRelease cancels it if the key comes up
	 * sooner.
	 */
	int pressedKey;
	long pressTime;
	Handler longPressHandler;
	Runnable longPressRunnable;
	final long longPressDelay = 600;
	private final String themePrefKey = "settings_keyboard_theme";
	/**
	 * Selects which hardware keys open the scanner: 1 volume up, 2 volume down, 3 both, 4 the key
	 * code stored in settings_custom_trigger. Any other value, such as 0, matches none of them.
	 */
	private int triggerKeys = 0;

	/**
	 * Volatile because NextScanTask polls it on a background thread while onPress clears it on the
	 * main thread.
	 */
	volatile boolean nextScanPending = false;
	/**
	 * Set by openScanner; while it is true, the volume keys are passed on instead of opening
	 * another scanner.
	 */
	boolean scannerLaunched = false;

	/**
	 * Cycles 0 off, 1 one-shot shift, 2 caps lock; shiftOn and capsLock mirror states 1 and 2.
	 */
	int shiftState = 0;
	boolean skipNextRelease = false;
	boolean ignoreRelease = false;
	
	/**
	 * Set when a number or phone field forces a numeric pad, so the next onStartInputView or
	 * onCreateInputView puts savedMode back.
	 */
	boolean pendingModeRestore = false;
	
	int savedMode = 0;
	boolean enterAsAction = false;

	private int keyboardMode = 0;

	String pendingText = "";

	private final BroadcastReceiver scanResultReceiver = new ScanResultReceiver(this);

	private boolean shiftOn = false;
	private boolean capsLock = false;
	
	/**
	 * True when the stored app_version differed; onStartInputView then opens the tutorial, and
	 * openTutorial clears the flag.
	 */
	private boolean versionChanged = false;

	int capitalMode = 0;
	
	public static boolean isOwnApp()
	{
		return ownAppInput;
	}

	
	// Loads the settings and builds the keyboard view
	@Override
	public View onCreateInputView() {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// A missing or different stored version counts as changed. The current version is written
		// right after, so a later call here finds it unchanged.
		if (!prefs.contains("app_version") || !prefs.getString("app_version", "1.4.0").equals("1.4.0"))
			versionChanged = true;
		prefs.edit().putString("app_version", "1.4.0").apply();
		
		if (prefs.contains("settings_reminder"))
		{
			prefs.edit().remove("settings_reminder").apply();
		}

		// The setting is stored as a string and parsed, so a missing key is first written as "0",
		// which matches no trigger.
		if (!prefs.contains("settings_trigger_keys")) {
			triggerKeys = 0;
			prefs.edit()
					.putString("settings_trigger_keys", Integer.toString(triggerKeys))
					.apply();
		} else {
			triggerKeys = Integer
					.parseInt(prefs.getString("settings_trigger_keys", "0"));
		}
		
		continuousScan = prefs.getBoolean("settings_continuous_scan", false);
		vibrationEnabled = prefs.getBoolean("settings_vibration", false);
		soundEnabled = prefs.getBoolean("settings_keyboard_sound", false);
		// Seconds are stored as a float string, multiplied by 1000 and truncated to long, so "1.5"
		// gives 1500 ms and "0.25" gives 250 ms.
		resultDelay = (long) (Float.parseFloat(prefs.getString(
				"settings_delay_result_returned", "1")) * 1000);
		scanInterval = (long) (Float.parseFloat(prefs.getString(
				"settings_scan_interval", "1")) * 1000);
		timestampEnabled = prefs.getBoolean("settings_timestamp_enabled",
				false);
		timestampPosition = prefs.getString("settings_timestamp_position", "");

		// Both key lists are parsed from setting strings by FunctionKeys; an absent setting passes
		// null to the parser.
		functionalPrefixes = FunctionKeys.parseKeyPairs(prefs.getString("settings_functional_prefix", null));
		prefix = prefs.getString("settings_prefix", "");
		suffix = prefs.getString("settings_suffix", "");

		delimiter = prefs.getString("settings_delimiter", "0");
		customDelimiterKeys = FunctionKeys.parseKeyPairs(prefs.getString("settings_delimiter_custom_key", null));

		capitalMode = Integer.parseInt(prefs.getString("settings_barcode_capital_letters", "0"));
		removeCharacters = prefs.getString("settings_barcode_remove_character", "");
		thinKeypad = prefs.getBoolean("settings_keyboard_thin_keypad", false);

		// The layouts and view are built with the theme field as it stands before the stored theme
		// is read below. applyTheme in onStartInputView later sets all of them to the stored
		// theme.
		keyboardView = new BarcodeKeyboardView(getApplicationContext(),
				null, keyboardTheme);

		qwertyKeyboard = new BarcodeKeyboardLayout(this, R.xml.qwerty, keyboardTheme);
		t9Keyboard = new BarcodeKeyboardLayout(this, R.xml.number_t9, keyboardTheme);
		thinKeyboard = new BarcodeKeyboardLayout(this, R.xml.number_thin, keyboardTheme);
		numberKeyboard = new BarcodeKeyboardLayout(this, R.xml.number, keyboardTheme);
		symbolKeyboard = new BarcodeKeyboardLayout(this, R.xml.symbol, keyboardTheme);
		
		
		if (!prefs.contains(themePrefKey)) {
			keyboardTheme = "light";
			prefs.edit().putString(themePrefKey, keyboardTheme).apply();
		} else {
			keyboardTheme = prefs.getString(themePrefKey, "light");
		}
		
		// Puts back the layout that was in use before a numeric field forced the T9 or thin pad,
		// when the view is rebuilt in between.
		if (pendingModeRestore)
		{
			keyboardMode = savedMode;
			pendingModeRestore = false;
		}
		setKeyboardMode(keyboardMode);

		// Carries the shift state into the new qwerty layout, since the layout objects here are
		// freshly built.
		qwertyKeyboard.setShiftState(shiftState);
		qwertyKeyboard.setShifted(capsLock || shiftOn);

		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);
		keyboardView.setLongClickable(true);
		keyboardView.setPreviewEnabled(false);

		// A recreated input view replaces the registration of the one before, so a result is
		// typed once.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(scanResultReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(scanResultReceiver, new IntentFilter("hk.alvanor.barcodecamera.SCAN_RESULT"));

		vibrator = (Vibrator) getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Created on the main thread while the view is built, so anything posted to it runs on
		// that thread.
		handler = new Handler();
		sendBarcodeRunnable = new SendBarcodeRunnable(this);

		return keyboardView;
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		return false;
	}

	boolean multiLineInput;
	private int imeAction = EditorInfo.IME_ACTION_NONE;
	
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// Reset for each field; it is set again below only for multi-line fields.
		multiLineInput = false;
		
		ownAppInput = (attribute.packageName.equals(this.getPackageName()));
		
		// A new field drops any release skip left pending from the previous one.
		skipNextRelease = false;

		// Only IME_ACTION_DONE turns enterAsAction on; every other action turns it off, and
		// multi-line, URI and password fields clear it below.
		imeAction  = attribute.imeOptions & EditorInfo.IME_MASK_ACTION;
		enterAsAction = false;
		switch (imeAction)
		{
		case EditorInfo.IME_ACTION_DONE:
			enterAsAction = true;
			break;
		}
		
		// The restore runs before the field class is checked below. For example, in qwerty (0) a
		// number field switches to pad 1 and saves 0; a following text field restores 0; a number
		// field after a number field saves the restored mode again.
		if (pendingModeRestore)
		{
			keyboardMode = savedMode;
			pendingModeRestore = false;
			setKeyboardMode(keyboardMode);
		}	
		
		// Every layout, not only the visible one, gets the field's IME options and input type,
		// since the user can switch layouts while in this field.
		qwertyKeyboard.setImeOptions(attribute.imeOptions, attribute.inputType);
		t9Keyboard.setImeOptions(attribute.imeOptions, attribute.inputType);
		thinKeyboard.setImeOptions(attribute.imeOptions, attribute.inputType);
		numberKeyboard.setImeOptions(attribute.imeOptions, attribute.inputType);
		symbolKeyboard.setImeOptions(attribute.imeOptions, attribute.inputType);
		switch (attribute.inputType&InputType.TYPE_MASK_CLASS)
		{
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_PHONE:
			// Number and phone fields force a numeric pad but remember the current mode, and
			// pendingModeRestore makes the next field start put it back.
			pendingModeRestore = true;
			savedMode = keyboardMode;
			if (thinKeypad)
			{
				keyboardMode = 4;
				keyboardView.setKeyboardWithMode(thinKeyboard, 4);
			}
			else
			{
				keyboardMode = 1;
				keyboardView.setKeyboardWithMode(t9Keyboard, 1);
			}
			break;
		}
		
		// A field with either multi-line flag, whatever its other flags, counts as multi-line,
		// where Done types Enter.
		if ((attribute.inputType & (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)) != 0)
		{
			enterAsAction = false;
			multiLineInput = true;
		}
		
		// Matches the URI and password variations, where Done never hides the keyboard and instead
		// sends Enter or the editor action.
		switch (attribute.inputType&0xf0)
		{
		case InputType.TYPE_TEXT_VARIATION_URI:
		case InputType.TYPE_TEXT_VARIATION_PASSWORD:
			enterAsAction = false;
			break;
		}
		
		// Applied on every field start, so the theme stored in settings reaches all layouts and
		// the view.
		applyTheme();
		
		// Opens the tutorial 200 ms after the view starts. openTutorial clears versionChanged, so
		// it opens only once per detected version change.
		if (versionChanged)
			new Handler().postDelayed(new OpenTutorialRunnable(this), 200);
	}

	@Override
	public void onPress(int primaryCode) {
		// Any key press cancels a pending NextScanTask wait.
		if (nextScanPending)
			nextScanPending = false;

		// Set Vibration
		if (vibrationEnabled)
			vibrator.vibrate(20); // Vibration Effect: value in milliseconds

		// Set Sound Effect
		if (soundEnabled)
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);

		// Only the scanner key 301 and the hide key 306 have long-press actions. Key 301 schedules
		// OpenSettingsRunnable and key 306 ShowInputPickerRunnable, each 600 ms after the press on
		// a new main-thread Handler.
		if (primaryCode == 301) {
			longPressRunnable = new OpenSettingsRunnable(this);
			pressedKey = primaryCode;
			pressTime = System.currentTimeMillis();
			longPressHandler = new Handler();
			longPressHandler.postDelayed(longPressRunnable, longPressDelay);
		} else if (primaryCode == 306) {
			longPressRunnable = new ShowInputPickerRunnable(this);
			pressedKey = primaryCode;
			pressTime = System.currentTimeMillis();
			longPressHandler = new Handler();
			longPressHandler.postDelayed(longPressRunnable, longPressDelay);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRelease(int primaryCode) {		
		// If the same key is released before 600 ms, the long-press action is cancelled and the
		// short action below runs. A different key's release cancels and drops any pending
		// long-press runnable.
		if (pressedKey == primaryCode) {
			if ((System.currentTimeMillis() - pressTime) < longPressDelay
					&& longPressRunnable != null)
				longPressHandler.removeCallbacks(longPressRunnable);
		} else {
			if (longPressRunnable != null) {
				longPressHandler.removeCallbacks(longPressRunnable);
				longPressRunnable = null;
			}
		}
		
		// Refreshed on every release, since the focused field may have changed since the last key.
		inputConnection = getCurrentInputConnection();

		// While skipNextRelease is set, releases type nothing. The flag is cleared here only when
		// ignoreRelease is also set, and the two are then cleared together.
		if (skipNextRelease)
		{
			if (ignoreRelease)
			{
			skipNextRelease = false;
			ignoreRelease = false;
			}
			return;
		}
		
		switch (primaryCode) {
		case 302:
			// Each shift press steps 0→1→2→0 (off, one-shot shift, caps lock); the layout is drawn
			// shifted in states 1 and 2.
			shiftState = (shiftState + 1) % 3;
			switch (shiftState) {
			case 0:
				shiftOn = false;
				capsLock = false;
				break;
			case 1:
				shiftOn = true;
				capsLock = false;
				break;
			case 2:
				shiftOn = false;
				capsLock = true;
				break;
			}
			qwertyKeyboard.setShiftState(shiftState);
			qwertyKeyboard.setShifted(shiftOn || capsLock);
			keyboardView.invalidateAllKeys();
			break;
		case Keyboard.KEYCODE_DELETE:
			// A selection is replaced by empty text; with no selection, the one character before
			// the cursor is deleted.
			if (inputConnection.getSelectedText(0) != null) {
				inputConnection.commitText("", 1);
			} else {
				inputConnection.deleteSurroundingText(1, 0);
			}
			break;
		case Keyboard.KEYCODE_DONE:
			// Done hides the keyboard in IME_ACTION_DONE fields, types Enter in multi-line fields,
			// and otherwise sends the field's own editor action.
			if (enterAsAction) {
				hideInput();
				enterAsAction = false;
			}
			else if (multiLineInput)
				sendKeyCode(KeyEvent.KEYCODE_ENTER);
			else
			{
				inputConnection.performEditorAction(imeAction);
			}

			break;
		case 306:
			hideInput();
			break;
		case 301:
			openScanner();
			break;
		case 305:
			keyboardMode = 3;
			keyboardView.setKeyboardWithMode(symbolKeyboard, 3);
			keyboardView.invalidateAllKeys();
			break;
		case 307:
			keyboardMode = 2;
			keyboardView.setKeyboardWithMode(numberKeyboard, 2);
			keyboardView.invalidateAllKeys();
			break;
		case 304:
			keyboardMode = 0;
			keyboardView.setKeyboardWithMode(qwertyKeyboard, 0);
			keyboardView.invalidateAllKeys();
			break;
			
		case 303:
			// The numeric key opens whichever numeric pad the thin-keypad setting selects.
			if (thinKeypad)
			{
				keyboardMode = 4;
				keyboardView.setKeyboardWithMode(thinKeyboard, 4);
			}
			else
			{
				keyboardMode = 1;
				keyboardView.setKeyboardWithMode(t9Keyboard, 1);
			}
			keyboardView.invalidateAllKeys();
			break;
		default:
			// Any other code is typed as one character. A letter is uppercased under shift or caps
			// lock, and one-shot shift then drops back to off: after shift, 'a' types "A" and the
			// next 'b' types "b".
			char code = (char) primaryCode;
			if (Character.isLetter(code) && (capsLock || shiftOn)) {
				code = Character.toUpperCase(code);
				if (shiftOn)
				{
					shiftState = 0;
					shiftOn = false;
					qwertyKeyboard.setShiftState(shiftState);
					qwertyKeyboard.setShifted(capsLock);
					keyboardView.invalidateAllKeys();
				}
			}
			inputConnection.commitText(String.valueOf(code), 1);
		}
		skipNextRelease = false;
	}

	/**
	 * Typing happens in onRelease, so the per-key, text and swipe callbacks below do nothing.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		
	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeUp() {

	}

	/**
	 * Sends a full down and up pair so the field sees one complete key press; nothing is sent when
	 * there is no current connection.
	 */
	void sendKeyCode(int keyEventCode) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}
	}

	void commitText(String text) {
		InputConnection ic = getCurrentInputConnection();
		if (null != ic) {
			ic.commitText(text, 1);
		}
	}

	/**
	 * Holds "light" until onCreateInputView reads the stored value.
	 */
	private String keyboardTheme = "light";

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key updates only its own field, so settings changes apply without rebuilding the
		// view; unlisted keys are ignored.
		switch (key) {
		case "settings_keyboard_theme":
			keyboardTheme = prefs.getString("settings_keyboard_theme", "dark");
			applyTheme();
			break;
		case "settings_trigger_keys":
			triggerKeys = Integer.parseInt(prefs.getString("settings_trigger_keys", "0"));
			break;
		case "settings_timestamp_enabled":
			timestampEnabled = prefs.getBoolean("settings_timestamp_enabled", false);
			break;
		case "settings_timestamp_position":
			timestampPosition = prefs.getString("settings_timestamp_position", "");
			break;
		case "settings_continuous_scan":
			continuousScan = prefs.getBoolean("settings_continuous_scan", false);
			break;
		case "settings_vibration":
			vibrationEnabled = prefs.getBoolean("settings_vibration", false);
			break;
		case "settings_keyboard_sound":
			soundEnabled = prefs.getBoolean("settings_keyboard_sound", false);
			break;
		case "settings_functional_prefix":
			functionalPrefixes = FunctionKeys.parseKeyPairs(prefs.getString("settings_functional_prefix", null));
			break;
		case "settings_prefix":
			prefix = prefs.getString("settings_prefix", "");
			break;
		case "settings_suffix":
			suffix = prefs.getString("settings_suffix", "");
			break;
		case "settings_barcode_remove_character":
			removeCharacters = prefs.getString("settings_barcode_remove_character", "");
			break;
		case "settings_barcode_capital_letters":
			capitalMode = Integer.parseInt(prefs.getString("settings_barcode_capital_letters", "0"));
			break;
		case "settings_delimiter":
			delimiter = prefs.getString("settings_delimiter", "0");
			break;
		case "settings_delimiter_custom_key":
			customDelimiterKeys = FunctionKeys.parseKeyPairs(prefs.getString("settings_delimiter_custom_key", null));
			break;
		case "settings_delay_result_returned":
			resultDelay = (long) (Float.parseFloat(prefs.getString("settings_delay_result_returned", "1")) * 1000);
			break;
		case "settings_scan_interval":
			scanInterval = (long) (Float.parseFloat(prefs.getString("settings_scan_interval", "1")) * 1000);
			break;
		case "settings_keyboard_thin_keypad":
			thinKeypad = prefs.getBoolean("settings_keyboard_thin_keypad", false);
			// Only a numeric pad already showing is swapped, T9 (1) to thin (4) or back; other
			// layouts stay as they are.
			switch (keyboardMode)
			{
			case 1:
				keyboardMode = 4;
				setKeyboardMode(keyboardMode);
				keyboardView.invalidateAllKeys();
				break;
			case 4:
				keyboardMode = 1;
				setKeyboardMode(keyboardMode);
				keyboardView.invalidateAllKeys();
				break;
			}
			break;
		}
	}

	/**
	 * Returning true consumes every key event delivered to the keyboard view itself.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// In trigger mode 4, the configured key code opens the scanner on release, ahead of the
		// Back and volume handling; -1 is used when no code is stored.
		if (triggerKeys == 4 && keyCode == prefs.getInt("settings_custom_trigger", -1)) {
			openScanner();
		} else
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back hides the keyboard only while it is shown; otherwise the event passes to
				// the app.
				if (isInputViewShown()) {
					hideInput();
				} else
					handled = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys open the scanner only in their trigger modes and only while no
				// scanner launch is recorded; otherwise the event is passed on.
				if ((triggerKeys == 1 || triggerKeys == 3) && !scannerLaunched)
					openScanner();
				else
					handled = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if ((triggerKeys == 2 || triggerKeys == 3) && !scannerLaunched)
					openScanner();
				else
					handled = false;
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
			}

		return handled;
	}

	/**
	 * Uses the same conditions as onKeyUp: the down event of each key whose release opens the
	 * scanner is consumed too, so neither half of that press is passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (triggerKeys == 4 && keyCode == prefs.getInt("settings_custom_trigger", -1)) {
			// consumed here; the scanner is opened on key up
		} else
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if ((triggerKeys != 1 && triggerKeys != 3) || scannerLaunched)
					handled = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if ((triggerKeys != 2 && triggerKeys != 3) || scannerLaunched)
					handled = false;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
			}

		return handled;
	}
	
	/**
	 * Length of the selection at the moment the scanner opened, or 0 with no selection; set by
	 * openScanner.
	 */
	int selectedTextLength = 0;

	void openScanner() {
		// The current screen rotation is passed to ScannerActivity as the "rotation" extra.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		Intent scanIntent = new Intent(this, ScannerActivity.class);
		scanIntent.putExtra("rotation", display.getRotation());
		// NEW_TASK is needed because a service, not an activity, starts it.
		scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		inputConnection = getCurrentInputConnection();
		// The selection length is read before the scanner covers the field, and scannerLaunched is
		// set before starting so the volume keys stop triggering.
		selectedTextLength = (inputConnection.getSelectedText(0) != null) ? inputConnection.getSelectedText(0).length() : 0;
		scannerLaunched = true;
		startActivity(scanIntent);
	}
	
	/**
	 * Any other mode value leaves the current layout unchanged.
	 */
	private void setKeyboardMode(int mode)
	{
		switch (mode)
		{
		case 0:
			keyboardView.setKeyboardWithMode(qwertyKeyboard, 0);
			break;
		case 1:
			keyboardView.setKeyboardWithMode(t9Keyboard, 1);
			break;
		case 2:
			keyboardView.setKeyboardWithMode(numberKeyboard, 2);
			break;
		case 3:
			keyboardView.setKeyboardWithMode(symbolKeyboard, 3);
			break;
		case 4:
			keyboardView.setKeyboardWithMode(thinKeyboard, 4);
			break;
		}
	}

	/**
	 * Builds the timestamp text from the timestamp settings. The ten flags hold year, month and
	 * day in slots 0-2, then hour, minute and second in slots 4, 6 and 8, with fixed true in slots
	 * 3, 5, 7 and 9. Year format is 0 when the setting is on, else 1. Separators are ordered
	 * date-time, date, time.
	 */
	final String buildTimestamp() {
		int style = Integer.parseInt(prefs.getString("settings_timestamp_datestyle", "0"));
		int yearFmt = prefs.getBoolean("settings_timestamp_year_format",
				true) ? 0 : 1;
		boolean[] flags = { prefs.getBoolean("settings_timestamp_showyear", true), prefs.getBoolean("settings_timestamp_showmonth", true), prefs.getBoolean("settings_timestamp_showday", true), true, prefs.getBoolean("settings_timestamp_showhour", true), true, prefs.getBoolean("settings_timestamp_showminute", true), true, prefs.getBoolean("settings_timestamp_showsecond", true), true };
		// Month style 1 ("MM"), as the timestamp settings preview shows it.
		int[] styles = { style, yearFmt, 1 };
		String[] separators = { prefs.getString("settings_timestamp_datetime_separator", "-"), prefs.getString("settings_timestamp_date_separator", "/"), prefs.getString("settings_timestamp_time_separator", ":") };
		DateFormatter formatter = new DateFormatter(flags, styles, separators);
		return formatter.format();
	}
	
	/**
	 * Hides the keyboard before starting the tutorial, then clears versionChanged.
	 */
	final void openTutorial()
	{
		hideInput();
		Intent intent = new Intent(this, TutorialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		versionChanged = false;
	}

	/**
	 * Sets the theme on all five layouts and the view, then redraws the keys.
	 */
	private void applyTheme() {
		qwertyKeyboard.setTheme(keyboardTheme);
		t9Keyboard.setTheme(keyboardTheme);
		thinKeyboard.setTheme(keyboardTheme);
		numberKeyboard.setTheme(keyboardTheme);
		symbolKeyboard.setTheme(keyboardTheme);
		keyboardView.setTheme(keyboardTheme);
		keyboardView.invalidateAllKeys();
	}

	/**
	 * Hides through the token of the input method's own window, using HIDE_NOT_ALWAYS.
	 */
	private void hideInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(this.getWindow().getWindow().getAttributes().token, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
