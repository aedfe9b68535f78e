/*
 * Checks CropBuilder's launch and result contract under Robolectric. The builder's settings must
 * arrive as intent extras aimed at the chosen crop activity class, and each start overload must
 * use the expected request code. The static readers must pull output, aspect ratio and error from
 * a result intent, or return null when those extras are absent.
 */
package com.valrizo.webappframe.frame.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropBuilderTest {

    /** The crop screen is the caller's own; any activity class stands for it here. */
    private static class CropScreen extends Activity {}

    /**
     * Fixed URIs that both tests compare against the extras.
     */
    private final Uri source = Uri.parse("content://images/1");
    private final Uri destination = Uri.parse("file:///cache/cropped.jpg");

    /**
     * Each call builds a fresh builder, so settings from one launch don't carry into the next.
     */
    private CropBuilder builder() {
        return CropBuilder.of(source, destination).setActivityClass(CropScreen.class);
    }

    @Test
    public void requestCarriesExtrasAndLaunchesFromActivityAndFragments() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and host fragments.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        CropBuilder.CropOptions options = new CropBuilder.CropOptions();
        options.setCompressionQuality(80);

        // With no request code, start uses CropBuilder.REQUEST_CROP; 16:9 and 800x450 must come
        // back as float ratio extras and int size extras.
        builder().setAspectRatio(16, 9).withMaxResultSize(800, 450).withOptions(options)
                .start(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CropBuilder.REQUEST_CROP, started.requestCode);
        Intent intent = started.intent;
        assertEquals(CropScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getParcelableExtra(CropBuilder.EXTRA_INPUT_URI));
        assertEquals(destination, intent.getParcelableExtra(CropBuilder.EXTRA_OUTPUT_URI));
        assertTrue(intent.getBooleanExtra(CropBuilder.EXTRA_ASPECT_RATIO_SET, false));
        assertEquals(16f, intent.getFloatExtra(CropBuilder.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(9f, intent.getFloatExtra(CropBuilder.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(800, intent.getIntExtra(CropBuilder.EXTRA_MAX_SIZE_X, 0));
        assertEquals(450, intent.getIntExtra(CropBuilder.EXTRA_MAX_SIZE_Y, 0));
        // The options' settings are read from the launch intent itself, under the options key.
        assertEquals(80, intent.getIntExtra(CropBuilder.CropOptions.COMPRESSION_QUALITY, 0));

        // The explicit code 5 replaces REQUEST_CROP, and with the source ratio the X extra must
        // read 0 rather than the -1 fallback.
        builder().useSourceAspectRatio().start(activity, 5);
        started = shadow.getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(0, started.intent.getIntExtra(CropBuilder.EXTRA_ASPECT_RATIO_X, -1));

        Fragment fragment = new Fragment();
        // commitNow attaches the platform fragment before start uses it.
        activity.getFragmentManager().beginTransaction().add(fragment, "crop").commitNow();
        builder().start(activity, fragment);
        assertEquals(CropBuilder.REQUEST_CROP, shadow.getNextStartedActivityForResult().requestCode);

        android.support.v4.app.Fragment support = new android.support.v4.app.Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(support, "crop").commit();
        // commit is only queued, so pending transactions are run to attach the support fragment
        // before start is called.
        activity.getSupportFragmentManager().executePendingTransactions();
        builder().start(activity, support, 7);
        started = shadow.getNextStartedActivityForResult();
        // The support library keeps the fragment's index in the upper 16 bits.
        assertEquals(7, started.requestCode & 0xffff);
        assertEquals(CropScreen.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void resultReadsOutputErrorAndAspectRatioOrNull() {
        // The extras are set by hand, the way a crop screen would return them.
        Exception error = new IllegalStateException("crop failed");
        Bundle extras = new Bundle();
        extras.putParcelable(CropBuilder.EXTRA_OUTPUT_URI, destination);
        extras.putFloat(CropBuilder.EXTRA_ASPECT_RATIO, 1.5f);
        extras.putSerializable(CropBuilder.EXTRA_ERROR, error);
        Intent result = new Intent().putExtras(extras);

        assertEquals(destination, CropBuilder.getOutput(result));
        assertEquals(Float.valueOf(1.5f), CropBuilder.getAspectRatio(result));
        // Compared by message, so the check holds whether or not the exception comes back as the
        // same object.
        assertEquals(error.getMessage(), CropBuilder.getError(result).getMessage());

        // An intent with no extras must give null from each reader, not a default value.
        Intent empty = new Intent();
        assertNull(CropBuilder.getOutput(empty));
        assertNull(CropBuilder.getAspectRatio(empty));
        assertNull(CropBuilder.getError(empty));
    }
}
