package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import hk.alvanor.barcodecamera.R;

/**
 * Dialog preference holding a single float edited through the seek bar layout.
 */
public class SeekBarDialogPreference extends DialogPreference {

    private float value;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.settings_seekbar);
    }

    /**
     * Sets the value of this seek bar preference without persisting it.
     *
     * @param value new value of the seek bar preference.
     */
    void setValue(float value) {
        this.value = value;
    }

    float getValue() {
        return value;
    }

    /**
     * Sets the value of this seek bar preference and persists it.
     *
     * @param value new value of the seek bar preference.
     */
    void setValueAndPersist(float value) {
        this.value = value;
        persistString(Float.toString(value));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default stays a string. onSetInitialValue parses it, so a non-numeric default throws
        // NumberFormatException.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On the non-restore path, defaultValue must be a String holding a float.
        value = Float.parseFloat(restorePersistedValue ?
                getPersistedString(Float.toString(value)) : (String) defaultValue);
        // persistString() runs on every initial set, including the default path.
        persistString(Float.toString(value));
    }
}
