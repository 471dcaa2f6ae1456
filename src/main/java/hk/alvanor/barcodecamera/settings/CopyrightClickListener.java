package hk.alvanor.barcodecamera.settings;

class CopyrightClickListener extends WebsiteClickListener {

    CopyrightClickListener(AboutFragment fragment) {
        super(fragment, "copyright");
    }
}
