package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void everyScreenOpens() {
        assertTrue(Robolectric.setupActivity(WelcomeActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(TutorialActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(SettingActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(ScannerActivity.class).getWindow().getDecorView().isShown());
    }

    @Test
    public void keyboardStartsInputOnAField() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(activity);
        activity.setContentView(field);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.other";

        BarcodeKeyboardService service = Robolectric.setupService(BarcodeKeyboardService.class);
        View view = service.onCreateInputView();
        ((android.view.inputmethod.InputMethod) service.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        assertNotNull(view);
        service.onRelease('a');
        System.out.println("FIELD=" + field.getText());
    }
}
