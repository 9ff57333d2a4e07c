// Stand-in for GlideGifCompressor's GIFMetadataParser (com.madchan.glidegifcompressor, not served): reads a GIF
// file's header with Glide's gifdecoder.
package com.madchan.glidegifcompressor.library;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GIFMetadataParser {

    /** The uri is that of a file path (Uri.parse(path) or file://); an unreadable file gives all zeros. */
    public GIFMetadata parse(Uri uri) {
        byte[] bytes;
        try {
            bytes = readAll(uri.getPath());
        } catch (IOException e) {
            bytes = new byte[0];
        }
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        GifDecoder decoder = new StandardGifDecoder(new Bitmaps(), header, ByteBuffer.wrap(bytes));
        int frames = decoder.getFrameCount();
        int totalDelay = 0;
        for (int i = 0; i < frames; i++) {
            totalDelay += decoder.getDelay(i);
        }
        int frameRate = totalDelay > 0 ? Math.round(frames * 1000f / totalDelay) : 0;
        // Logical screen descriptor: byte 10 holds the colour table flag (0x80) and its size 2^(n+1).
        int gctSize = bytes.length > 10 && (bytes[10] & 0x80) != 0 ? 2 << (bytes[10] & 7) : 0;
        return new GIFMetadata(header.getWidth(), header.getHeight(), frames, frameRate, gctSize);
    }

    static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Plain allocations for the decoder; nothing is pooled. */
    static class Bitmaps implements GifDecoder.BitmapProvider {

        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
