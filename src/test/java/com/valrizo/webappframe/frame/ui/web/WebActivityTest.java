/*
 * Drives WebActivity under Robolectric the way the app starts it, through the manifest's launcher
 * intent, and checks its web behaviour end to end. Most page events are fed into the chrome client
 * that the X5 WebView installed on its underlying system WebView, so they take the same path a
 * real page's would before reaching CustomWebChromeClient and the activity. The checks cover the
 * login load, title and progress, fullscreen custom views and Back, both file chooser forms
 * including the failure path, geolocation prompts and JavaScript alerts.
 */
package com.valrizo.webappframe.frame.ui.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.valrizo.webappframe.AppPermissions;
import com.valrizo.webappframe.BuildConfig;
import com.valrizo.webappframe.frame.ui.web.client.CustomWebChromeClient;
import com.valrizo.webappframe.frame.utils.ContentValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity activity;

    /** Starts the activity that the manifest's launcher intent names. */
    private WebActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APP_ID);
        // The class comes from the manifest's launcher component, so the cast below fails if that
        // entry does not name WebActivity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        activity = (WebActivity) Robolectric.buildActivity(start, launcher).setup().get();
        return activity;
    }

    private WebView x5() {
        // Child 0 because onCreate adds the web view before the progress bar.
        return (WebView) activity.getContentContainer().getChildAt(0);
    }

    private android.webkit.WebView systemWebView() {
        // getView exposes the system WebView that the X5 view wraps, which is where Robolectric's
        // shadow records loads and the chrome client.
        return (android.webkit.WebView) x5().getView();
    }

    /** The chrome client that the page's events reach through the system WebView. */
    private WebChromeClient page() {
        return shadowOf(systemWebView()).getWebChromeClient();
    }

    /**
     * enableLocate is static and the geolocation test sets it to false, so it is restored after
     * each test.
     */
    @After
    public void restoreLocate() {
        ContentValue.enableLocate = true;
    }

    @Test
    public void launchLoadsLoginPageAndShowsTitleAndProgress() throws Exception {
        launch();
        assertEquals(BuildConfig.LOGIN_URL, shadowOf(systemWebView()).getLastLoadedUrl());
        // Child 1 is the progress bar added after the web view.
        ProgressBar progress = (ProgressBar) activity.getContentContainer().getChildAt(1);

        page().onReceivedTitle(systemWebView(), "Login");
        page().onProgressChanged(systemWebView(), 40);
        assertEquals("Login", activity.getTitle().toString());
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Only 100 hides the bar; at 40 it stayed visible.
        page().onProgressChanged(systemWebView(), 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The permission named by this constant must be declared with signature protection.
        PermissionInfo push = activity.getPackageManager()
                .getPermissionInfo(AppPermissions.PushPermission.JPUSH_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, push.getProtection());
    }

    @Test
    public void customViewGoesFullscreenAndBackPressHidesIt() throws Exception {
        launch();
        // The X5 view returns the client set in onCreate, so custom views are shown on it
        // directly.
        CustomWebChromeClient client = (CustomWebChromeClient) x5().getWebChromeClient();
        View video = new View(activity);
        // Records which of the two custom-view callbacks has been called.
        boolean[] hidden = new boolean[2];

        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getContentContainer(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(isFullscreen());
        assertEquals(View.GONE, x5().getVisibility());

        // A second custom view while one is shown is refused: its own callback fires at once and
        // the first view stays up.
        client.onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertFalse(hidden[0]);

        // The first Back closes the custom view: its callback fires, the view leaves the
        // container, orientation returns to portrait and the activity keeps running.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, x5().getVisibility());
        assertFalse(isFullscreen());
        assertFalse(activity.isFinishing());

        // The loading view is created once and reused on later calls.
        View loading = page().getVideoLoadingProgressView();
        assertTrue(loading instanceof ProgressBar);
        assertSame(loading, page().getVideoLoadingProgressView());

        // With no custom view left, Back falls through to the default and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private boolean isFullscreen() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void fileChooserHandsPickedOrCancelledResultToThePage() throws Exception {
        launch();
        ShadowActivity shadow = shadowOf(activity);
        CustomWebChromeClient client = (CustomWebChromeClient) x5().getWebChromeClient();
        Uri picked = Uri.parse("content://files/1");
        List<Object> single = new ArrayList<>();
        List<Uri[]> array = new ArrayList<>();

        client.openFileChooser(single::add, "image/*", "");
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", content.getType());
        // receiveResult feeds the picked URI back through onActivityResult with the single-form
        // request code.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // The array form returns true and gets the picked URI as a one-element array.
        assertTrue(page().onShowFileChooser(systemWebView(), array::add, null));
        chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, array.get(0));

        // On cancel, the single form gets null and the array form an empty array rather than null.
        client.openFileChooser(single::add);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        page().onShowFileChooser(systemWebView(), array::add, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] {}, array.get(1));

        // Starting an activity now fails when nothing resolves the intent, so
        // openFileChooserDialog catches ActivityNotFoundException and calls onCancel, which hands
        // null to single.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.openFileChooser(single::add, "image/*");
        // One picked URI, then null from the cancel and null from the failed launch.
        assertEquals(Arrays.asList(picked, null, null), single);
    }

    @Test
    public void geolocationFollowsEnableLocateAndIsNotRemembered() throws Exception {
        launch();
        List<String> calls = new ArrayList<>();
        android.webkit.GeolocationPermissions.Callback callback =
                (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain);

        // Each prompt is answered straight from enableLocate, and retain is false both times, so
        // the origin is asked again next time.
        page().onGeolocationPermissionsShowPrompt("https://webapp.example", callback);
        ContentValue.enableLocate = false;
        page().onGeolocationPermissionsShowPrompt("https://webapp.example", callback);
        assertEquals(Arrays.asList("https://webapp.example true false",
                "https://webapp.example false false"), calls);
    }

    @Test
    public void jsAlertShowsToastAndCancelsResult() throws Exception {
        launch();
        JsResult result = new JsResult(null);

        // Returning true means the WebView shows no dialog of its own: the message becomes a toast
        // and the result is cancelled.
        assertTrue(page().onJsAlert(systemWebView(), BuildConfig.LOGIN_URL, "Saved", result));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(result).wasCancelled());
    }
}
