/*
 * Stores the trigger choice as an integer mode, written as a string under the preference key. For
 * mode 4 it also keeps a custom key code as an int under settings_custom_trigger.
 * onSetInitialValue loads the mode and, only for mode 4, the key code. setTrigger rewrites both,
 * so the custom entry exists only while mode 4 has a positive code, and it falls back to mode 0
 * otherwise.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import hk.alvanor.barcodecamera.R;

public class TriggerKeyDialogPreference extends DialogPreference {

    private int trigger;
    private int customTrigger;

    public TriggerKeyDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriggerKeyDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TriggerKeyDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.settings_trigger);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Integer.parseInt(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring parses the stored string, so "2" gives 2; otherwise the Integer from
        // onGetDefaultValue is used.
        trigger = restorePersistedValue ? Integer.parseInt(getPersistedString((String) defaultValue)) : (Integer) defaultValue;
        // A declared default is stored, so the keyboard reads the same mode.
        if (!restorePersistedValue) persistString(Integer.toString(trigger));
        // A missing custom entry reads as 0, the same value setTrigger stores when there is no
        // custom key.
        if (trigger == 4) customTrigger = getSharedPreferences().getInt("settings_custom_trigger", 0);
    }

    public void setTrigger(int mode, int customTrigger) {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        // Example: mode 4 with code 0 clears the entry and stores mode 0, while mode 1 with any
        // code also clears it and stores 1.
        if (mode == 4 && customTrigger > 0) {
            ed.putInt("settings_custom_trigger", customTrigger).apply();
            this.customTrigger = customTrigger;
        } else {
            this.customTrigger = 0;
            ed.remove("settings_custom_trigger").apply();
            if (mode == 4) mode = 0;
        }
        // Written after the fallback, so mode 4 without a positive code is persisted as 0.
        persistString(Integer.toString(mode));
        this.trigger = mode;
    }

    public int getTrigger() {
        return trigger;
    }

    public int getCustomTrigger() {
        return customTrigger;
    }
}
