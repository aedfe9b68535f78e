/*
 * Builds the Intent that launches a crop activity and reads that activity's result back. A caller
 * starts with of(source, destination) and chains setters that write typed values into one private
 * Bundle under prefixed string keys. It must name the target activity with setActivityClass, then
 * call a start overload, which goes through getIntent to copy the Bundle onto a single reused
 * Intent. CropOptions gathers extra display and output settings in its own Bundle, which
 * withOptions merges in. The static getters decode the Intent the crop activity returns, using the
 * same keys.
 */
package com.valrizo.webappframe.frame.ui.crop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CropBuilder {


    @Retention(RetentionPolicy.SOURCE)
    public @interface CropStyle {}

    /**
     * Bit flags for gestures: scale is 1 and rotate is 2, and GESTURE_ALL combines them with OR to
     * give 3, so a value can be tested for each gesture with a bitwise AND.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_SCALE = 1;
    public static final int GESTURE_ROTATE = 1 << 1;
    public static final int GESTURE_ALL = GESTURE_SCALE | GESTURE_ROTATE;


    /**
     * Every extra key below starts with this prefix, so the crop activity has to read exactly the
     * same strings.
     */
    private static final String PACKAGE_PREFIX = "exampleapp.a1.b22.c6";

    /**
     * Default request code for the start overloads that take none; RESULT_ERROR is a result-code
     * value, separate from request codes.
     */
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_INPUT_URI = PACKAGE_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = PACKAGE_PREFIX + ".OutputUri";
    public static final String EXTRA_ASPECT_RATIO = PACKAGE_PREFIX + ".CropAspectRatio";
    public static final String EXTRA_ERROR = PACKAGE_PREFIX + ".Error";

    /**
     * Each *_SET boolean is written together with its X and Y pair, marking that the pair is
     * present in the Bundle.
     */
    public static final String EXTRA_ASPECT_RATIO_SET = PACKAGE_PREFIX + ".AspectRatioSet";
    public static final String EXTRA_ASPECT_RATIO_X = PACKAGE_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = PACKAGE_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_SET = PACKAGE_PREFIX + ".MaxSizeSet";
    public static final String EXTRA_MAX_SIZE_X = PACKAGE_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = PACKAGE_PREFIX + ".MaxSizeY";

    /**
     * The source and destination URIs are stored at once, so every Intent this builder produces
     * carries them.
     */
    public static CropBuilder of(@NonNull Uri source, @NonNull Uri destination) {
        return new CropBuilder(source, destination);
    }

    /**
     * One Intent is kept and reused, so each getIntent call updates and returns the same object
     * rather than a fresh one.
     */
    private Intent intent;
    private Class<?> activityClass;
    /**
     * Collects all chosen settings until getIntent copies them onto the Intent; activityClass
     * stays null until setActivityClass is called.
     */
    private Bundle extras;

    private CropBuilder(@NonNull Uri source, @NonNull Uri destination) {
        intent = new Intent();
        extras = new Bundle();
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * Writes the ratio as floats, e.g. 16 and 9 for a 16:9 crop, and sets the flag; calling this
     * again or calling useSourceAspectRatio overwrites the same keys, so the last call wins.
     */
    public CropBuilder setAspectRatio(float x, float y) {
        extras.putBoolean(EXTRA_ASPECT_RATIO_SET, true);
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Sets the same flag but stores 0 for both X and Y as ints, under the keys setAspectRatio
     * uses.
     */
    public CropBuilder useSourceAspectRatio() {
        extras.putBoolean(EXTRA_ASPECT_RATIO_SET, true);
        extras.putInt(EXTRA_ASPECT_RATIO_X, 0);
        extras.putInt(EXTRA_ASPECT_RATIO_Y, 0);
        return this;
    }

    /**
     * The annotated minimum is 100 per side; these annotations are lint hints only, so smaller
     * values are still stored unchanged.
     */
    public CropBuilder withMaxResultSize(@IntRange(from = 100) int maxWidth,
                                         @IntRange(from = 100) int maxHeight) {
        extras.putBoolean(EXTRA_MAX_SIZE_SET, true);
        extras.putInt(EXTRA_MAX_SIZE_X, maxWidth);
        extras.putInt(EXTRA_MAX_SIZE_Y, maxHeight);
        return this;
    }

    /**
     * putAll copies the option entries present at this moment, so options set on the CropOptions
     * afterwards do not reach this builder, and any key already here is replaced by the option's
     * value.
     */
    public CropBuilder withOptions(@NonNull CropOptions options) {
        extras.putAll(options.getBundle());
        return this;
    }

    /**
     * Uses REQUEST_CROP, 69, so the caller's onActivityResult has to match that code.
     */
    public void start(@NonNull Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    /**
     * The Context is only needed to resolve the target class; the result is delivered to the
     * fragment's onActivityResult.
     */
    public void start(@NonNull Context context, @NonNull Fragment fragment) {
        start(context, fragment, REQUEST_CROP);
    }

    public void start(@NonNull Context context, @NonNull android.support.v4.app.Fragment fragment) {
        start(context, fragment, REQUEST_CROP);
    }

    /**
     * Platform Fragment.startActivityForResult needs API 11, hence the target-API annotation; the
     * support-library overload below has no such limit.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    public void start(@NonNull Context context,
                      @NonNull android.support.v4.app.Fragment fragment,
                      int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    /**
     * Must run after setActivityClass, since the component is built from activityClass; extras are
     * added to the existing Intent on each call, so keys from earlier calls remain unless
     * overwritten.
     */
    public Intent getIntent(@NonNull Context context) {
        intent.setClass(context, activityClass);
        intent.putExtras(extras);
        return intent;
    }

    public CropBuilder setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    /**
     * Reads the output URI from the returned Intent, giving null when that extra is absent.
     */
    @Nullable
    public static Uri getOutput(@NonNull Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Returns null when the key is missing; a non-Float serializable value under that key would
     * make the cast throw ClassCastException.
     */
    public static Float getAspectRatio(@NonNull Intent result) {
        return (Float) result.getSerializableExtra(EXTRA_ASPECT_RATIO);
    }

    /**
     * Yields the Throwable stored under EXTRA_ERROR in the returned Intent, or null if no such
     * extra is present.
     */
    @Nullable
    public static Throwable getError(@NonNull Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }


    /**
     * A separate settings holder whose Bundle withOptions merges in; its setters return void, so
     * they are called one per statement rather than chained.
     */
    public static class CropOptions {

        /**
         * @see #setCompressionFormat(Bitmap.CompressFormat)
         */
        public static final String COMPRESSION_FORMAT_NAME = PACKAGE_PREFIX + ".CompressionFormatName";
        /**
         * @see #setCompressionQuality(int)
         */
        public static final String COMPRESSION_QUALITY = PACKAGE_PREFIX + ".CompressionQuality";
        /**
         * @see #setAllowedGestures(int, int, int)
         */
        public static final String ALLOWED_GESTURES = PACKAGE_PREFIX + ".AllowedGestures";
        /**
         * @see #setMaxBitmapSize(int)
         */
        public static final String MAX_BITMAP_SIZE = PACKAGE_PREFIX + ".MaxBitmapSize";
        /**
         * @see #setMaxScaleMultiplier(float)
         */
        public static final String MAX_SCALE_MULTIPLIER = PACKAGE_PREFIX + ".MaxScaleMultiplier";
        /**
         * @see #setImageToCropBoundsAnimDuration(int)
         */
        public static final String IMAGE_TO_CROP_BOUNDS_ANIM_DURATION = PACKAGE_PREFIX + ".ImageToCropBoundsAnimDuration";
        /**
         * @see #setDimmedLayerColor(int)
         */
        public static final String DIMMED_LAYER_COLOR = PACKAGE_PREFIX + ".DimmedLayerColor";
        /**
         * @see #setOvalDimmedLayer(boolean)
         */
        public static final String OVAL_DIMMED_LAYER = PACKAGE_PREFIX + ".OvalDimmedLayer";
        /**
         * @see #setShowCropFrame(boolean)
         */
        public static final String SHOW_CROP_FRAME = PACKAGE_PREFIX + ".ShowCropFrame";
        /**
         * @see #setCropFrameColor(int)
         */
        public static final String CROP_FRAME_COLOR = PACKAGE_PREFIX + ".CropFrameColor";
        /**
         * @see #setCropFrameStrokeWidth(int)
         */
        public static final String CROP_FRAME_STROKE_WIDTH = PACKAGE_PREFIX + ".CropFrameStrokeWidth";
        /**
         * @see #setShowCropGrid(boolean)
         */
        public static final String SHOW_CROP_GRID = PACKAGE_PREFIX + ".ShowCropGrid";
        /**
         * @see #setCropGridRowCount(int)
         */
        public static final String CROP_GRID_ROW_COUNT = PACKAGE_PREFIX + ".CropGridRowCount";
        /**
         * @see #setCropGridColumnCount(int)
         */
        public static final String CROP_GRID_COLUMN_COUNT = PACKAGE_PREFIX + ".CropGridColumnCount";
        /**
         * @see #setCropGridColor(int)
         */
        public static final String CROP_GRID_COLOR = PACKAGE_PREFIX + ".CropGridColor";
        /**
         * @see #setCropGridStrokeWidth(int)
         */
        public static final String CROP_GRID_STROKE_WIDTH = PACKAGE_PREFIX + ".CropGridStrokeWidth";

        /**
         * Returned directly by getBundle, so callers share this live Bundle rather than a copy.
         */
        private final Bundle extras = new Bundle();

        @NonNull
        public Bundle getBundle() {
            return extras;
        }

        /**
         * Stores the enum constant's name, e.g. "JPEG", so the receiver can restore it with
         * Bitmap.CompressFormat.valueOf.
         */
        public void setCompressionFormat(@NonNull Bitmap.CompressFormat format) {
            extras.putString(COMPRESSION_FORMAT_NAME, format.name());
        }

        /**
         * Only a lower bound of 0 is annotated, while Bitmap.compress takes quality in the range 0
         * to 100.
         */
        public void setCompressionQuality(@IntRange(from = 0) int compressQuality) {
            extras.putInt(COMPRESSION_QUALITY, compressQuality);
        }

        /**
         * Stores the three values as one int array in the fixed order scale, rotate, all; the
         * reader must use the same positions.
         */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAll) {
            extras.putIntArray(ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAll});
        }

        /**
         * The float range excludes 1.0 itself, so 1.0 falls outside the annotated range while 1.01
         * is inside.
         */
        public void setMaxScaleMultiplier(@FloatRange(from = 1.0, fromInclusive = false) float maxScale) {
            extras.putFloat(MAX_SCALE_MULTIPLIER, maxScale);
        }

        public void setImageToCropBoundsAnimDuration(
                @IntRange(from = 100) int durationMillis) {
            extras.putInt(IMAGE_TO_CROP_BOUNDS_ANIM_DURATION, durationMillis);
        }

        public void setMaxBitmapSize(@IntRange(from = 100) int maxBitmapSize) {
            extras.putInt(MAX_BITMAP_SIZE, maxBitmapSize);
        }

        /**
         * Expects a packed ARGB int, e.g. 0x80000000 for half-transparent black.
         */
        public void setDimmedLayerColor(@ColorInt int color) {
            extras.putInt(DIMMED_LAYER_COLOR, color);
        }

        public void setOvalDimmedLayer(boolean isOval) {
            extras.putBoolean(OVAL_DIMMED_LAYER, isOval);
        }

        public void setShowCropFrame(boolean isVisible) {
            extras.putBoolean(SHOW_CROP_FRAME, isVisible);
        }

        public void setCropFrameColor(@ColorInt int color) {
            extras.putInt(CROP_FRAME_COLOR, color);
        }

        public void setCropFrameStrokeWidth(@IntRange(from = 0) int width) {
            extras.putInt(CROP_FRAME_STROKE_WIDTH, width);
        }

        public void setShowCropGrid(boolean isVisible) {
            extras.putBoolean(SHOW_CROP_GRID, isVisible);
        }

        public void setCropGridRowCount(@IntRange(from = 0) int rowCount) {
            extras.putInt(CROP_GRID_ROW_COUNT, rowCount);
        }

        public void setCropGridColumnCount(@IntRange(from = 0) int columnCount) {
            extras.putInt(CROP_GRID_COLUMN_COUNT, columnCount);
        }

        public void setCropGridColor(@ColorInt int color) {
            extras.putInt(CROP_GRID_COLOR, color);
        }

        public void setCropGridStrokeWidth(@IntRange(from = 0) int width) {
            extras.putInt(CROP_GRID_STROKE_WIDTH, width);
        }

    }

}
