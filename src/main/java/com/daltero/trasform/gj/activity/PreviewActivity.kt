/*
 * Previews the file named by the "Picture" extra. A path ending in .pdf is shown in a PDFViewPager
 * added to fl_container, with bg_img hidden. Any other path is loaded by Glide into bg_img.
 */
package com.daltero.trasform.gj.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.editor.BaseAdActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import es.voghdev.pdfviewpager.library.PDFViewPager

class PreviewActivity : BaseAdActivity() {

    /**
     * Only initialised in the PDF branch, so reading it while showing an image would throw.
     */
    private lateinit var pdfView: PDFViewPager

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).run {
            setTitle("预览")
            addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image)
                .setOnClickListener {
                    finish()
                }
        }

        // Throws if the activity is started without the extra.
        val image = intent.getStringExtra("Picture")!!
        // The check ignores case, so ".PDF" also opens the PDF viewer.
        if (image.endsWith(".pdf", true)) {
            findViewById<ImageView>(R.id.bg_img).visibility = View.GONE
            pdfView = PDFViewPager(this, image)
            findViewById<FrameLayout>(R.id.fl_container).addView(pdfView)
        } else {
            Glide.with(this).load(image).centerInside().into(findViewById<ImageView>(R.id.bg_img))
        }
        refreshAdsIfDue()
    }

}
