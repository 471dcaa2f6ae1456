/*
 * Builds the About screen as a preference fragment that holds no preferences and instead inflates
 * its own layout. onCreateView fills in the installed version name, retitles the host activity,
 * and gives each tappable view a listener object that keeps a reference back to this fragment so
 * it can start activities and read strings. onActivityCreated turns on the action bar's up arrow,
 * and onDestroyView restores the app-name title, so the changed title lasts only while this view
 * exists.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.alvanor.barcodecamera.R;

public class AboutFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // No preferences here
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast and getSupportActionBar() require the host to be an AppCompatActivity that has
        // an action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout params from the XML are not applied; the framework
        // attaches the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_about, null);

        // About
        getActivity().setTitle(getString(R.string.settings_category_about));

        // Set the version number
        TextView version = view.findViewById(R.id.about_app_version);
        try {
            // Flag 0 asks for basic package info only; the lookup is for this app's own package,
            // and the not-found branch only prints the trace and leaves the version text
            // unchanged.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Copyright click handler
        TextView copyright = view.findViewById(R.id.about_app_copyright);
        copyright.setOnClickListener(new CopyrightClickListener(this));
        // E-mail click handler
        TextView email = view.findViewById(R.id.about_app_email);
        email.setOnClickListener(new EmailClickListener(this));
        // Website click handler
        TextView website = view.findViewById(R.id.about_app_website);
        website.setOnClickListener(new WebsiteClickListener(this));
        // Feedback click handler
        Button feedback = view.findViewById(R.id.about_feedback);
        feedback.setOnClickListener(new FeedbackClickListener(this));
        // Policy click handler
        Button policy = view.findViewById(R.id.about_policy);
        policy.setOnClickListener(new PolicyClickListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the title set in onCreateView when the view is torn down.
        getActivity().setTitle(getString(R.string.app_name));
    }
}
