/*
 * Dialog for choosing the trigger key. A radio group sets a mode from 0 to 4, and choosing custom
 * shows an edit field. The next key pressed in that field is recorded as the key code. A positive
 * close stores the mode and the key code on the preference. Binding checks the radio button for
 * the saved mode and, for the custom mode, replays the saved key code so the field shows it.
 */
package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hk.alvanor.barcodecamera.R;

public class TriggerKeyDialogFragment extends PreferenceDialogFragmentCompat implements View.OnKeyListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Mode number from the radio group and the last key code captured; both are kept until a
     * positive close stores them.
     */
    private int selectedKeyMode, keyCode;
    private EditText customKeyEdit;

    @Override
    public DialogPreference getPreference(){
        return getTriggerKeyPreference();
    }

    public static TriggerKeyDialogFragment newInstance(String key) {
        // We create a new instance of TriggerKeyDialogFragment
        TriggerKeyDialogFragment fragment = new TriggerKeyDialogFragment();

        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Set up the trigger key settings
        customKeyEdit = view.findViewById(R.id.settings_trigger_custom_key);
        customKeyEdit.setOnKeyListener(this);

        RadioGroup keyRadioGroup = view.findViewById(R.id.settings_trigger_radio_group);
        // The listener is set before the saved button is checked, so checking it runs
        // onCheckedChanged and fills selectedKeyMode; otherwise a confirm without changes would
        // store mode 0.
        keyRadioGroup.setOnCheckedChangeListener(this);

        ((RadioButton) keyRadioGroup.getChildAt(getTriggerKeyPreference().getTrigger())).setChecked(true);
        // onKey is called with null view and event, which it never reads, to show the saved custom
        // key code.
        if (getTriggerKeyPreference().getTrigger() == 4)
            onKey(null, getTriggerKeyPreference().getCustomTrigger(), null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The key code is stored with every mode, including modes other than custom, and is 0
            // if no key was captured.
            getTriggerKeyPreference().setTrigger(selectedKeyMode, keyCode);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.settings_trigger_radio_none: {
                selectedKeyMode = 0;
                break;
            }
            case R.id.settings_trigger_radio_vol_up: {
                selectedKeyMode = 1;
                break;
            }
            case R.id.settings_trigger_radio_vol_down: {
                selectedKeyMode = 2;
                break;
            }
            case R.id.settings_trigger_radio_vol_up_down: {
                selectedKeyMode = 3;
                break;
            }
            case R.id.settings_trigger_radio_custom: {
                selectedKeyMode = 4;
                break;
            }
        }

        // The field is hidden for every mode except custom and gets focus when shown, so the next
        // key press goes to onKey.
        if (checkedId != R.id.settings_trigger_radio_custom) {
            customKeyEdit.setVisibility(View.GONE);
        }
        else {
            customKeyEdit.setVisibility(View.VISIBLE);
            customKeyEdit.requestFocus();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Home, power and menu are not consumed, so the system handles them and the captured
            // key code does not change.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU: {
                return false;
            }
            default: {
                // The field is set, not the parameter of the same name.
                this.keyCode = keyCode;

                // Named codes lose their 8-character "KEYCODE_" prefix, so KEYCODE_CAMERA is shown
                // as "CAMERA".
                String keyCodeName = KeyEvent.keyCodeToString(keyCode);

                // Unknown key codes come back as plain numbers without the KEYCODE_ prefix
                customKeyEdit.setText(keyCodeName.startsWith("KEYCODE_") ? keyCodeName.substring(8, keyCodeName.length()) : "KEYCODE_" + keyCode);

                // Consuming the event stops the key from being typed into the field, and it runs
                // for both key down and key up.
                return true;
            }
        }
    }

    public TriggerKeyDialogPreference getTriggerKeyPreference() {
        return (TriggerKeyDialogPreference) super.getPreference();
    }
}
