/*
 * Robolectric tests of the three-step setup wizard in WelcomeActivity and of the tutorial that the
 * keyboard opens after install. The system's keyboard state is faked through the shadow
 * InputMethodManager lists and the secure default-input-method setting. steps() then reports which
 * step layout is visible. Step 1 goes out to the system settings through ConfigService, which
 * brings the wizard back. Step 2 reacts to input-method-changed broadcasts. The last test drives a
 * KeyboardHost to show the tutorial starting once, after a delay.
 */
package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A shadow shared by the helpers and tests; enable() fills its lists and step 3 reads
     * soft-input visibility from it.
     */
    private final ShadowInputMethodManager ims =
            shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE));

    /** The system lists this keyboard, as read from the manifest, among the enabled ones or not. */
    private void enable(boolean enabled) throws Exception {
        // Finds this app's service that answers the InputMethod action. GET_META_DATA is needed
        // because InputMethodInfo reads the keyboard's meta-data, and get(0) assumes the manifest
        // declares one such service.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        List<InputMethodInfo> list = Collections.singletonList(new InputMethodInfo(app, found.get(0)));
        ims.setInputMethodInfoList(list);
        ims.setEnabledInputMethodInfoList(enabled ? list : Collections.emptyList());
    }

    private void setDefault(String id) {
        // The tests write both the short and the full flattened component name here, and the
        // wizard accepts either one as its own keyboard being the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    private static WelcomeActivity launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
    }

    /**
     * Builds one digit per step in order, 1 when visible: only step 2 shown gives "010". Both GONE
     * and INVISIBLE count as 0.
     */
    private static String steps(WelcomeActivity a) {
        String shown = "";
        for (int id : new int[] {R.id.welcome_layout_step_1, R.id.welcome_layout_step_2, R.id.welcome_layout_step_3})
            shown += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        return shown;
    }

    @Test
    public void step1EnablesTheKeyboardAndComesBackActivated() throws Exception {
        enable(false);
        WelcomeActivity wizard = launch(launcher());
        assertEquals("100", steps(wizard));
        wizard.findViewById(R.id.button_input_method_setting).performClick();
        Intent config = shadowOf(app).getNextStartedService();
        assertEquals(ConfigService.class.getName(), config.getComponent().getClassName());
        // The click both starts ConfigService and opens the system input-method settings; each
        // getNext call consumes the recorded entry.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        enable(true);
        // The service is run directly with the same intent once the keyboard counts as enabled. It
        // is what starts WelcomeActivity again.
        Robolectric.buildIntentService(ConfigService.class, config).create().get().onHandleIntent(config);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<WelcomeActivity> returned = Robolectric.buildActivity(WelcomeActivity.class, back).setup();
        WelcomeActivity again = returned.get();
        assertEquals("010", steps(again));
        assertEquals("Keyboard activated", ShadowToast.getTextOfLatestToast());
        // A pause and resume must not repeat the toast, so the count stays at one.
        returned.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());

        // Pressing the step-1 button when the keyboard is already enabled only toasts again and
        // starts neither the service nor the settings screen.
        again.findViewById(R.id.button_input_method_setting).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void step2PicksTheKeyboardAndShowsSelectedOnceItIsTheDefault() throws Exception {
        enable(true);
        setDefault("com.example.ime/.OtherIme");
        WelcomeActivity wizard = launch(launcher());
        assertEquals("010", steps(wizard));
        // The button's only system call is the request that shows the input-method picker.
        assertEquals(List.of("showInputMethodPickerFromClient"), KeyboardHost.systemCalls(wizard.findViewById(R.id.button_input_method)::performClick));

        // A change broadcast while another keyboard is still the default keeps step 2 and shows no
        // toast. Only the broadcast after this keyboard becomes default moves to step 3.
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("010", steps(wizard));
        assertEquals(0, ShadowToast.shownToastCount());

        setDefault(new ComponentName(app, BarcodeKeyboardService.class).flattenToShortString());
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("001", steps(wizard));
        assertEquals("Keyboard selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void step3TestsTheKeyboardAndF1OpensADialog() throws Exception {
        enable(true);
        setDefault(new ComponentName(app, BarcodeKeyboardService.class).flattenToString());
        WelcomeActivity wizard = launch(launcher());
        assertEquals("001", steps(wizard));
        EditText field = wizard.findViewById(R.id.edittext_test);
        assertTrue(field.isFocused());
        assertTrue(ims.isSoftInputVisible());

        // The dialog opens on key up, not on key down.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        assertNull(ShadowDialog.getLatestDialog());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)
                instanceof EditText);
        assertEquals("OK", ((Button) dialog.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("Cancel", ((Button) dialog.findViewById(android.R.id.button2)).getText().toString());
        // The dialog cannot be dismissed by back or an outside touch, only by its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        wizard.findViewById(R.id.button_input_method_done).performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void keyboardOpensTheTutorialOnceAfterInstallAndItsPagesGuide() {
        KeyboardHost host = new KeyboardHost();
        // Removing the stored app version makes the keyboard treat this start as the first one
        // after install.
        host.prefs.edit().remove("app_version").commit();
        host.start(InputType.TYPE_CLASS_TEXT, 0);
        assertNull(host.nextStarted());
        // The tutorial launch is posted with a delay, so nothing is started until 200 ms pass. The
        // keyboard also asks once to hide itself. By the second start the version has been stored,
        // so no tutorial follows.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, host.hideRequests);
        host.start(InputType.TYPE_CLASS_TEXT, 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(host.nextStarted());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        Button previous = activity.findViewById(R.id.welcome_button_previous);
        Button next = activity.findViewById(R.id.welcome_button_next);
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Pages run from 0 to 4. Previous is hidden on page 0, and Next turns into Finish on page
        // 4. Stepping back and forward returns to the last page.
        for (int page = 1; page < 5; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, activity.pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals("Finish", next.getText().toString());
        previous.performClick();
        assertEquals("Next", next.getText().toString());
        next.performClick();

        RadioButton light = activity.findViewById(R.id.fragment_welcome_keyboard_theme_white);
        RadioButton dark = activity.findViewById(R.id.fragment_welcome_keyboard_theme_dark);
        assertTrue(light.isChecked());
        dark.performClick();
        assertEquals("dark", host.prefs.getString("settings_keyboard_theme", null));
        // Writing the preference from outside re-checks light, so the page follows preference
        // changes as well as writing them.
        host.prefs.edit().putString("settings_keyboard_theme", "light").commit();
        assertTrue(light.isChecked());
        assertFalse(dark.isChecked());

        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
