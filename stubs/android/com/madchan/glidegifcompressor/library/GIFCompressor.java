// Stand-in for GlideGifCompressor's GIFCompressor (com.madchan.glidegifcompressor, not served): decodes with Glide's
// gifdecoder, drops frames down to the target rate, scales, and encodes with Square's gifencoder.
package com.madchan.glidegifcompressor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class GIFCompressor {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private GIFCompressor() {
    }

    /** Works off the main thread and tells options.listener on the main thread. */
    public static void compress(Context context, CompressOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        CompressListener listener = options.listener;
        WORKER.execute(() -> {
            main.post(listener::onStart);
            try {
                encode(options);
                main.post(listener::onCompleted);
            } catch (Exception | OutOfMemoryError e) {
                main.post(() -> listener.onFailed(e));
            }
        });
    }

    private static void encode(CompressOptions options) throws IOException {
        byte[] bytes = GIFMetadataParser.readAll(options.source.getPath());
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() == 0) {
            throw new IOException("Not a readable GIF: " + options.source);
        }
        GifDecoder decoder = new StandardGifDecoder(new GIFMetadataParser.Bitmaps(), header, ByteBuffer.wrap(bytes));
        int frames = decoder.getFrameCount();
        int totalDelay = 0;
        for (int i = 0; i < frames; i++) {
            totalDelay += decoder.getDelay(i);
        }
        double sourceRate = totalDelay > 0 ? frames * 1000.0 / totalDelay : 0;
        double keep = options.targetFrameRate > 0 && sourceRate > 0
                ? Math.min(1, options.targetFrameRate / sourceRate) : 1;
        int width = options.targetWidth > 0 ? options.targetWidth : header.getWidth();
        int height = options.targetHeight > 0 ? options.targetHeight : header.getHeight();
        int colours = options.targetGctSize > 0 ? Math.min(options.targetGctSize, 256) : 256;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(options.sink.getPath()))) {
            GifEncoder encoder = new GifEncoder(out, width, height, 0);
            // Gifencoder's median cut, asked for at most the target's colours.
            ColorQuantizer quantizer = (pixels, max) -> MedianCutQuantizer.INSTANCE.quantize(pixels, Math.min(max, colours));
            int kept = 0;
            int[] shown = null;
            int shownDelay = 0;
            for (int i = 0; i < frames; i++) {
                decoder.advance();
                Bitmap frame = decoder.getNextFrame();
                // Keeps ceil((i + 1) * keep) of the first i + 1 frames; a kept frame stays up through the dropped ones.
                if (frame != null && kept < (int) Math.ceil((i + 1) * keep - 1e-9)) {
                    if (shown != null) {
                        encoder.addImage(shown, width, options(quantizer, shownDelay));
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    shown = new int[width * height];
                    scaled.getPixels(shown, 0, width, 0, 0, width, height);
                    if (scaled != frame) {
                        scaled.recycle();
                    }
                    shownDelay = 0;
                    kept++;
                }
                shownDelay += decoder.getDelay(i);
            }
            if (shown != null) {
                encoder.addImage(shown, width, options(quantizer, shownDelay));
            }
            encoder.finishEncoding();
        }
    }

    private static ImageOptions options(ColorQuantizer quantizer, int delayMs) {
        return new ImageOptions().setColorQuantizer(quantizer).setDelay(delayMs, TimeUnit.MILLISECONDS);
    }
}
