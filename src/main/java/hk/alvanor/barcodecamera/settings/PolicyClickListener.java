/*
 * Opens the privacy page by passing its page name to WebsiteClickListener.
 */
package hk.alvanor.barcodecamera.settings;

class PolicyClickListener extends WebsiteClickListener {

    PolicyClickListener(AboutFragment fragment) {
        super(fragment, "privacy");
    }
}
