/*
 * Each click has the fragment start a view intent for the site's base address with the stored page
 * name appended; subclasses only choose that name.
 */
package hk.alvanor.barcodecamera.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a page of the website in the browser: the home page, or the page named by a subclass.
 */
class WebsiteClickListener implements View.OnClickListener {

    final AboutFragment fragment;
    final String page;

    WebsiteClickListener(AboutFragment fragment) {
        // An empty page name leaves the base address unchanged, which gives the home page.
        this(fragment, "");
    }

    WebsiteClickListener(AboutFragment fragment, String page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The name is appended exactly as stored, with no encoding or separator added, so it must
        // be a plain path segment.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/" + page)));
    }
}
