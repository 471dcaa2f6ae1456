/*
 * Dialog for an optional functional prefix: an enable checkbox and, when it is checked, a
 * key-sequence editor whose list is held by a KeyPairAdapter. Pressed keys and taps on the
 * FunctionKeys buttons are named in the edit field and appended to the list. The adapter's
 * serialized text is saved across recreation and, on a positive close, handed to
 * FunctionalPrefixDialogPreference, after the list is emptied if the checkbox is off. onCreate and
 * onBindDialogView share keyPairs and hasSavedState to choose between the saved list and the
 * stored prefix.
 */
package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import hk.alvanor.barcodecamera.R;
import hk.alvanor.barcodecamera.keypair.KeyPair;
import hk.alvanor.barcodecamera.keypair.KeyPairAdapter;
import hk.alvanor.barcodecamera.util.FunctionKeys;

public class FunctionalPrefixDialogFragment extends PreferenceDialogFragmentCompat implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout customKeyLayout;
    private LinearLayout customKeyCollapsible;
    private KeyPairAdapter keyPairAdapter;

    private EditText customEditText;
    private CheckBox enabledCheckBox;

    private List<KeyPair> keyPairs;
    /**
     * True only between onCreate restoring a saved sequence and the next bind, so exactly one bind
     * uses the restored list.
     */
    private boolean hasSavedState;

    public static FunctionalPrefixDialogFragment newInstance(String key) {
        final FunctionalPrefixDialogFragment fragment = new FunctionalPrefixDialogFragment();
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DialogPreference getPreference() {
        return getFunctionalPrefixPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Parses the sequence that onSaveInstanceState wrote.
            keyPairs = FunctionKeys.parseKeyPairs(savedInstanceState.getString("KEY_PAIR_SEQUENCE", null));
            hasSavedState = true;
        } else {
            keyPairs = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serializes the live list, including additions not yet saved to the preference.
        outState.putString("KEY_PAIR_SEQUENCE", keyPairAdapter.serialize());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        customKeyLayout = view.findViewById(R.id.settings_functional_prefix_custom_key_layout);
        customKeyCollapsible = view.findViewById(R.id.settings_functional_prefix_custom_key_collapsible);
        FunctionKeys.addFunctionKeys(this, customKeyCollapsible);
        RecyclerView recyclerView = view.findViewById(R.id.settings_functional_prefix_custom_key_sequence);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        String customFunctionalPrefix = getFunctionalPrefixPreference().getPrefix();
        // A fresh open rebuilds the list from the stored prefix, so earlier unsaved edits are
        // dropped.
        if (!hasSavedState) keyPairs = FunctionKeys.parseKeyPairs(customFunctionalPrefix);
        hasSavedState = false;
        keyPairAdapter = new KeyPairAdapter(getContext());
        keyPairAdapter.setKeyPairs(keyPairs);
        recyclerView.setAdapter(keyPairAdapter);

        customEditText = view.findViewById(R.id.settings_functional_prefix_custom_key);
        customEditText.setOnKeyListener(this);

        enabledCheckBox = view.findViewById(R.id.settings_functional_prefix_enabled);
        // The listener is set before setChecked, so a change of state here runs onCheckedChanged
        // and shows or hides the editor. A stored non-empty sequence starts checked.
        enabledCheckBox.setOnCheckedChangeListener(this);
        enabledCheckBox.setChecked(keyPairs.size() > 0);

        CheckBox expandToggle = view.findViewById(R.id.settings_functional_prefix_custom_key_expand);
        expandToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // When the box is unchecked, the list is emptied before the adapter serializes it.
            if (!enabledCheckBox.isChecked()) keyPairs.clear();
            getFunctionalPrefixPreference().setPrefix(keyPairAdapter.serialize());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Home, power and menu go back to the system; every other key is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
                return false;
        }
        String rawText = KeyEvent.keyCodeToString(keyCode);
        // Example: code 66 gives KEYCODE_ENTER, which is shown as ENTER; an unnamed code is shown
        // as KEYCODE_ plus its number.
        customEditText.setText(rawText.startsWith("KEYCODE_") ? rawText.substring(8, rawText.length()) : "KEYCODE_" + keyCode);
        customEditText.setSelection(customEditText.length());
        // Only the up event appends, so one press adds one pair.
        if (event.getAction() == KeyEvent.ACTION_UP) keyPairAdapter.addDefaultKeyPair(keyCode);
        return true;
    }

    public FunctionalPrefixDialogPreference getFunctionalPrefixPreference() {
        return (FunctionalPrefixDialogPreference) super.getPreference();
    }

    @Override
    public void onClick(View v) {
        // A button tap becomes a single up event whose key code is the button's id.
        onKey(null, v.getId(), new KeyEvent(KeyEvent.ACTION_UP, v.getId()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_functional_prefix_enabled:
                // Unchecking clears the key-name field and hides the editor; the list itself is
                // cleared only on a positive close.
                if (isChecked) {
                    customKeyLayout.setVisibility(View.VISIBLE);
                    customKeyLayout.requestFocus();
                } else {
                    customEditText.setText("");
                    customKeyLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.settings_functional_prefix_custom_key_expand:
                // A checked toggle collapses the function-key area.
                customKeyCollapsible.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
