/*
 * Subclasses Keyboard so the layout parser records five special keys by their first key code:
 * shift, space, delete, done and barcode scan. Later calls swap those keys' icons for themed
 * drawables and relabel the return key. Each icon is looked up at runtime by its name, which is a
 * fixed prefix plus the theme string. setImeOptions only stores the editor's action and input
 * type, and setTheme reads them, so setImeOptions must come first for the return key to match the
 * field. setShiftState stores the state so that setTheme can redraw the shift icon in a new theme.
 */
package hk.alvanor.barcodecamera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

public class BarcodeKeyboardLayout extends Keyboard {
    private Key shiftKey;
    private Key spaceKey;
    private Key deleteKey;
    private Key returnKey;
    private Key barcodeKey;
    /**
     * 0 means off, 1 means on and 2 means caps lock, as in setShiftState. Any other value leaves
     * the current icon in place.
     */
    private int shiftState = 0;
    private int imeOptions = 0;
    private int inputType = 0;

    private Context context;
    private String theme;

    public BarcodeKeyboardLayout(Context context, int xmlLayoutResId, String theme) {
        super(context, xmlLayoutResId);
        this.context = context;
        this.theme = theme;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        // The Keyboard constructor parses the layout before this class's constructor body runs. At
        // that point context and theme are still null, so this method only records keys. The key
        // fields have no initializers because Java runs initializers after super(), and an
        // initializer would wipe out the keys captured here.
        Key key = new Key(res, parent, x, y, parser);
        // Only the first code is tested, and keys with any other code are returned unchanged. If
        // two keys share a code, the later key replaces the earlier one.
        switch (key.codes[0]) {
            case 302: // shift
                shiftKey = key;

                break;
            case 32: // space
                spaceKey = key;

                break;
            case KEYCODE_DELETE:
                deleteKey = key;

                break;
            case KEYCODE_DONE:
                returnKey = key;

                break;
            case 301: // barcode scan
                barcodeKey = key;

                break;
        }

        return key;
    }

    public void setImeOptions(int imeOptions, int inputType) {
        this.imeOptions = imeOptions;
        this.inputType = inputType;
    }

    public void setShiftState(int state) {
        shiftState = state;

        switch (state) {
            case 0: { // off
                shiftKey.icon = loadIcon("sym_keyboard_shift_holo_" + theme);

                break;
            }
            case 1: { // on
                shiftKey.icon = loadIcon("sym_keyboard_shifted_holo_" + theme);

                break;
            }
            case 2: { // caps lock
                shiftKey.icon = loadIcon("sym_keyboard_capslock_fill_holo_" + theme);

                break;
            }
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
     * Resources.NotFoundException. Every theme string therefore needs matching drawable names.
     */
    public Drawable loadIcon(String icon) {
        int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

        return context.getResources().getDrawable(id);
    }

    /**
     * imeOptions is also cleared, so a later setTheme falls into the default branch and keeps the
     * plain return icon.
     */
    public void resetReturnKey() {
        imeOptions = 0;

        returnKey.label = null;
        returnKey.icon = loadIcon("sym_keyboard_return_lxx_" + theme);
    }

    /**
     * The shift and return keys are null-checked, but the barcode, space and delete keys are used
     * directly. The layout must therefore contain keys with codes 301, 32 and KEYCODE_DELETE.
     */
    public void setTheme(String theme) {
        this.theme = theme;

        if(shiftKey != null)
            setShiftState(shiftState);

        barcodeKey.icon = loadIcon("ic_scan_barcode_" + theme);
        spaceKey.icon = loadIcon("sym_keyboard_space_holo_" + theme);
        deleteKey.icon = loadIcon("sym_keyboard_delete_holo_" + theme);

        if(returnKey != null) {
            // The mask keeps only the action bits. For example, IME_ACTION_SEARCH combined with
            // other flags still selects the search branch. The labelled branches change only the
            // label and keep whatever icon the key already has.
            switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE: {
                    returnKey.label = "Done";

                    break;
                }
                case EditorInfo.IME_ACTION_GO: {
                    returnKey.label = "Go";

                    break;
                }
                case EditorInfo.IME_ACTION_NEXT: {
                    returnKey.label = "Next";

                    break;
                }
                case EditorInfo.IME_ACTION_PREVIOUS: {
                    returnKey.label = "Prev";

                    break;
                }
                case EditorInfo.IME_ACTION_SEARCH: {
                    returnKey.label = null;
                    returnKey.icon = loadIcon("sym_keyboard_search_lxx_" + theme);

                    break;
                }
                case EditorInfo.IME_ACTION_SEND: {
                    returnKey.label = "Send";

                    break;
                }
                default:
                    resetReturnKey();

                    break;
            }

            // Multi-line input types (either multi-line flag, whatever the other flags) keep the
            // plain return key
            if ((inputType & (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)) != 0)
                resetReturnKey();
        }
    }
}
