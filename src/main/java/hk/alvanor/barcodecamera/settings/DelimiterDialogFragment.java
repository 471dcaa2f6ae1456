/*
 * Dialog for choosing the delimiter. At bind time it builds a radio group from a string array, and
 * the button at index 8 selects a custom key sequence that is edited as a list. Keys pressed in
 * the edit field, or taps on the function-key buttons that FunctionKeys adds, are shown by name
 * and appended to the KeyPairAdapter. The adapter's serialized form is both the value saved across
 * recreation and the custom value handed to DelimiterDialogPreference on a positive close.
 * onCreate runs before onBindDialogView, and its hasSavedState flag decides whether the list comes
 * from saved state or from the preference.
 */
package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import hk.alvanor.barcodecamera.R;
import hk.alvanor.barcodecamera.keypair.KeyPair;
import hk.alvanor.barcodecamera.keypair.KeyPairAdapter;
import hk.alvanor.barcodecamera.util.FunctionKeys;

public class DelimiterDialogFragment extends PreferenceDialogFragmentCompat implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private LinearLayout customKeyLayout;
    private LinearLayout customKeyCollapsible;
    private KeyPairAdapter keyPairAdapter;

    private EditText customEditText;
    private RadioGroup delimiterGroup;

    private int selectedDelimiter;
    private List<KeyPair> keyPairs;
    /**
     * Set in onCreate when a saved sequence exists and cleared after the next bind, so only the
     * bind that follows a recreation uses the restored list.
     */
    private boolean hasSavedState;

    public static DelimiterDialogFragment newInstance(String key) {
        final DelimiterDialogFragment fragment = new DelimiterDialogFragment();
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DialogPreference getPreference() {
        return getDelimiterPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Parses the sequence written by onSaveInstanceState; onBindDialogView later hands
            // this list to a new adapter.
            keyPairs = FunctionKeys.parseKeyPairs(savedInstanceState.getString("KEY_PAIR_SEQUENCE", null));
            hasSavedState = true;
        } else {
            keyPairs = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the adapter's current list, including keys added since the dialog opened, rather
        // than the stored preference.
        outState.putString("KEY_PAIR_SEQUENCE", keyPairAdapter.serialize());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        customKeyLayout = view.findViewById(R.id.settings_delimiter_custom_key_layout);
        customKeyCollapsible = view.findViewById(R.id.settings_delimiter_custom_key_collapsible);
        // FunctionKeys receives this fragment, whose onClick treats the clicked view's id as a key
        // code.
        FunctionKeys.addFunctionKeys(this, customKeyCollapsible);
        RecyclerView recyclerView = view.findViewById(R.id.settings_delimiter_custom_key_sequence);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        String customDelimiter = getDelimiterPreference().getCustomDelimiter();
        // Without saved state the list is rebuilt from the stored custom sequence, so reopening
        // the dialog drops unsaved edits.
        if (!hasSavedState) keyPairs = FunctionKeys.parseKeyPairs(customDelimiter);
        hasSavedState = false;
        keyPairAdapter = new KeyPairAdapter(getContext());
        keyPairAdapter.setKeyPairs(keyPairs);
        recyclerView.setAdapter(keyPairAdapter);

        customEditText = view.findViewById(R.id.settings_delimiter_custom_key);
        customEditText.setOnKeyListener(this);

        CheckBox expandToggle = view.findViewById(R.id.settings_delimiter_custom_key_expand);
        expandToggle.setOnCheckedChangeListener(this);

        // The listener is attached before the buttons are added and the saved mode's button is
        // checked, so that check runs onCheckedChanged and sets selectedDelimiter and the custom
        // section's visibility.
        delimiterGroup = view.findViewById(R.id.settings_delimiter_radio_group);
        delimiterGroup.setOnCheckedChangeListener(this);
        String[] delimiters = getResources().getStringArray(R.array.settings_delimiter);
        // Each button's id is its array index, so the checked id equals the delimiter mode stored
        // by the preference.
        for (int i = 0; i < delimiters.length; ++i) {
            // The themed wrapper gives buttons created in code the preference radio style.
            RadioButton radioButton = new AppCompatRadioButton(new android.support.v7.view.ContextThemeWrapper(getContext(),
                    R.style.Widget_AppCompat_CompoundButton_RadioButton_Preference));
            radioButton.setText(delimiters[i]);
            radioButton.setId(i);
            delimiterGroup.addView(radioButton);
        }
        ((RadioButton) delimiterGroup.getChildAt(getDelimiterPreference().getDelimiter())).setChecked(true);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The sequence is sent whatever mode is chosen; setDelimiter keeps it only for mode 8
            // and otherwise deletes the custom entry.
            getDelimiterPreference().setDelimiter(selectedDelimiter, keyPairAdapter.serialize());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedDelimiter = checkedId;
        switch (checkedId) {
            // Custom mode shows the key editor and hides buttons 1 through 7.
            case 8:
                customKeyLayout.setVisibility(View.VISIBLE);
                customKeyLayout.requestFocus();

                for (int i = 1; i < 8; ++i) delimiterGroup.getChildAt(i).setVisibility(View.GONE);
                break;
            default:
                // Only choosing button 0 makes buttons 1 through 7 visible again. Every non-custom
                // choice clears the key-name field and hides the editor.
                if (checkedId == 0)
                    for (int i = 1; i < 8; ++i) delimiterGroup.getChildAt(i).setVisibility(View.VISIBLE);
                customEditText.setText("");
                customKeyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Home, power and menu are left to the system by returning false; every other key is
        // consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
                return false;
        }

        String rawText = KeyEvent.keyCodeToString(keyCode);
        // keyCodeToString gives names such as KEYCODE_ENTER for code 66, which is shown as ENTER.
        // A code without a symbolic name comes back as a bare number, so it is shown as KEYCODE_
        // followed by the number.
        customEditText.setText(rawText.startsWith("KEYCODE_") ? rawText.substring(8, rawText.length()) : "KEYCODE_" + keyCode);
        customEditText.setSelection(customEditText.length());
        // Both the down and the up event update the field, but only the up event adds a pair, so
        // one press adds one entry.
        if (event.getAction() == KeyEvent.ACTION_UP) keyPairAdapter.addDefaultKeyPair(keyCode);
        return true;
    }

    public DelimiterDialogPreference getDelimiterPreference() {
        return (DelimiterDialogPreference) super.getPreference();
    }

    @Override
    public void onClick(View v) {
        // Builds an up event so that a button tap adds exactly one pair, with the button's id as
        // the key code; onKey never reads its view argument.
        onKey(null, v.getId(), new KeyEvent(KeyEvent.ACTION_UP, v.getId()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_delimiter_custom_key_expand:
                // A checked toggle collapses the function-key area, and an unchecked one shows it.
                customKeyCollapsible.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
