package hk.alvanor.barcodecamera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

/**
 * Plays the system's part for BarcodeKeyboardService: binds it with a window token, creates its
 * input view, starts input on a text field in an activity, and counts the service's requests to
 * hide itself.
 */
class KeyboardHost {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final EditText field = new EditText(activity);
    final BarcodeKeyboardService service = Robolectric.setupService(BarcodeKeyboardService.class);
    final InputMethod inputMethod = (InputMethod) service.onCreateInputMethodInterface();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    final InputMethodPrivilegedOperations operations = new InputMethodPrivilegedOperations();
    KeyboardView view;
    int hideRequests;

    KeyboardHost() {
        activity.setContentView(field);
        field.requestFocus();
        Binder token = new Binder();
        operations.set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hideMySoftInput")) {
                        hideRequests++;
                        ((AndroidFuture<?>) args[3]).complete(null);
                    }
                    return method.getName().equals("asBinder") ? token : null;
                }));
        InputMethodPrivilegedOperationsRegistry.put(token, operations);
        service.getWindow().getWindow().getAttributes().token = token;
    }

    /** Creates the input view, as the system does the first time the keyboard shows. */
    KeyboardHost show() {
        view = (KeyboardView) service.onCreateInputView();
        return this;
    }

    /** Starts input on the field, as it gets focus with these editor settings. */
    KeyboardHost start(int inputType, int imeOptions) {
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.notes";
        inputMethod.startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        return this;
    }

    /** Presses and releases keys on the keyboard view. */
    KeyboardHost tap(int... codes) {
        for (int code : codes) {
            service.onPress(code);
            service.onRelease(code);
        }
        ShadowLooper.idleMainLooper();
        return this;
    }

    boolean showsKey(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys())
            if (key.codes[0] == code)
                return true;
        return false;
    }

    Keyboard.Key key(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys())
            if (key.codes[0] == code)
                return key;
        return null;
    }

    String text() {
        return field.getText().toString();
    }
}
