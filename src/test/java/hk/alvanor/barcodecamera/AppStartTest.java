/*
 * Checks that each of the four screens can be created, started and resumed under Robolectric, and
 * that each ends with its window shown.
 */
package hk.alvanor.barcodecamera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void everyScreenOpens() {
        // setupActivity runs the whole start-up sequence, so a crash in any of those steps fails
        // the test here.
        assertTrue(Robolectric.setupActivity(WelcomeActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(TutorialActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(SettingActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Robolectric.setupActivity(ScannerActivity.class).getWindow().getDecorView().isShown());
    }
}
