/*
 * Hosts the web app in an X5 WebView that fills a FrameLayout, with a horizontal progress bar over
 * its top, and loads the login URL on create. It is the WebHost for CustomWebChromeClient, which
 * reports progress and title and calls back here for fullscreen video. File chooser results come
 * back through onActivityResult and go to that client by request code.
 */
package com.valrizo.webappframe.frame.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.valrizo.webappframe.BuildConfig;
import com.valrizo.webappframe.frame.ui.web.client.CustomWebChromeClient;
import com.valrizo.webappframe.frame.ui.web.client.WebHost;
import com.valrizo.webappframe.frame.utils.WebUtils;

/**
 * The app's start: shows the web app's login page in an X5 WebView, with a progress bar on top.
 */
public class WebActivity extends Activity implements WebHost {

    /**
     * Root view: the web view is child 0, the progress bar child 1, and custom views are added
     * after them.
     */
    private FrameLayout container;

    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Used by onActivityResult and onBackPressed, so it must be set in onCreate before either can
     * run.
     */
    private CustomWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        chromeClient = new CustomWebChromeClient(this, this);
        // Set before loadUrl so the first page's progress and title updates already reach this
        // host.
        webView.setWebChromeClient(chromeClient);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Added after the web view so the bar draws over it.
        container.addView(webView);
        container.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(container);
        webView.loadUrl(BuildConfig.LOGIN_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes WebUtils starts the chooser with go to the client; any other code
        // takes the default path.
        if (requestCode == WebUtils.REQUEST_FILE_CHOOSER)
            chromeClient.onFileResult(data, resultCode);
        else if (requestCode == WebUtils.REQUEST_FILE_CHOOSER_ARRAY)
            chromeClient.onFileArrayResult(data, resultCode);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a custom view is shown, Back closes it instead of finishing the activity.
        if (chromeClient.hasCustomView())
            chromeClient.onHideCustomView();
        else
            super.onBackPressed();
    }

    @Override
    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void fullViewAddView(View view) {
        // Added last, so the view sits above the web view and the progress bar.
        getContentContainer().addView(view);
    }

    @Override
    public void onViewChanged() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void restoreContent() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public View createLoadingView() {
        return new ProgressBar(this);
    }

    @Override
    public void onProgressUpdate(WebView view, int progress) {
        progressBar.setProgress(progress);
        // The bar hides only at exactly 100; at 40 it shows 40 percent and stays visible.
        progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTitleUpdate(WebView view, String title) {
        setTitle(title);
    }
}
