/*
 * A single tutorial page whose layout depends on the page number that newInstance stores in its
 * arguments. Pages 1 to 3 have their own layouts, page 4 adds the keyboard theme choice, and any
 * other number, including 0, uses the plain welcome layout. On page 4 the fragment loads the
 * default preferences and wires the light and dark buttons to write the theme. It also registers
 * ThemeChangeListener so the checked button follows settings_keyboard_theme, and onDestroyView
 * unregisters that listener.
 */
package hk.alvanor.barcodecamera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ScrollView;

public class WelcomePageFragment extends Fragment {
    private int page;
    /**
     * prefs and both radio buttons are set only on page 4 and stay null on other pages, so
     * updateThemeSelection must run only for page 4.
     */
    SharedPreferences prefs;
    private RadioButton whiteThemeButton;
    private RadioButton darkThemeButton;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new ThemeChangeListener(this);

    /**
     * The page number travels in the arguments Bundle, which survives fragment recreation. A
     * fragment built without newInstance would have null arguments in onCreate.
     */
    public static WelcomePageFragment newInstance(int page) {
        WelcomePageFragment fragment = new WelcomePageFragment();

        Bundle args = new Bundle();

        args.putInt("page", page);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView layout;

        switch (page) {
            case 1: {
                layout = (ScrollView) inflater.inflate(R.layout.fragment_welcome_1, container, false);

                break;
            }
            case 2: {
                layout = (ScrollView) inflater.inflate(R.layout.fragment_welcome_2, container, false);

                break;
            }
            case 3: {
                layout = (ScrollView) inflater.inflate(R.layout.fragment_welcome_3, container, false);

                break;
            }
            case 4: {
                layout = (ScrollView) inflater.inflate(R.layout.fragment_welcome_4, container, false);

                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                whiteThemeButton = layout.findViewById(R.id.fragment_welcome_keyboard_theme_white);
                whiteThemeButton.setOnClickListener(new LightThemeClickListener(this));

                darkThemeButton = layout.findViewById(R.id.fragment_welcome_keyboard_theme_dark);
                darkThemeButton.setOnClickListener(new DarkThemeClickListener(this));

                // The buttons are synced to the stored value before the listener is registered, so
                // the page opens with the current theme checked.
                updateThemeSelection();

                prefs.registerOnSharedPreferenceChangeListener(prefListener);

                break;
            }
            default: {
                layout = (ScrollView) inflater.inflate(R.layout.fragment_welcome, container, false);

                break;
            }
        }

        return layout;
    }

    void updateThemeSelection() {
        // The default is "light", and any unrecognised value also checks the white button.
        switch (prefs.getString("settings_keyboard_theme", "light")) {
            case "dark": {
                darkThemeButton.setChecked(true);

                break;
            }
            case "light":
            default: {
                whiteThemeButton.setChecked(true);

                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The page check mirrors the registration in onCreateView, and on other pages prefs is
        // null.
        if (page == 4)
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    }
}
