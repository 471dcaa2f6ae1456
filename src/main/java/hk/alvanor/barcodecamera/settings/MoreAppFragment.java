package hk.alvanor.barcodecamera.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.alvanor.barcodecamera.R;

/**
 * Screen with one button that opens a store listing. The title it sets when inflated is put back
 * to app_name by d().
 */
public class MoreAppFragment extends PreferenceFragmentCompat {
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) j();
        activity.f().a(true);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_app, null);

        j().setTitle(a(R.string.about_more_app));

        Button moreAppMobilePosFreeTrialButton = (Button) view.findViewById(R.id.about_more_app_mobilepos_free_trial);
        // The listener keeps this fragment so it can start the store activity from it.
        moreAppMobilePosFreeTrialButton.setOnClickListener(new MoreAppClickListener(this));

        return view;
    }

    @Override
    public void d() {
        super.d();

        // The host activity keeps the last title set, so this undoes the title set at inflation.
        j().setTitle(a(R.string.app_name));
    }
}
