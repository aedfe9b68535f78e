package com.valrizo.webappframe.frame.ui.web;

/**
 * Told when the file chooser could not be shown, so the page's pending upload is released.
 */
public interface FileChooserCallback {

    void onCancel();
}
