// Stand-in for GlideGifCompressor's GIFMetadata (com.madchan.glidegifcompressor, not served): what a GIF's header says.
package com.madchan.glidegifcompressor.library;

public class GIFMetadata {

    private final int width;
    private final int height;
    private final int frameCount;
    private final int frameRate;
    private final int gctSize;

    GIFMetadata(int width, int height, int frameCount, int frameRate, int gctSize) {
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
        this.frameRate = frameRate;
        this.gctSize = gctSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** Frames a second, from the frame delays. */
    public int getFrameRate() {
        return frameRate;
    }

    /** Colours in the global colour table; 0 when there is none. */
    public int getGctSize() {
        return gctSize;
    }
}
