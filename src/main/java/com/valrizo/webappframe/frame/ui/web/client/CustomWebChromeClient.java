/*
 * Handles browser-engine callbacks for a web page and forwards screen, progress and title events
 * to a WebHost. Full-screen video is tracked through customView and customViewCallback between
 * show and hide. For a file upload it stores the pending ValueCallback in uploadMessage or
 * uploadMessageArray and opens a chooser dialog. The activity must later pass the picked file in
 * through onFileResult or onFileArrayResult, which answer and clear that pending callback.
 */
package com.valrizo.webappframe.frame.ui.web.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.valrizo.webappframe.frame.ui.web.FileChooserCallback;
import com.valrizo.webappframe.frame.utils.ContentValue;
import com.valrizo.webappframe.frame.utils.WebUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class CustomWebChromeClient extends WebChromeClient {

    private Activity            activity;

    private WebHost             host;

    private View                customView;

    private IX5WebChromeClient.CustomViewCallback  customViewCallback;

    private ValueCallback<Uri>    uploadMessage;

    private ValueCallback<Uri[]> uploadMessageArray;

    private View videoLoadingView;

    public CustomWebChromeClient(Activity activity, WebHost host) {
        super();
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Orientation and fullscreen are switched before the duplicate check, so a second request
        // while a view is shown still reapplies them.
        host.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.enterFullscreen();

        // Only one custom view is kept at a time; a second one is refused by telling its callback
        // it is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        host.fullViewAddView(view);
        customView = view;
        customViewCallback = callback;
        host.onViewChanged();
    }

    @Override
    public void onHideCustomView() {
        // Calls without a preceding show are ignored, leaving orientation and fullscreen
        // untouched.
        if (customView == null)
            return;
        host.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);
        if (host.getContentContainer() != null)
            host.getContentContainer().removeView(customView);
        customView = null;
        host.restoreContent();
        // The engine is told the view is gone only after the page content has been restored.
        customViewCallback.onCustomViewHidden();

        host.exitFullscreen();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Created once on the first request and cached for later videos.
        if (videoLoadingView == null) {
            videoLoadingView = host.createLoadingView();
        }
        return videoLoadingView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        host.onProgressUpdate(view, newProgress);
    }

    public boolean hasCustomView() {
        return customView != null;
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title) {
    	super.onReceivedTitle(view, title);
        host.onTitleUpdate(view, title);
    }

    /**
     * All three single-file variants ignore the accept-type and capture arguments and route to
     * openChooser.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        openChooser(valueCallback);
    }
    
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
    	openChooser(valueCallback);
    }
    
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        openChooser(valueCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        openArrayChooser(valueCallback);
        return true;
    }

    private void openChooser(ValueCallback<Uri> valueCallback) {
        uploadMessage = valueCallback;
        launchChooser(false);
    }

    private void openArrayChooser(ValueCallback<Uri[]> valueCallback) {
        uploadMessageArray = valueCallback;
        launchChooser(true);
    }

    /**
     * Sends null to each pending callback so the page's file input receives an answer after a
     * cancel.
     */
    public void cancelUploads() {
        if (uploadMessage != null) uploadMessage.onReceiveValue(null);
        if (uploadMessageArray != null) uploadMessageArray.onReceiveValue(null);
    }

    private void launchChooser(final boolean isArray) {
        WebUtils.openFileChooserDialog(activity, host, isArray, new FileChooserCallback() {
				@Override
				public void onCancel() {
					cancelUploads();
				}
			});
    }

    /**
     * A missing Intent or any result code other than RESULT_OK yields null; the callback is
     * cleared after one answer, so a later duplicate result stops at the early return.
     */
    public void onFileResult(Intent intent, int resultCode) {
        if (uploadMessage == null) return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null :
                intent.getData();
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }

    public void onFileArrayResult(Intent intent, int resultCode) {
        if (uploadMessageArray == null) return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null :
                intent.getData();
        // Multi-file callers get at most one URI; for example, resultCode RESULT_CANCELED gives an
        // empty array rather than null.
        if (result != null) uploadMessageArray.onReceiveValue(new Uri[] { result });
        else uploadMessageArray.onReceiveValue(new Uri[] {});
        uploadMessageArray = null;
    }
    
    /* (non-Javadoc)
     * @see com.tencent.smtt.sdk.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback)
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
    		GeolocationPermissionsCallback callback) {
    	// Grants or denies location according to the ContentValue.enableLocate flag; false as the
    	// third argument means the decision is not retained for that origin.
    	callback.invoke(origin, ContentValue.enableLocate, false);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The message is shown through WebUtils, then result.cancel() completes the script's
        // alert, and returning true suppresses the engine's own dialog.
        WebUtils.showMessage(activity, message);
        result.cancel();
        return true;
    }
}
