// Stand-in for GlideGifCompressor's CompressOptions (com.madchan.glidegifcompressor, not served): what to compress and how.
package com.madchan.glidegifcompressor.library;

import android.net.Uri;

public class CompressOptions {

    /** Uris of file paths. */
    public Uri source;
    public Uri sink;
    public int targetWidth;
    public int targetHeight;
    /** Frames a second to keep; 0 keeps them all. */
    public int targetFrameRate;
    /** Most colours a frame may use; 0 means 256. */
    public int targetGctSize;
    public CompressListener listener;
}
