package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Test
    public void typesLettersDigitsAndSymbols() {
        KeyboardHost host = new KeyboardHost().show().start(TEXT, 0).tap('h', 'i', 32, '4', '2', '!');
        assertEquals("hi 42!", host.text());
    }

    @Test
    public void doneKeyHidesTheKeyboardInADoneField() {
        KeyboardHost host = new KeyboardHost().show().start(TEXT, EditorInfo.IME_ACTION_DONE).tap(-4);
        assertEquals(1, host.hideRequests);
        assertEquals("Done", host.key(-4).label);
    }
}
