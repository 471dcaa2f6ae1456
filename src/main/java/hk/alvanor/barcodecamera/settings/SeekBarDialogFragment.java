/*
 * Edits a float preference with a seek bar whose integer positions map to evenly spaced values.
 * onCreate picks the minimum, maximum, step and message from the preference key. onBindDialogView
 * sizes the bar and shows the stored value. Moving the bar rewrites the message, and a positive
 * close writes the mapped value back. Because binding divides by step, onCreate must run first.
 */
package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import hk.alvanor.barcodecamera.R;

public class SeekBarDialogFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    private TextView messageView;
    private AppCompatSeekBar seekBar;
    /**
     * Value range and spacing for the current key; a position p stands for p * step + minimum.
     */
    private float minimum, maximum, step;
    private int messageResId;

    /**
     * Narrowed through getSeekBarPreference so callers get the preference from the base class
     * lookup.
     */
    @Override
    public DialogPreference getPreference(){
        return getSeekBarPreference();
    }

    public static SeekBarDialogFragment newInstance(String key) {
        // We create a new instance of SeekBarDialogFragment
        SeekBarDialogFragment fragment = new SeekBarDialogFragment();

        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the arguments have no key, the scan-interval range is used.
        final String key = getArguments().getString("key", "settings_scan_interval");

        switch (key) {
            case "settings_scan_interval": {
                minimum = 0;
                maximum = 10;
                step = 0.5f;
                messageResId = R.string.settings_scan_interval_message;
                break;
            }
            case "settings_scanner_vibration_interval": {
                minimum = 0;
                maximum = 2;
                step = 0.5f;
                messageResId = R.string.settings_vibration_interval_message;
                break;
            }
            case "settings_delay_result_returned": {
                minimum = 0.5f;
                maximum = 3;
                step = 0.5f;
                messageResId = R.string.settings_delay_result_returned_message;
                break;
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        messageView = view.findViewById(android.R.id.message);

        // Set up the SeekBar
        seekBar = view.findViewById(R.id.edit);

        // Bar length is the number of steps: scan interval (10 - 0) / 0.5 gives positions 0 to 20,
        // and the delay range (3 - 0.5) / 0.5 gives 0 to 5.
        seekBar.setMax((int)((maximum - minimum) / step));

        float progress = getSeekBarPreference().getValue();
        updateMessage(progress);
        // Stored value converted back to a position, for example 2.5 with minimum 0 and step 0.5
        // gives 5; the int cast truncates values between steps.
        seekBar.setProgress((int)((progress - minimum) / step));
        // The listener is attached after setProgress, so setting the start position does not go
        // through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void updateMessage(float progress) {
        // The message resource receives the float as its format argument.
        messageView.setText(getString(messageResId, progress));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Only the confirming button writes: position 5 on the delay range stores 5 * 0.5 +
            // 0.5 = 3.0.
            getSeekBarPreference().setValueAndPersist(seekBar.getProgress() * step + minimum);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Same mapping as the stored value, so the message always shows what a positive close
        // would save.
        updateMessage(progress * step + minimum);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) { }

    @Override
    public void onStopTrackingTouch(SeekBar seek) { }

    public SeekBarDialogPreference getSeekBarPreference() {
        return (SeekBarDialogPreference) super.getPreference();
    }
}
