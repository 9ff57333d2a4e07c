/*
 * Lets the user crop an image file whose path arrives in the "Picture" extra. The file is decoded
 * on a background thread into the crop_image view, and the radio group switches that view between
 * a free crop frame and fixed aspect ratios. The top bar's right button reads the current cropped
 * bitmap, writes it as a JPEG on another background thread, then notifies the gallery, shows a
 * toast and closes. createIntent and init must agree on the "Picture" key, and the crop view is
 * the only state the handlers share.
 */
package com.daltero.trasform.gj.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.RadioGroup
import android.widget.Toast
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.app.util.BitmapUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.crop.CropImageView
import media.gallery.core.common.util.GalleryUtils
import kotlin.concurrent.thread

class CropActivity : BaseAdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    companion object {
        fun createIntent(context: Context?, image: String): Intent {
            return Intent(context, CropActivity::class.java).apply {
                // Same key that init reads; a missing or empty value makes init return before
                // anything is wired.
                putExtra("Picture", image)
            }
        }
    }

    override fun init() {
        val image = intent.getStringExtra("Picture")
        // Returning here skips the listeners, the load and the ad refresh, so the screen stays
        // blank.
        if (image.isNullOrEmpty()) {
            return
        }
        // Each button maps to a fixed width:height ratio, and rb_crop1 releases the lock. With
        // rb_crop2 (4:3), for example, the frame width is held at 4/3 of its height. An unmatched
        // id falls through the when and keeps the current setting.
        findViewById<RadioGroup>(R.id.rg_crop).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_crop1 -> findViewById<CropImageView>(R.id.crop_image).setFixedAspectRatio(false)
                R.id.rb_crop2 -> findViewById<CropImageView>(R.id.crop_image).run {
                    setFixedAspectRatio(true)
                    setAspectRatio(4, 3)
                }
                R.id.rb_crop3 -> findViewById<CropImageView>(R.id.crop_image).run {
                    setFixedAspectRatio(true)
                    setAspectRatio(5, 4)
                }
                R.id.rb_crop4 -> findViewById<CropImageView>(R.id.crop_image).run {
                    setFixedAspectRatio(true)
                    setAspectRatio(1, 1)
                }
                R.id.rb_crop5 -> findViewById<CropImageView>(R.id.crop_image).run {
                    setFixedAspectRatio(true)
                    setAspectRatio(4, 5)
                }
                R.id.rb_crop6 -> findViewById<CropImageView>(R.id.crop_image).run {
                    setFixedAspectRatio(true)
                    setAspectRatio(3, 4)
                }
            }
        }
        findViewById<QMUITopBarLayout>(R.id.top_bar).run {
            addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image)
                .setOnClickListener {
                    finish()
                }
            setTitle("图片裁剪").setTextColor(Color.WHITE)
            addRightTextButton("保存", R.id.top_bar_right_text).run {
                setTextColor(Color.WHITE)
                setOnClickListener {
                    // croppedImage is read at tap time, so it reflects the frame as it stands. A
                    // null or recycled result makes saveBitmap close the screen without writing
                    // anything.
                    saveBitmap(this@CropActivity.findViewById<CropImageView>(R.id.crop_image).croppedImage)
                }
            }
        }
        // The early return above rules out null here, so the non-null assertion holds.
        loadBitmap(image!!)
        refreshAdsIfDue()
    }

    private fun loadBitmap(image: String) {
        showNonCancelableLoadingWithMessage("")
        // Decoding runs off the UI thread, and all view work returns through runOnUiThread because
        // views may only be touched there.
        thread {
            val bitmap = BitmapFactory.decodeFile(image)
            runOnUiThread {
                dismissLoadingDialog()
                // decodeFile returns null for a missing or undecodable file. In that case a tip
                // appears on the top bar and the activity stays open.
                if (bitmap != null) {
                    findViewById<CropImageView>(R.id.crop_image).setImageBitmap(bitmap)
                } else {
                    showInfoTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "图片有误")
                }
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled) {
            this@CropActivity.finish()
            return
        }
        showNonCancelableLoadingWithMessage("")
        thread {
            // The file goes under the directory from App's getImagePath, and the returned path is
            // passed to GalleryUtils.notifyGallery before the toast and finish.
            val path = BitmapUtils.saveBitmapAsJpeg(context, bitmap, App.getContext().getImagePath())
            runOnUiThread {
                dismissLoadingDialog()
                GalleryUtils.notifyGallery(this, path)
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

}
