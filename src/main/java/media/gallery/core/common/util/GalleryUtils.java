package media.gallery.core.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class GalleryUtils {

    /** Has the media scanner add the saved file, so the gallery shows it. */
    public static void notifyGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
