/*
 * Seek-bar preference that holds a float delay. The XML default is parsed to a Float, and the
 * initial value is loaded through setValue, which does not write it back.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class FunctionalPrefixDelayDialogPreference extends SeekBarDialogPreference {

    public FunctionalPrefixDelayDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Float.parseFloat(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A restored string such as "2.5" gives 2.5; without a restored value the start is 3.0
        // rather than the declared default.
        setValue(restorePersistedValue ? Float.parseFloat(getPersistedString((String) defaultValue)) : 3.0F);
    }
}
