/*
 * Shows a fixed layout in place of any preference list. onCreateView inflates it, sets the title
 * and gives its single button a MoreAppClickListener that points back to this fragment.
 * onActivityCreated then turns on the action bar's up arrow.
 */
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
 * to app_name by onDestroyView().
 */
public class MoreAppFragment extends PreferenceFragmentCompat {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast needs the host to be an AppCompatActivity; any other activity type throws
        // ClassCastException here.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_app, null);

        // The title is set on every view creation, so it shows again when the fragment comes back
        // from the back stack after onDestroyView reset it.
        getActivity().setTitle(getString(R.string.about_more_app));

        Button moreAppMobilePosFreeTrialButton = view.findViewById(R.id.about_more_app_mobilepos_free_trial);
        // The listener keeps this fragment so it can reach the current activity at click time.
        moreAppMobilePosFreeTrialButton.setOnClickListener(new MoreAppClickListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().setTitle(getString(R.string.app_name));
    }
}
