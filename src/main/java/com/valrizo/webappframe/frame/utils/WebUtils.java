package com.valrizo.webappframe.frame.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrizo.webappframe.frame.ui.web.FileChooserCallback;
import com.valrizo.webappframe.frame.ui.web.client.WebHost;

public final class WebUtils {

    /**
     * Request codes of the file chooser, one for the single form and one for the array form. The
     * activity hands their results to onFileResult and onFileArrayResult.
     */
    public static final int REQUEST_FILE_CHOOSER = 1;
    public static final int REQUEST_FILE_CHOOSER_ARRAY = 2;

    public static void openFileChooserDialog(Activity activity, WebHost host, boolean isArray,
                                             FileChooserCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    isArray ? REQUEST_FILE_CHOOSER_ARRAY : REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            callback.onCancel();
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
