package com.valrizo.webappframe.frame.ui.web.client;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

/**
 * The screen that shows the web view. CustomWebChromeClient hands it fullscreen video, progress
 * and title changes.
 */
public interface WebHost {

    void setOrientation(int orientation);

    void enterFullscreen();

    void exitFullscreen();

    void fullViewAddView(View view);

    /**
     * Called once a custom view is shown, so the web view can be hidden behind it.
     */
    void onViewChanged();

    ViewGroup getContentContainer();

    void restoreContent();

    View createLoadingView();

    void onProgressUpdate(WebView view, int progress);

    void onTitleUpdate(WebView view, String title);
}
