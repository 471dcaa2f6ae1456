/*
 * Guides keyboard setup in three steps. updateSteps sets their visibility from two system checks:
 * whether an input method from this package is enabled, and whether one is the current default.
 * The steps are recomputed in onCreate and on every onResume, for example after returning from
 * system settings. When both checks pass, the test field in step 3 gets focus, the soft keyboard
 * and this activity's key listener, so F1 opens a dialog. scanReceiver and imeChangedReceiver are
 * registered in onCreate and unregistered in onDestroy.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnKeyListener {
    /**
     * Registered with LocalBroadcastManager, which carries SCAN_RESULT, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver scanReceiver = new WelcomeFinishReceiver(this);
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LinearLayout step3Layout;
    /**
     * Registered with the context rather than LocalBroadcastManager because
     * ACTION_INPUT_METHOD_CHANGED is a system broadcast, which the local manager never delivers.
     */
    public BroadcastReceiver imeChangedReceiver = new ImeChangedReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        step1Layout = findViewById(R.id.welcome_layout_step_1);
        step2Layout = findViewById(R.id.welcome_layout_step_2);
        step3Layout = findViewById(R.id.welcome_layout_step_3);

        updateSteps();

        // Register receiver for result from scanner
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, new IntentFilter("hk.alvanor.barcodecamera.SCAN_RESULT"));
        // Register receiver for change from default keyboard
        registerReceiver(imeChangedReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));

        // Keyboard setup button
        Button button_input_method_setting = findViewById(R.id.button_input_method_setting);
        // The setup listener calls back into isImeEnabled and showActivatedToast on this activity.
        button_input_method_setting.setOnClickListener(new ImeSetupClickListener(this));
        button_input_method_setting.requestFocus();

        // Keyboard selection button
        Button button_input_method = findViewById(R.id.button_input_method);
        button_input_method.setOnClickListener(new PickerClickListener(this));

        // Finish button
        Button button_input_method_done = findViewById(R.id.button_input_method_done);
        button_input_method_done.setOnClickListener(new FinishClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag shows the toast once per launching intent. Removing the extra stops later
        // resumes of the same intent from showing the toast again.
        if(getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("KEY_ACTIVATE_FROM_SETTINGS", false)) {
            showActivatedToast();

            getIntent().removeExtra("KEY_ACTIVATE_FROM_SETTINGS");
        }

        updateSteps();
    }

    final void showActivatedToast() {
        Toast.makeText(this, getString(R.string.welcome_keyboard_activated), Toast.LENGTH_SHORT).show();
    }

    final void showSelectedToast() {
        Toast.makeText(this, getString(R.string.welcome_keyboard_selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches by package name only, so any enabled input method from this package counts.
     */
    final boolean isImeEnabled() {
        boolean enabled = false;

        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = im.getEnabledInputMethodList();

        for (InputMethodInfo info : list) {
            if(info.getPackageName().equals(getPackageName())) {
                enabled = true;
                break;
            }
        }

        return enabled;
    }

    /**
     * DEFAULT_INPUT_METHOD holds a flattened component name of the form package/class. Its package
     * part is compared with this app's package, and a null or empty value gives false.
     */
    final boolean isImeDefault() {
        boolean isDefault = false;

        String id = android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);

        if(!TextUtils.isEmpty(id)) {
            ComponentName cn = ComponentName.unflattenFromString(id);

            isDefault = cn.getPackageName().equals(getPackageName());
        }

        return isDefault;
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed here, matching their registration in onCreate. The local
        // receiver uses the same LocalBroadcastManager instance it was registered with.
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        unregisterReceiver(imeChangedReceiver);
    }

    /**
     * The three states are exclusive. When not enabled, only step 1 is shown. When enabled but not
     * default, only step 2 is shown. When enabled and default, only step 3 is shown.
     */
    final void updateSteps() {
        step1Layout.setVisibility(isImeEnabled() ? View.GONE : View.VISIBLE);
        step2Layout.setVisibility(isImeDefault() || !isImeEnabled() ? View.GONE : View.VISIBLE);

        if(isImeEnabled() && isImeDefault()) {
            step3Layout.setVisibility(View.VISIBLE);

            EditText testField = findViewById(R.id.edittext_test);
            testField.requestFocus();
            // Attaching this listener routes the test field's key events to onKey, where F1 is
            // handled.
            testField.setOnKeyListener(this);

            // Show the soft keyboard on the test field
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            imm.showSoftInput(testField, 0);
        } else {
            step3Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the down and up events of F1 are consumed, but only the up event opens the dialog,
        // so one press gives one dialog. Any other key returns false and reaches the field as
        // usual.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_F1: {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    // Bring up a dialog
                    new AlertDialog.Builder(this)
                            .setView(new EditText(this))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(false)
                            .create()
                            .show();
                }

                break;
            }
            default:
                handled = false;

                break;
        }

        return handled;
    }
}
