/*
 * Holds the functional prefix as a serialized key-sequence string under the preference's key.
 * onSetInitialValue loads it. setPrefix persists a non-empty value or removes the key for an empty
 * one, and getPrefix hands the current string to the dialog fragment to parse into its list.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import hk.alvanor.barcodecamera.R;

public class FunctionalPrefixDialogPreference extends DialogPreference {

    private String prefix;

    public FunctionalPrefixDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionalPrefixDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionalPrefixDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.settings_functional_prefix);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default stays a string because the value is a serialized sequence, not a number.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the fallback is the current field, which is null unless it was set
        // earlier; otherwise the XML default string is used as it is.
        prefix = restorePersistedValue ? getPersistedString(prefix) : (String) defaultValue;
    }

    public void setPrefix(String prefix) {
        // An empty string takes the removal branch instead of persistString(). The field is still assigned, so
        // getPrefix() then returns "".
        if (!prefix.isEmpty()) {
            persistString(prefix);
        } else {
            getSharedPreferences().edit().remove(getKey()).apply();
        }
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
