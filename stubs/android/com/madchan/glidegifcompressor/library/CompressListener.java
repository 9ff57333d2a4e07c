// Stand-in for GlideGifCompressor's CompressListener (com.madchan.glidegifcompressor, not served); called on the main thread.
package com.madchan.glidegifcompressor.library;

public interface CompressListener {

    void onStart();

    void onCompleted();

    void onFailed(Throwable exception);
}
