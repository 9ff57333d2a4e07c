package com.daltero.trasform.gj.util.gif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Writes bitmaps as an animated GIF with Square's gifencoder. */
public class GifEncoder {

    /**
     * @param screen    its size (times scale, when scale is above 0) is the GIF's size; every
     *                  frame is scaled to it
     * @param dither    Floyd-Steinberg dithering instead of nearest colours
     * @param quantizer the palette builder; null for gifencoder's median cut
     * @param delayMs   how long each frame shows
     * @param playOnce  play the frames once instead of looping forever
     * @return path, or null when the GIF could not be written
     */
    public static String encode(Bitmap screen, float scale, boolean dither, ColorQuantizer quantizer,
                                int delayMs, boolean playOnce, List<Bitmap> frames, String path) {
        File file = new File(path);
        try {
            int width = screen.getWidth();
            int height = screen.getHeight();
            if (scale > 0) {
                width = Math.max(1, Math.round(width * scale));
                height = Math.max(1, Math.round(height * scale));
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            ImageOptions options = new ImageOptions()
                    .setDelay(delayMs, TimeUnit.MILLISECONDS)
                    .setDitherer(dither ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE);
            if (quantizer != null) {
                options.setColorQuantizer(quantizer);
            }
            int[] pixels = new int[width * height];
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                com.squareup.gifencoder.GifEncoder encoder =
                        new com.squareup.gifencoder.GifEncoder(out, width, height, playOnce ? 1 : 0);
                for (Bitmap frame : frames) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    scaled.getPixels(pixels, 0, width, 0, 0, width, height);
                    encoder.addImage(pixels, width, options);
                }
                encoder.finishEncoding();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
