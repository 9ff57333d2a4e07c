package com.daltero.trasform.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class ShareUtils {

    /** Opens a share chooser for the file, handed on through the app's FileProvider. */
    public static void share(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, "com.daltero.trasform.gj.fileprovider", new File(path));
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(FileUtils.getFileExtension(path).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
