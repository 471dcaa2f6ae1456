/*
 * Links the timestamp preferences to a form built by hand. onCreateView inflates the layout, loads
 * saved values into the widgets and enables them according to the master checkbox. After that,
 * onActivityCreated attaches listeners, resets the shared format arrays and starts PreviewUpdater.
 * On each tick, widget state is copied into the arrays and rendered through DateFormatter.
 * onDestroyView stops the ticks and restores the title.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.alvanor.barcodecamera.R;
import hk.alvanor.barcodecamera.util.DateFormatter;

/**
 * Timestamp format screen. It builds its own view from widgets, refreshes a preview every second,
 * and writes all values to preferences only in onPause().
 */
public class TimestampSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, CheckBox.OnCheckedChangeListener {
    /**
     * Static, so all instances share these arrays; they stay null until onActivityCreated creates
     * them, and updatePreview needs them to exist.
     */
    private static int[] formatOptions = null;
    private static String[] separators = null;
    /**
     * Ten slots: the year, month, day, hour, minute and second checkboxes fill 0, 1, 2, 4, 6 and
     * 8, while 3, 5, 7 and 9 are always true.
     */
    private static boolean[] enabledFlags = null;
    /**
     * Date order chosen by the radio buttons, 0 to 2 in the same order as the three date-style
     * buttons; the preview reads this field rather than the buttons.
     */
    private int dateStyle = 0;
    SharedPreferences preferences;
    /**
     * Created in onActivityCreated; PreviewUpdater posts itself here every second.
     */
    Handler handler;
    TextView previewText;
    CheckBox timestampEnabledBox;
    CheckBox yearEnabledBox;
    SwitchCompat yearFormatSwitch;
    CheckBox monthEnabledBox;
    CheckBox dayEnabledBox;
    CheckBox hourEnabledBox;
    CheckBox minuteEnabledBox;
    CheckBox secondEnabledBox;
    RadioButton frontPositionButton;
    RadioButton backPositionButton;
    RadioButton yymmddButton;
    RadioButton mmddyyButton;
    RadioButton ddmmyyButton;
    EditText dateTimeSeparatorEdit;
    EditText dateSeparatorEdit;
    EditText timeSeparatorEdit;

