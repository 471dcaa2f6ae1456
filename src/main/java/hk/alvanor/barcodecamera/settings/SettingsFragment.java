/*
 * Main settings screen. onCreate loads the preference XML, fills the camera choice from the
 * device's cameras and hooks click handlers. Dialog preferences of the custom types open their own
 * dialog fragments, and three keys replace this screen with a sub-screen in content_frame. The
 * scan-interval item is enabled only while continuous scan is on. That state is set when the view
 * is created and updated on later preference changes while the fragment is resumed.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.alvanor.barcodecamera.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Shared preferences of this fragment's preference manager, read in onCreateView and by the
     * change listener.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are added in onCreate rather than onCreatePreferences, which is why that
        // method stays empty.
        addPreferencesFromResource(R.xml.settings);

        preferences = getPreferenceManager().getSharedPreferences();

        ListPreference cameraIDPreference = (ListPreference) findPreference("settings_camera_id");
        int numberOfCameras = Camera.getNumberOfCameras();
        // With zero or one camera there is nothing to choose, so the item only shows a
        // not-supported summary and cannot be opened.
        if (numberOfCameras < 2) {
            cameraIDPreference.setSummary(R.string.settings_camera_id_not_supported);
            cameraIDPreference.setSelectable(false);
            cameraIDPreference.setEnabled(false);
        }
        else {
            // Labels and values are parallel arrays: entry i shows the facing of camera i and
            // stores the string of its index, such as "0" or "1".
            CharSequence[] cameraIDs = new CharSequence[numberOfCameras];
            CharSequence[] cameraIDValues = new CharSequence[numberOfCameras];

            Camera.CameraInfo info = new Camera.CameraInfo();

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);

                // Any camera whose facing is not back is labelled as the front camera.
                cameraIDs[i] = (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? getString(R.string.settings_camera_id_back_camera) : getString(R.string.settings_camera_id_front_camera);
                cameraIDValues[i] = Integer.toString(i);

                cameraIDPreference.setEntries(cameraIDs);
                cameraIDPreference.setEntryValues(cameraIDValues);
            }
        }

        // Set listeners
        findPreference("settings_timestamp_enabled").setOnPreferenceClickListener(this);
        findPreference("settings_more_app").setOnPreferenceClickListener(this);
        findPreference("settings_about").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        // Initial enabled state for the scan interval, taken from the saved continuous-scan flag
        // with false when it is unset.
        boolean continuousScan = preferences.getBoolean("settings_continuous_scan", false);
        findPreference("settings_scan_interval").setEnabled(continuousScan);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is undone in onPause(), so changes are tracked only between the two calls.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Stays null for any preference that is not one of the custom dialog types, which then
        // falls through to the default handling.
        DialogFragment fragment = null;

        if (preference instanceof SeekBarDialogPreference) {
            fragment = SeekBarDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof TriggerKeyDialogPreference) {
            fragment = TriggerKeyDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof FunctionalPrefixDialogPreference) {
            fragment = FunctionalPrefixDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof AffixDialogPreference) {
            fragment = AffixDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof DelimiterDialogPreference) {
            fragment = DelimiterDialogFragment.newInstance(preference.getKey());
        }

        if (fragment != null) {
            // PreferenceDialogFragmentCompat looks up its preference through the target fragment
            // by key, so the target must be set before show.
            fragment.setTargetFragment(this, 0);
            // The class name serves as the fragment tag.
            fragment.show(this.getFragmentManager(), fragment.getClass().getName());
        }
        else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the continuous-scan key is acted on; every other key is ignored.
        switch (key) {
            case "settings_continuous_scan": {
                // Re-reads the flag so toggling continuous scan enables or disables the interval
                // item at once.
                findPreference("settings_scan_interval").setEnabled(preferences.getBoolean("settings_continuous_scan", false));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferenceFragmentCompat fragment = null;

        // Keys that are not listed leave fragment null, and the click is reported as not handled.
        switch (preference.getKey()) {
            case "settings_timestamp_enabled": {
                fragment = new TimestampSettingsFragment();
                break;
            }
            case "settings_more_app": {
                fragment = new MoreAppFragment();
                break;
            }
            case "settings_about": {
                fragment = new AboutFragment();
                break;
            }
        }

        if (fragment != null) {
            // Replacing content_frame with a back-stack entry lets the back button return to this
            // list.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();

            return true;
        }
        else {
            return false;
        }
    }
}
