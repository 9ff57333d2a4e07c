package com.daltero.trasform.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class BitmapUtils {

    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;

    /** Called with (output path, source path) once the output is written, before the call returns. */
    public interface SaveCallback {
        void onFinished(String outputPath, String sourcePath);
    }

    /** Called with (output path, source path) once the output is written, before the call returns. */
    public interface CompressCallback {
        void onFinished(String outputPath, String sourcePath);
    }

    /** Decodes the file sampled down by powers of two toward 1080x1920; null when it is no image. */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A copy of the bitmap with the text drawn at its bottom right; the bitmap itself when the text is empty. */
    public static Bitmap addWatermark(Bitmap bitmap, String text) {
        if (TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextSize(Math.max(12f, result.getWidth() / 20f));
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(text, result.getWidth() - margin, result.getHeight() - margin, paint);
        return result;
    }

    /** Writes the bitmap as a JPEG under a new name in dir and returns its path; null on failure. */
    public static String saveBitmapAsJpeg(Context context, Bitmap bitmap, String dir) {
        String path = dir + "/" + FileUtils.generateDefaultFileName() + ".jpg";
        return write(bitmap, Bitmap.CompressFormat.JPEG, 100, path) ? path : null;
    }

    /** Re-encodes src into out in the given format, with the watermark when it is not empty. */
    public static void compressFile(String src, String out, Bitmap.CompressFormat format,
                                    String watermark, SaveCallback callback) {
        if (convert(src, format, 100, out, 0, 0, watermark)) {
            callback.onFinished(out, src);
        }
    }

    /** Scales src to width x height and writes it into out with the given quality. */
    public static void compressImageWithCallback(String src, Bitmap.CompressFormat format, int quality,
                                                 String out, int width, int height, String watermark,
                                                 CompressCallback callback) {
        if (convert(src, format, quality, out, width, height, watermark)) {
            callback.onFinished(out, src);
        }
    }

    /** As compressImageWithCallback, returning the size text of the written file. */
    public static String compressAndGetSize(String src, Bitmap.CompressFormat format, int quality,
                                            String out, int width, int height, String watermark) {
        convert(src, format, quality, out, width, height, watermark);
        return FileUtils.getFileSizeText(out);
    }

    /** Width or height 0 keeps the picture's own size. */
    private static boolean convert(String src, Bitmap.CompressFormat format, int quality,
                                   String out, int width, int height, String watermark) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        if (width > 0 && height > 0 && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return write(addWatermark(bitmap, watermark), format, quality, out);
    }

    private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a PDF with one page per bitmap, each page the bitmap's size in points with the
     * bitmap embedded as a JPEG image. Returns the path, or null on failure.
     */
    public static String bitmapsToPdf(List<Bitmap> bitmaps, String path) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // Objects: 1 catalog, 2 page tree, then for page i: 3+3i page, 4+3i content, 5+3i image.
        int objectCount = 3 + bitmaps.size() * 3;
        int[] offsets = new int[objectCount];
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try {
            ascii(pdf, "%PDF-1.4\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < bitmaps.size(); i++) {
                kids.append(3 + i * 3).append(" 0 R ");
            }
            offsets[1] = pdf.size();
            ascii(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            offsets[2] = pdf.size();
            ascii(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + bitmaps.size() + " >>\nendobj\n");
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int page = 3 + i * 3;
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)) {
                    return null;
                }
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                offsets[page] = pdf.size();
                ascii(pdf, page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                        + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents "
                        + (page + 1) + " 0 R >>\nendobj\n");
                offsets[page + 1] = pdf.size();
                ascii(pdf, (page + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n"
                        + content + "\nendstream\nendobj\n");
                offsets[page + 2] = pdf.size();
                ascii(pdf, (page + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + jpeg.size() + " >>\nstream\n");
                jpeg.writeTo(pdf);
                ascii(pdf, "\nendstream\nendobj\n");
            }
            int xref = pdf.size();
            StringBuilder table = new StringBuilder("xref\n0 " + objectCount + "\n0000000000 65535 f \n");
            for (int n = 1; n < objectCount; n++) {
                table.append(String.format(Locale.US, "%010d 00000 n \n", offsets[n]));
            }
            table.append("trailer\n<< /Size ").append(objectCount).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            ascii(pdf, table.toString());
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream os = new FileOutputStream(path)) {
                pdf.writeTo(os);
            }
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }
}
