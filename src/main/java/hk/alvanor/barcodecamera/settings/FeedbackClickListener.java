/*
 * Handles the About screen's feedback button. It opens a mailto SENDTO intent with a fixed
 * recipient and a feedback subject through a chooser titled from a resource, using the stored
 * fragment to start the activity.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hk.alvanor.barcodecamera.R;

class FeedbackClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    FeedbackClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Sample Scanner");
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.settings_about_feedback_dialog_title)));
    }
}
