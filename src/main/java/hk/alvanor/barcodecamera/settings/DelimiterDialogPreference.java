/*
 * Stores the delimiter choice as an integer mode, written as a string under the preference key.
 * For mode 8 it also keeps a custom key sequence under a separate settings_delimiter_custom_key
 * entry. onSetInitialValue loads the mode and, when the mode is 8, the sequence. setDelimiter
 * writes both entries together, so the custom entry exists only while mode 8 has a non-empty
 * sequence.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import hk.alvanor.barcodecamera.R;

public class DelimiterDialogPreference extends DialogPreference {

    private int delimiter;
    private String customDelimiter;

    public DelimiterDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelimiterDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DelimiterDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.settings_delimiter);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Integer.parseInt(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring parses the persisted string, so "3" gives mode 3; otherwise the Integer from
        // onGetDefaultValue is used directly.
        delimiter = restorePersistedValue ? Integer.parseInt(getPersistedString((String) defaultValue)) : (Integer) defaultValue;
        // A declared default is stored, so the keyboard reads the same delimiter.
        if (!restorePersistedValue) persistString(Integer.toString(delimiter));
        // The sequence is loaded only for mode 8; for other modes customDelimiter keeps its
        // previous value, null on a fresh object, until setDelimiter runs.
        if (delimiter == 8) customDelimiter = getSharedPreferences().getString("settings_delimiter_custom_key", "");
    }

    public void setDelimiter(int mode, String customDelimiter) {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        // Example: mode 8 with an empty sequence removes the custom entry and falls back to mode
        // 0, while mode 3 with any sequence also removes it and keeps mode 3.
        if (mode == 8 && !customDelimiter.isEmpty()) {
            ed.putString("settings_delimiter_custom_key", customDelimiter).apply();
            this.customDelimiter = customDelimiter;
        } else {
            this.customDelimiter = "";
            ed.remove("settings_delimiter_custom_key").apply();
            if (mode == 8) mode = 0;
        }
        // mode is passed after the fallback above, so an empty custom sequence reaches persistString() as 0.
        persistString(Integer.toString(mode));
        this.delimiter = mode;
    }

    public int getDelimiter() {
        return delimiter;
    }

    public String getCustomDelimiter() {
        return customDelimiter;
    }
}
