/*
 * Dialog for a prefix or suffix preference that offers either no affix or a custom text.
 * newInstance stores the preference key in the arguments; the dialog base resolves the
 * AffixDialogPreference from that key, and onBindDialogView loads its mode and text into a radio
 * group and an edit field. Radio changes update selectedMode and show or hide the field, and only
 * a positive close writes the mode and text back through setAffix.
 */
package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hk.alvanor.barcodecamera.R;

public class AffixDialogFragment extends PreferenceDialogFragmentCompat implements RadioGroup.OnCheckedChangeListener {

    private EditText customEditText;

    /**
     * 0 for none, 1 for custom; it is set only in onCheckedChanged, which also runs when binding
     * checks the saved mode's button.
     */
    private int selectedMode;

    public static AffixDialogFragment newInstance(String key) {
        final AffixDialogFragment fragment = new AffixDialogFragment();
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DialogPreference getPreference() {
        return getAffixPreference();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        customEditText = view.findViewById(R.id.settings_affix_radio_custom_string);
        // The key picks the hint text; a missing key falls back to the prefix hint, and an unknown
        // key leaves the hint unset.
        switch (getArguments().getString("key", "settings_prefix")) {
            case "settings_prefix":
                customEditText.setHint(R.string.settings_prefix_hint);
                break;
            case "settings_suffix":
                customEditText.setHint(R.string.settings_suffix_hint);
                break;
        }
        RadioGroup radioGroup = view.findViewById(R.id.settings_affix_radio_group);
        // The listener is attached before the saved mode's button is checked, so that check runs
        // onCheckedChanged and sets selectedMode and the field's visibility. The child index
        // equals the mode: 0 is the first button, 1 the second.
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton) radioGroup.getChildAt(getAffixPreference().getMode())).setChecked(true);

        // Mode 1 means a non-empty affix is held; the cursor goes to the end of the prefilled
        // text.
        if (getAffixPreference().getMode() > 0) {
            customEditText.setText(getAffixPreference().getAffix());
            customEditText.setSelection(getAffixPreference().getAffix().length());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The typed text is sent even when mode 0 is chosen; setAffix then removes the stored
        // value.
        if (positiveResult)
            getAffixPreference().setAffix(selectedMode, customEditText.getText().toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.settings_affix_radio_none:
                selectedMode = 0;
                break;
            case R.id.settings_affix_radio_custom:
                selectedMode = 1;
                break;
        }
        // Any other checked id, including the none button, hides the field but keeps its text
        // until the dialog closes.
        if (checkedId != R.id.settings_affix_radio_custom) {
            customEditText.setVisibility(View.GONE);
        } else {
            customEditText.setVisibility(View.VISIBLE);
            customEditText.requestFocus();
        }
    }

    public AffixDialogPreference getAffixPreference() {
        return (AffixDialogPreference) super.getPreference();
    }
}
