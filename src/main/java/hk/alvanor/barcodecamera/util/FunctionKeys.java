/*
 * Builds a grid of function key buttons and parses stored key pair strings. addFunctionKeys lays
 * the 18 labels out in rows of 4 or 6. Each button gets the matching Android key code as its view
 * id and the fragment as its click listener, so the fragment can read the key code from the
 * clicked view's id. parseKeyPairs reverses KeyPairAdapter.serialize: it splits on semicolons and
 * lets KeyPair parse each "code,delay" piece.
 */
package hk.alvanor.barcodecamera.util;

import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import hk.alvanor.barcodecamera.R;
import hk.alvanor.barcodecamera.keypair.KeyPair;

import java.util.ArrayList;
import java.util.List;

public class FunctionKeys {
    /**
     * keyLabels and keyCodes are matched by index and must keep the same order and length. A label
     * without a code makes keyCodes[index] throw while its button is built.
     */
    private static final String[] keyLabels = new String[] {
            "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
            "ESC", "TAB", "PgUp", "PgDn", "HOME", "END"
    };

    private static final int[] keyCodes = new int[] {
            KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_F4,
            KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_F8,
            KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_F12,
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END
    };

    public static View addFunctionKeys(Fragment fragment, LinearLayout functionKeysLayout) {
        LinearLayout rowLayout;
        ViewGroup.LayoutParams rowParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button button;
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        // Landscape uses 6 columns, giving 3 full rows for 18 keys. Portrait uses 4 columns,
        // giving ceil(18 / 4) = 5 rows, with 2 filler cells at the end of the last row.
        int columns = fragment.getResources().getBoolean(R.bool.is_landscape) ? 6 : 4;
        for (int row = 0; row < Math.ceil((double)keyLabels.length / columns); row++) {
            rowLayout = new LinearLayout(fragment.getContext());
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < columns; column++) {
                int index = row * columns + column;
                if (index < keyLabels.length) {
                    button = new Button(new ContextThemeWrapper(fragment.getContext(), R.style.Widget_AppCompat_Button_Colored_Rounded));
                    button.setLayoutParams(buttonParams);
                    button.setText(keyLabels[index]);
                    // The key code becomes the view id, which is what lets the click listener tell
                    // the buttons apart.
                    button.setId(keyCodes[index]);
                    button.setBackgroundResource(R.drawable.button_background_selector);
                    button.setTextColor(ResourcesCompat.getColor(fragment.getResources(), R.color.accent, null));
                    // The fragment must implement View.OnClickListener, or this cast throws
                    // ClassCastException.
                    button.setOnClickListener((View.OnClickListener)fragment);
                    rowLayout.addView(button);
                } else {
                    // The filler is invisible rather than gone, so it keeps its weight share and
                    // the last row's buttons match the width of buttons in full rows.
                    button = new Button(fragment.getContext());
                    button.setLayoutParams(buttonParams);
                    button.setVisibility(View.INVISIBLE);
                    rowLayout.addView(button);
                }
            }
            functionKeysLayout.addView(rowLayout);
        }
        // Returns the same layout that was passed in, now holding the new rows after any views it
        // already had.
        return functionKeysLayout;
    }

    /**
     * Returns a list of given key-pairs from the original settings string.
     *
     * @param semicolonSeparatedKeyPairs String of list of semicolon-separated key-delay pairs
     * @return List of KeyPair objects
     */
    public static List<KeyPair> parseKeyPairs(String semicolonSeparatedKeyPairs) {
        List<KeyPair> keyPairs = new ArrayList<>();
        // Null or empty input gives an empty list. A trailing semicolon adds no entry because
        // split drops trailing empty strings, but an empty or malformed middle piece throws from
        // KeyPair.
        if (semicolonSeparatedKeyPairs != null && !semicolonSeparatedKeyPairs.isEmpty()) {
            String[] serializedKeyPairs = semicolonSeparatedKeyPairs.split(";");
            for(String serialized : serializedKeyPairs) {
                keyPairs.add(new KeyPair(serialized));
            }
        }
        return keyPairs;
    }
}