    // Runnable to refresh the preview text periodically
    private Runnable updater = new PreviewUpdater(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached only after onCreateView has loaded the saved values, so the
        // setChecked calls in loadSettings trigger none of these callbacks.
        timestampEnabledBox.setOnCheckedChangeListener(this);
        yearEnabledBox.setOnCheckedChangeListener(this);
        monthEnabledBox.setOnCheckedChangeListener(this);
        dayEnabledBox.setOnCheckedChangeListener(this);
        hourEnabledBox.setOnCheckedChangeListener(this);
        minuteEnabledBox.setOnCheckedChangeListener(this);
        secondEnabledBox.setOnCheckedChangeListener(this);

        frontPositionButton.setOnClickListener(this);
        backPositionButton.setOnClickListener(this);

        yymmddButton.setOnClickListener(this);
        mmddyyButton.setOnClickListener(this);
        ddmmyyButton.setOnClickListener(this);

        // These starting values last only until the first tick, because the updater run below
        // calls readSettingsToArrays at once.
        enabledFlags = new boolean[10];
        for (int i = 0; i < 10; i++) {
            enabledFlags[i] = true;
        }

        formatOptions = new int[3];
        formatOptions[0] = 0;
        formatOptions[1] = 0;
        // Replaced by the value 1 from readSettingsToArrays on the first tick.
        formatOptions[2] = 3;

        separators = new String[3];
        separators[0] = "-";
        separators[1] = "/";
        separators[2] = ":";

        // The handler must exist before the first run, since PreviewUpdater posts its next tick to
        // it.
        handler = new Handler();
        // Runs the first refresh at once, and each run then schedules the next one second later.
        updater.run();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(getString(R.string.settings_timestamp));

        // Reads the app's default shared preferences, where loadSettings and saveSettings read and
        // write.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View view = inflater.inflate(R.layout.settings_datetime, null);

        timestampEnabledBox = view.findViewById(R.id.settings_timestamp_enabled);
        yearEnabledBox = view.findViewById(R.id.settings_timestamp_year_enabled);
        monthEnabledBox = view.findViewById(R.id.settings_timestamp_month_enabled);
        dayEnabledBox = view.findViewById(R.id.settings_timestamp_day_enabled);
        hourEnabledBox = view.findViewById(R.id.settings_timestamp_hour_enabled);
        minuteEnabledBox = view.findViewById(R.id.settings_timestamp_minute_enabled);
        secondEnabledBox = view.findViewById(R.id.settings_timestamp_second_enabled);

        previewText = view.findViewById(R.id.settings_timestamp_preview);

        yearFormatSwitch = view.findViewById(R.id.settings_timestamp_year);
        frontPositionButton = view.findViewById(R.id.settings_timestamp_position_front);
        backPositionButton = view.findViewById(R.id.settings_timestamp_position_back);
        yymmddButton = view.findViewById(R.id.settings_timestamp_datestyle_yymmdd);
        mmddyyButton = view.findViewById(R.id.settings_timestamp_datestyle_mmddyy);
        ddmmyyButton = view.findViewById(R.id.settings_timestamp_datestyle_ddmmyy);
        dateTimeSeparatorEdit = view.findViewById(R.id.settings_timestamp_date_time_seperator);
        dateSeparatorEdit = view.findViewById(R.id.settings_timestamp_date_seperator);
        timeSeparatorEdit = view.findViewById(R.id.settings_timestamp_time_seperator);

        // Widgets are filled before enabling, so the enabled state below follows the saved master
        // flag.
        loadSettings();

        setControlsEnabled(timestampEnabledBox.isChecked());

        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    @Override

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_timestamp_enabled: {
                // Turning the master checkbox off disables every other control in the form.
                setControlsEnabled(timestampEnabledBox.isChecked());
                break;
            }
            case R.id.settings_timestamp_year_enabled:
            case R.id.settings_timestamp_month_enabled:
            case R.id.settings_timestamp_day_enabled:
            case R.id.settings_timestamp_hour_enabled:
            case R.id.settings_timestamp_minute_enabled:
            case R.id.settings_timestamp_second_enabled: {
                // Only the year checkbox has an effect in updateYearSwitch; the other checkboxes
                // reach the preview on its next tick.
                updateYearSwitch(buttonView.getId());
                break;
            }
        }
    }

    private void setControlsEnabled(boolean enabled) {
        yearEnabledBox.setEnabled(enabled);
        monthEnabledBox.setEnabled(enabled);
        dayEnabledBox.setEnabled(enabled);
        hourEnabledBox.setEnabled(enabled);
        minuteEnabledBox.setEnabled(enabled);
        secondEnabledBox.setEnabled(enabled);

        frontPositionButton.setEnabled(enabled);
        backPositionButton.setEnabled(enabled);

        yymmddButton.setEnabled(enabled);
        mmddyyButton.setEnabled(enabled);
        ddmmyyButton.setEnabled(enabled);

        // The year format switch needs both the master flag and the year checkbox to be on.
        yearFormatSwitch.setEnabled(enabled && yearEnabledBox.isChecked());

        dateTimeSeparatorEdit.setEnabled(enabled);
        dateSeparatorEdit.setEnabled(enabled);
        timeSeparatorEdit.setEnabled(enabled);
    }

    /**
     * Copies the current widget state into the shared arrays each tick, so edits show in the
     * preview within a second even though nothing is saved yet.
     */
    private void readSettingsToArrays() {
        enabledFlags[0] = yearEnabledBox.isChecked();
        enabledFlags[1] = monthEnabledBox.isChecked();
        enabledFlags[2] = dayEnabledBox.isChecked();
        enabledFlags[3] = true;
        enabledFlags[4] = hourEnabledBox.isChecked();
        enabledFlags[5] = true;
        enabledFlags[6] = minuteEnabledBox.isChecked();
        enabledFlags[7] = true;
        enabledFlags[8] = secondEnabledBox.isChecked();
        enabledFlags[9] = true;

        formatOptions[0] = dateStyle;
        // The mapping is inverted: a checked year switch gives 0 and an unchecked one gives 1.
        formatOptions[1] = yearFormatSwitch.isChecked() ? 0 : 1;
        formatOptions[2] = 1;

        separators[0] = dateTimeSeparatorEdit.getText().toString();
        separators[1] = dateSeparatorEdit.getText().toString();
        separators[2] = timeSeparatorEdit.getText().toString();
    }

    private void loadSettings() {
        timestampEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_enabled", false));

        // A position string other than "front" or "back" leaves both radio buttons unchecked.
        String timestampPosition = preferences.getString("settings_timestamp_position", "back");

        switch (timestampPosition) {
            case "front": {
                frontPositionButton.setChecked(true);
                break;
            }
            case "back": {
                backPositionButton.setChecked(true);
                break;
            }
        }

        // A stored value that is not an integer throws NumberFormatException. A value outside 0 to
        // 2 still sets dateStyle but checks no button.
        switch (dateStyle = Integer.parseInt(preferences.getString("settings_timestamp_datestyle", "0")))
        {
            case 0: {
                yymmddButton.setChecked(true);
                break;
            }
            case 1: {
                mmddyyButton.setChecked(true);
                break;
            }
            case 2: {
                ddmmyyButton.setChecked(true);
                break;
            }
        }

        yearEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showyear", true));
        yearFormatSwitch.setChecked(preferences.getBoolean("settings_timestamp_year_format", true));
        monthEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showmonth", true));
        dayEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showday", true));
        hourEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showhour", true));
        minuteEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showminute", true));
        secondEnabledBox.setChecked(preferences.getBoolean("settings_timestamp_showsecond", true));

        dateTimeSeparatorEdit.setText(preferences.getString("settings_timestamp_datetime_separator", ","));
        dateSeparatorEdit.setText(preferences.getString("settings_timestamp_date_separator", "/"));
        timeSeparatorEdit.setText(preferences.getString("settings_timestamp_time_separator", ":"));
    }

    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("settings_timestamp_enabled", timestampEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_showyear", yearEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_year_format", yearFormatSwitch.isChecked());
        editor.putBoolean("settings_timestamp_showmonth", monthEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_showday", dayEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_showhour", hourEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_showminute", minuteEnabledBox.isChecked());
        editor.putBoolean("settings_timestamp_showsecond", secondEnabledBox.isChecked());

        // If the back button is not checked, including when neither button is checked, "front" is
        // saved.
        editor.putString("settings_timestamp_position", backPositionButton.isChecked() ? "back" : "front");

        // If no date-style button is checked, the key is not written and the earlier stored value
        // stays.
        if (yymmddButton.isChecked()) {
            editor.putString("settings_timestamp_datestyle", "0");
        }
        else if (mmddyyButton.isChecked()) {
            editor.putString("settings_timestamp_datestyle", "1");
        }
        else if (ddmmyyButton.isChecked()) {
            editor.putString("settings_timestamp_datestyle", "2");
        }

        editor.putString("settings_timestamp_datetime_separator", dateTimeSeparatorEdit.getText().toString());
        editor.putString("settings_timestamp_date_separator", dateSeparatorEdit.getText().toString());
        editor.putString("settings_timestamp_time_separator", timeSeparatorEdit.getText().toString());

        // apply stores the edits in memory at once and writes them to disk in the background.
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on every pause keeps what the user entered even when the screen is left without
        // any confirm step.
        saveSettings();
    }

    private void updateYearSwitch(int id) {
        switch (id) {
            // yearEnabledBox click event is to enable or disable the year switch
            case R.id.settings_timestamp_year_enabled: {
                // The switch follows the year checkbox only; the master flag is not checked here.
                yearFormatSwitch.setEnabled(yearEnabledBox.isChecked());
                break;
            }
        }
    }

    public void updatePreview() {
        readSettingsToArrays();

        // The arrays hold the widget state read just before, so the preview uses the current form,
        // not the saved preferences.
        DateFormatter df = new DateFormatter(enabledFlags, formatOptions, separators);

        previewText.setText(df.format());
    }

    @Override
    public void onClick(View v) {
        // The position buttons also call this method but match no case; their state is read only
        // when saving.
        switch (v.getId()) {
            case R.id.settings_timestamp_datestyle_yymmdd: {
                dateStyle = 0;
                break;
            }
            case R.id.settings_timestamp_datestyle_mmddyy: {
                dateStyle = 1;
                break;
            }
            case R.id.settings_timestamp_datestyle_ddmmyy: {
                dateStyle = 2;
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onActivityCreated starts the updater again when the view comes back.
        handler.removeCallbacks(updater);

        // Puts back the title that onCreateView replaced.
        getActivity().setTitle(getString(R.string.app_name));
    }
}
