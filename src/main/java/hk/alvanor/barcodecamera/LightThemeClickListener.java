/*
 * When clicked, writes "light" to settings_keyboard_theme. The fragment's ThemeChangeListener then
 * re-checks the matching radio button.
 */
package hk.alvanor.barcodecamera;

import android.view.View;

class LightThemeClickListener implements View.OnClickListener {
    final WelcomePageFragment fragment;

    LightThemeClickListener(WelcomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putString("settings_keyboard_theme", "light").apply();
    }
}
