package hk.alvanor.barcodecamera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.alvanor.barcodecamera.R;

/**
 * Main settings screen. It opens custom dialogs for its own dialog preference types and pushes
 * subscreens for three keys.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private SharedPreferences preferences;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        e(R.xml.settings);

        preferences = a().b();

        ListPreference cameraIDPreference = (ListPreference) a("settings_camera_id");
        int numberOfCameras = Camera.getNumberOfCameras();
        // With fewer than two cameras there is nothing to choose, so the camera choice is shown as
        // unsupported and turned off.
        if (numberOfCameras < 2) {
            cameraIDPreference.c(R.string.settings_camera_id_not_supported);
            cameraIDPreference.b(false);
            cameraIDPreference.a(false);
        }
        else {
            CharSequence[] cameraIDs = new CharSequence[numberOfCameras];
            CharSequence[] cameraIDValues = new CharSequence[numberOfCameras];

            Camera.CameraInfo info = new Camera.CameraInfo();

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);

                // Labels come from the facing direction, and any camera that is not back-facing is
                // labelled front. Two cameras facing the same way get the same label.
                cameraIDs[i] = (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? a(R.string.settings_camera_id_back_camera) : a(R.string.settings_camera_id_front_camera);
                // The stored value is the camera index as a string, "0", "1" and so on.
                cameraIDValues[i] = Integer.toString(i);

                cameraIDPreference.a(cameraIDs);
                cameraIDPreference.b(cameraIDValues);
            }
        }

        // Set listeners
        a("settings_timestamp_enabled").a(this);
        a("settings_more_app").a(this);
        a("settings_about").a(this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        // The scan interval is usable only while continuous scan is on. The default is off.
        boolean continuousScan = preferences.getBoolean("settings_continuous_scan", false);
        a("settings_scan_interval").a(continuousScan);

        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void q() {
        super.q();
        // This registration is undone in r(), so changes are tracked only between the two calls.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void r() {
        super.r();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void c(Preference preference) {
        DialogFragment fragment = null;

        // Each custom dialog preference gets its matching dialog fragment, created from the
        // preference key.
        if (preference instanceof SeekBarDialogPreference) {
            fragment = SeekBarDialogFragment.newInstance(preference.B());
        }
        else if (preference instanceof TriggerKeyDialogPreference) {
            fragment = TriggerKeyDialogFragment.newInstance(preference.B());
        }
        else if (preference instanceof FunctionalPrefixDialogPreference) {
            fragment = FunctionalPrefixDialogFragment.newInstance(preference.B());
        }
        else if (preference instanceof AffixDialogPreference) {
            fragment = AffixDialogFragment.newInstance(preference.B());
        }
        else if (preference instanceof DelimiterDialogPreference) {
            fragment = DelimiterDialogFragment.newInstance(preference.B());
        }

        if (fragment != null) {
            fragment.a(this, 0);
            fragment.a(this.l(), fragment.getClass().getName());
        }
        else {
            // Preference types not listed here fall back to the superclass handling.
            super.c(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        switch (key) {
            case "settings_continuous_scan": {
                // Keeps the scan interval's enabled state in step with the switch while the screen
                // is registered.
                a("settings_scan_interval").a(preferences.getBoolean("settings_continuous_scan", false));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean a(Preference preference) {
        PreferenceFragmentCompat fragment = null;

        // Keys other than these three leave fragment null, so the click is reported unhandled.
        switch (preference.B()) {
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
            // 4097: fragment open transition
            l().a().a(R.id.content_frame, fragment).a(4097).a((String) null).b();

            return true;
        }
        else {
            return false;
        }
    }
}
