/*
 * Handles the About screen's e-mail entry. It opens a mailto SENDTO intent with a fixed recipient
 * and subject through a chooser titled from a resource, using the stored fragment to start the
 * activity and read the title.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hk.alvanor.barcodecamera.R;

class EmailClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    EmailClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // SENDTO with a mailto URI offers e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Sample Scanner");
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.settings_about_email_dialog_title)));
    }
}
