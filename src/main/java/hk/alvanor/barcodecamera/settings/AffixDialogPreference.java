/*
 * Holds a prefix or suffix string as a dialog preference, with a mode derived from it: 1 when text
 * is present and 0 when it is empty. The value lives as a string under the preference's own key.
 * setAffix either persists the value or removes the key, so an absent key and an empty string both
 * read back as mode 0.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import hk.alvanor.barcodecamera.R;

public class AffixDialogPreference extends DialogPreference {

    private String affix;
    private int mode;

    public AffixDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AffixDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AffixDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.settings_affix);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Integer.parseInt(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Without a restored value the affix starts empty, whatever the declared default is.
        affix = restorePersistedValue ? getPersistedString((String) defaultValue) : "";
        // Example: a stored "ABC" gives mode 1, and an empty string gives mode 0.
        mode = affix.length() > 0 ? 1 : 0;
    }

    public void setAffix(int mode, String affix) {
        // Only a positive mode with non-empty text takes the first branch. Anything else takes the
        // removal branch, which also empties the held text, and the mode is assigned either way.
        if (mode > 0 && affix.length() > 0) {
            persistString(affix);
            this.affix = affix;
        } else {
            getSharedPreferences().edit().remove(getKey()).apply();
            this.affix = "";
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public String getAffix() {
        return affix;
    }
}
