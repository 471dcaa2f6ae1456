/*
 * Runs a five-page ViewPager tutorial with Previous and Next buttons. updateButtons keeps the
 * buttons in step with the current page and is called from onResume and from the page-change
 * listener. The activity also finishes on any SCAN_RESULT local broadcast. That receiver is
 * registered in onCreate and removed in onDestroy.
 */
package hk.alvanor.barcodecamera;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class TutorialActivity extends AppCompatActivity {
    /**
     * pager and adapter are package-visible because the page click listeners read and move them.
     */
    ViewPager pager;
    TutorialPagerAdapter adapter;
    private final BroadcastReceiver scanReceiver = new TutorialFinishReceiver(this);
    private Button previousButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen to the scan result
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(scanReceiver,
                new IntentFilter("hk.alvanor.barcodecamera.SCAN_RESULT"));

        setContentView(R.layout.activity_welcome_new);

        previousButton = findViewById(R.id.welcome_button_previous);
        previousButton.setOnClickListener(new PreviousPageClickListener(this));

        nextButton = findViewById(R.id.welcome_button_next);
        nextButton.setOnClickListener(new NextPageClickListener(this));

        pager = findViewById(R.id.welcome_pager);
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    /**
     * On page 0 Previous is hidden and Next keeps its current text. On later pages, the last index
     * shows Finish and any other index shows Next. For example, with 5 pages the current item 4
     * gives 4+1 == 5, so the button shows Finish, and NextPageClickListener finishes the activity
     * at that index.
     */
    final void updateButtons() {
        if (pager.getCurrentItem() > 0) {
            previousButton.setVisibility(View.VISIBLE);

            if (pager.getCurrentItem() + 1 == adapter.getCount())
                nextButton.setText(R.string.action_finish);
            else
                nextButton.setText(R.string.action_next);
        } else {
            previousButton.setVisibility(View.INVISIBLE);
        }
    }

    class TutorialPagerAdapter extends FragmentPagerAdapter {
        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position builds a WelcomePageFragment whose arguments carry the position.
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet.
            return WelcomePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The pages are positions 0 to 4. WelcomePageFragment has its own layouts for 1 to 4,
            // and position 0 uses its default layout.
            return 5;
        }
    }
}
