/*
 * Drives BarcodeKeyboardService in a Robolectric test the way the system would. The constructor
 * fakes the privileged channel the service uses to hide itself, registers it under a new window
 * token and hands that token to the service's window. start() then binds the service to the shared
 * EditText through a forwarding connection and shows the input view once. Tests must call start()
 * before tap(), hold(), key() or layout(), because those use the KeyboardView found during that
 * first show. hideRequests, view and packageName are plain state that tests read or set between
 * calls.
 */
package hk.alvanor.barcodecamera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.view.IInputMethodManager;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part for BarcodeKeyboardService: gives it a window token, starts input on a
 * text field of a focused activity, shows the keyboard, and counts the service's requests to hide
 * itself.
 */
class KeyboardHost {
    /**
     * Every field is built anew with each host, so each test gets a fresh activity, field and
     * service. The preferences are the app's default store, shared by the service and the tests
     * that edit them.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final EditText field = new EditText(activity);
    final BarcodeKeyboardService service = Robolectric.setupService(BarcodeKeyboardService.class);
    /**
     * Calling startInput and showSoftInputWithToken on this interface directly takes the place of
     * the system binding the keyboard.
     */
    final InputMethodService.InputMethodImpl inputMethod =
            (InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    final InputMethodPrivilegedOperations operations = new InputMethodPrivilegedOperations();
    /**
     * Reported in EditorInfo on each start(). A test sets it to the app's own package to act as if
     * one of the app's own fields had focus.
     */
    String packageName = "com.example.notes";
    KeyboardView view;
    /**
     * Counts hideMySoftInput calls made through the faked operations; tests compare it with 0 or
     * 1.
     */
    int hideRequests;

    /** A keyboard that was installed before, so its tutorial has been shown. */
    KeyboardHost() {
        // commit() writes synchronously, so the value is in place before the service is shown and
        // reads it.
        prefs.edit().putString("app_version", "1.4.0").commit();
        activity.setContentView(field);
        field.requestFocus();
        Binder token = new Binder();
        // Every call on the proxy returns null except asBinder, which returns the token.
        // hideMySoftInput also bumps the counter and completes the AndroidFuture passed as its
        // fourth argument, so a caller waiting on that future gets its answer.
        operations.set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hideMySoftInput")) {
                        hideRequests++;
                        ((AndroidFuture<?>) args[3]).complete(null);
                    }
                    return method.getName().equals("asBinder") ? token : null;
                }));
        // The registry is keyed by Binder, so this entry and the token given to the window below
        // must be the same object for the service to find its operations.
        InputMethodPrivilegedOperationsRegistry.put(token, operations);
        try {
            // setToken is not public on the window's class, so it is looked up and opened by
            // reflection. Any failure ends the test with an AssertionError.
            Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(service.getWindow(), token);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The field gets focus with these editor settings; the keyboard shows the first time. */
    KeyboardHost start(int inputType, int imeOptions) {
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        // Key events reach the field in order with the connection's other calls, as they do
        // through the system's connection.
        inputMethod.startInput(new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return field.dispatchKeyEvent(event);
            }
        }, info);
        // Only the first start() shows the input view and searches it for the KeyboardView. Later
        // starts keep the same view and only hand the service new editor settings.
        if (view == null) {
            inputMethod.showSoftInputWithToken(0, null, new Binder(), ImeTracker.Token.empty());
            view = find(service.getWindow().getWindow().getDecorView());
        }
        // Runs the work that startInput or the show posted to the main looper, so the layout is
        // settled before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return this;
    }

    /**
     * Searches depth-first from the given view and returns the first KeyboardView in child order,
     * or null when none lies below it.
     */
    private static KeyboardView find(View view) {
        if (view instanceof KeyboardView)
            return (KeyboardView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyboardView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Presses and releases keys on the keyboard view. */
    KeyboardHost tap(int... codes) {
        // Each code gets a press and a release, then the looper runs. Anything a key posts
        // therefore happens before the next key: tap(302, 'a') shifts first, then types.
        for (int code : codes) {
            service.onPress(code);
            service.onRelease(code);
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    /** Holds a key down for the long-press time, then releases it. */
    KeyboardHost hold(int code) {
        service.onPress(code);
        // Advances the main looper's clock 600 ms while the key is still down, so a delayed
        // long-press action fires before the release.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        service.onRelease(code);
        return this;
    }

    Keyboard.Key key(int code) {
        // Matches on each key's first code only, and returns null when the layout on show has no
        // such key.
        for (Keyboard.Key key : view.getKeyboard().getKeys())
            if (key.codes[0] == code)
                return key;
        return null;
    }

    /** Names the layout on show by a key that only it holds. */
    String layout() {
        // The checks run in this order and the first hit decides, so a layout holding none of q,
        // !, = or # is reported as thin.
        return key('q') != null ? "qwerty" : key('!') != null ? "symbol" : key('=') != null ? "number"
                : key('#') != null ? "t9" : "thin";
    }

    /** Presses and releases a hardware key; true when the keyboard consumed both events. */
    boolean hardKey(int keyCode) {
        boolean down = service.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The single & still calls onKeyUp when onKeyDown returned false, so the up event always
        // reaches the service. The result is true only if both events were consumed.
        return service.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode)) & down;
    }

    /** The class of the next activity that the app started, or null. */
    String nextStarted() {
        // Takes the intent off Robolectric's queue of started activities, so a second call returns
        // the next one or null. The short class name is relative to the package, as in
        // .ScannerActivity.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** Runs the action and names the calls that reached the system's input method service. */
    static List<String> systemCalls(Runnable action) throws Exception {
        Class<?> invoker = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
        // Kept so the proxy can forward each call to the real service and so that service can be
        // put back afterwards.
        Object system = ReflectionHelpers.callStaticMethod(invoker, "getService");
        List<String> calls = new ArrayList<>();
        // Replacing the cached service sends every later call through the recording proxy, which
        // still forwards to the real one.
        ReflectionHelpers.setStaticField(invoker, "sServiceCache", Proxy.newProxyInstance(
                KeyboardHost.class.getClassLoader(), new Class<?>[] {IInputMethodManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(system, args);
                }));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action never leaves the proxy in place for later
            // tests.
            ReflectionHelpers.setStaticField(invoker, "sServiceCache", system);
        }
        return calls;
    }

    String text() {
        return field.getText().toString();
    }
}
