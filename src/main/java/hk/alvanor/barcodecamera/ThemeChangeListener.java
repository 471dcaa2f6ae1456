/*
 * Re-syncs the welcome page's theme radio buttons whenever settings_keyboard_theme changes,
 * whether the change came from those buttons or from elsewhere. Changes to any other key are
 * ignored.
 */
package hk.alvanor.barcodecamera;

import android.content.SharedPreferences;

class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final WelcomePageFragment fragment;

    ThemeChangeListener(WelcomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("settings_keyboard_theme")) {
            fragment.updateThemeSelection();
        }
    }
}
