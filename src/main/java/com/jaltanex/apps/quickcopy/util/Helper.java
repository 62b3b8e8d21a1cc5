package com.jaltanex.apps.quickcopy.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.listview.ListViewTextNewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Helper {
    static final String TAG = "QuickCopy";

    public static void Log(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void shareTextExcludingSelfApp(Context context, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startChooserExcludingSelfApp(context, sendIntent);
    }

    /**
     * Shares the file through the app's FileProvider, so the receiving app gets a content URI it
     * may read.
     */
    public static void shareImageExcludingSelfApp(Context context, String filePath) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooserExcludingSelfApp(context, sendIntent);
    }

    /**
     * This app takes shared text itself (ListViewTextNewActivity), so it is left out of the choices.
     */
    private static void startChooserExcludingSelfApp(Context context, Intent sendIntent) {
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.button_share));
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                new ComponentName[]{new ComponentName(context, ListViewTextNewActivity.class)});
        context.startActivity(chooser);
    }

    /**
     * Copies the content at uri into folderName of the app's external files folder under a new
     * name. Returns the copy's absolute path, or "" when it could not be copied.
     */
    public static String copyFileFromURI(Context context, Uri uri, String folderName) {
        File folder = context.getExternalFilesDir(folderName);
        if (folder == null) {
            return "";
        }
        File outputFile = null;
        try {
            outputFile = File.createTempFile("IMG_", "", folder);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            Log("Could not copy " + uri + ": " + e);
            if (outputFile != null) {
                outputFile.delete();
            }
            return "";
        }
    }
}
