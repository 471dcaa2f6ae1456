/*
 * Opens a store listing page when the button in MoreAppFragment is clicked, by starting a view
 * intent on a market URI through the fragment's activity.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MoreAppClickListener implements View.OnClickListener {
    final MoreAppFragment fragment;

    MoreAppClickListener(MoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("market://details?id=com.example.storeapp");
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
             // If no installed app can handle the market URI, the exception is caught and the
             // click does nothing.
             fragment.getActivity().startActivity(goMarket);
        } catch(ActivityNotFoundException e) {
        }

    }
}
