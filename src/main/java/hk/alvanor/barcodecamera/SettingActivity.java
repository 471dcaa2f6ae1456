/*
 * Hosts the settings fragment beneath an action bar with an up arrow. The activity closes when any
 * SCAN_RESULT broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, both times on the application context's LocalBroadcastManager. Back and up first pop
 * entries from the framework fragment back stack before falling through to normal back handling.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import hk.alvanor.barcodecamera.settings.SettingsFragment;

public class SettingActivity extends AppCompatActivity {
    /**
     * Finishes this activity on any scan result, including the empty one sent when the scanner
     * closes without a decode.
     */
    private final BroadcastReceiver scanReceiver = new SettingsFinishReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, Fragment.instantiate(this, SettingsFragment.class.getName()))
                    .commit();

        // Listen to the scan result
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(scanReceiver,
                new IntentFilter("hk.alvanor.barcodecamera.SCAN_RESULT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The up arrow is routed through onBackPressed so that it pops fragments just as Back
        // does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // This checks the framework FragmentManager from getFragmentManager, not the support
        // manager that added SettingsFragment.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();

            return;
        }

        super.onBackPressed();
    }
}
