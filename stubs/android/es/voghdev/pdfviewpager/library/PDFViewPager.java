// Stand-in for PdfViewPager's PDFViewPager (es.voghdev.pdfviewpager, not served): one page per PDF page,
// drawn by the platform's PdfRenderer; a file the platform cannot open gives no page.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;

public class PDFViewPager extends ViewPager {

    private PdfRenderer renderer;

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (Exception | LinkageError e) {
            renderer = null;
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                    // Nothing more to release.
                }
            }
        }
        setAdapter(new PdfAdapter());
    }

    /**
     * The renderer is closed here when the pager leaves its window, while the library leaves
     * closing to an explicit close() on its PDFPagerAdapter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
            getAdapter().notifyDataSetChanged();
        }
    }

    private class PdfAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                // Pages are in points (1/72 in); twice that keeps text readable on phone screens.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                view.setImageBitmap(bitmap);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
