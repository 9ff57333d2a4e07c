/*
 * Resizes the picture whose path arrives in the "Picture" intent extra, using one of two input
 * modes. In pixel mode, the width and height fields keep the source aspect ratio. In size mode,
 * each field is capped at the source dimension. Touching a field sets isPixelMode, which decides
 * both which text watchers react and which pair of fields validateAndConvert reads. After
 * validation, gateVipAction is called. The resize itself happens in the onAdUnlocked override,
 * which writes a JPEG on a worker thread at the seek bar's quality and then closes the screen from
 * the UI thread.
 */
package com.daltero.trasform.gj.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.app.util.BitmapUtils
import com.daltero.trasform.app.util.FileUtils
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.daltero.trasform.app.util.PictureInfoUtils
import media.gallery.core.common.util.GalleryUtils
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class ChangeSizeActivity : BaseAdActivity(), View.OnClickListener {


    /**
     * Source pixel size, read once in init. It fills the field hints, gives the aspect ratio used
     * by the pixel watchers and sets the upper bounds checked in validateAndConvert.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    //目标宽度
    private var targetWidth: Int = 0

    //目标高度
    private var targetHeight: Int = 0

    //是否是以像素为单位进行修改
    private var isPixelMode: Boolean = false

    //图片地址
    private var picturePath: String = ""

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image)
            .setOnClickListener { this.finish() }
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("修改尺寸")
        // Prefixing "" turns a missing extra into the text "null" rather than a Kotlin null, so
        // picturePath is never null.
        picturePath = "" + intent.getStringExtra("Picture")

        // Takes the text after the last dot in the full path, uppercased, so "/x/photo.jpg" gives
        // "JPG". With no dot, the whole path is shown.
        findViewById<TextView>(R.id.tv_gs).text = picturePath.substring(picturePath.lastIndexOf(".") + 1).uppercase(Locale.getDefault())

        val fileLength = FileUtils.getFileSizeText(picturePath)
        // The result is read as [width, height]: index 0 fills imageWidth and index 1 fills
        // imageHeight.
        val imageSize = PictureInfoUtils.getImageSize(picturePath)
        imageWidth = imageSize[0]
        imageHeight = imageSize[1]

        Glide.with(this).load(picturePath).into(findViewById<ImageView>(R.id.iv_image))
        findViewById<TextView>(R.id.tv_num).text = imageSize[0].toString() + "x" + imageSize[1]
        findViewById<TextView>(R.id.tv_size).text = fileLength
        findViewById<TextView>(R.id.tv_name).text = File(picturePath).name
        // Each hint shows the allowed range, e.g. a 1920x1080 image hints "1~1920" for widths and
        // "1~1080" for heights.
        findViewById<EditText>(R.id.et_width).hint = "1~$imageWidth"
        findViewById<EditText>(R.id.et_size_width).hint = "1~$imageWidth"
        findViewById<EditText>(R.id.et_height).hint = "1~$imageHeight"
        findViewById<EditText>(R.id.et_size_height).hint = "1~$imageHeight"
        findViewById<SeekBar>(R.id.mSeekbar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress p is shown as 10*(p+1) percent, so progress 0 reads 10% and
                    // progress 9 reads 100%. onAdUnlocked uses the same formula for the JPEG
                    // quality.
                    findViewById<TextView>(R.id.percent).text = (10 * (progress + 1)).toString() + "%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            }
        )
        findViewById<EditText>(R.id.et_width).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Returns while the height field has focus, so the setText done by the height
                // watcher does not bounce back into it. Also returns in size mode.
                if (findViewById<EditText>(R.id.et_height).isFocused || !isPixelMode) {
                    return
                }


                if (TextUtils.isEmpty(s)) {
                    findViewById<EditText>(R.id.et_height).setText("0")
                } else {
                    // Keeps the aspect ratio with integer arithmetic, so fractions are truncated.
                    // On a 1920x1080 image, typing 960 gives 960*1080/1920 = 540.
                    val changeHeight: Int = s.toString().toInt() * imageHeight / imageWidth
                    findViewById<EditText>(R.id.et_height).setText("" + changeHeight)

                }

                // Zeroing the size fields marks them unused. Their watchers return at once in
                // pixel mode, so these writes do not echo back.
                findViewById<EditText>(R.id.et_size_width).setText("0")
                findViewById<EditText>(R.id.et_size_height).setText("0")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<EditText>(R.id.et_height).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.i("aaa", "change size  et_height ${isPixelMode}")
                // Mirror of the width watcher: only the field the user is typing in drives the
                // other one.
                if (findViewById<EditText>(R.id.et_width).isFocused || !isPixelMode) {
                    return
                }

                if (TextUtils.isEmpty(s)) {
                    findViewById<EditText>(R.id.et_width).setText("0")
                } else {
                    // For example, typing 540 on a 1920x1080 image gives 540*1920/1080 = 960.
                    val changeWidth: Int = s.toString().toInt() * imageWidth / imageHeight
                    findViewById<EditText>(R.id.et_width).setText("" + changeWidth)
                }

                findViewById<EditText>(R.id.et_size_width).setText("0")
                findViewById<EditText>(R.id.et_size_height).setText("0")
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        findViewById<EditText>(R.id.et_size_width).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Size fields react only in size mode. In pixel mode they are written by the pixel
                // watchers and must not clear those fields in turn.
                if (isPixelMode) {
                    return
                }
                // An entry above the source width is replaced by imageWidth, e.g. 3000 on a
                // 1920-wide image becomes 1920. That setText re-enters this watcher with a value
                // that passes the check. The two size fields are not linked by aspect ratio.
                if (!TextUtils.isEmpty(s) && s.toString().toInt() > imageWidth) {
                    findViewById<EditText>(R.id.et_size_width).setText("" + imageWidth)
                }
                // Zeroing the pixel fields triggers their watchers, which return at once because
                // isPixelMode is false here.
                findViewById<EditText>(R.id.et_width).setText("0")
                findViewById<EditText>(R.id.et_height).setText("0")
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        findViewById<EditText>(R.id.et_size_height).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isPixelMode) {
                    return
                }
                // Same cap as the width field, applied against imageHeight.
                if (!TextUtils.isEmpty(s) && s.toString().toInt() > imageHeight) {
                    findViewById<EditText>(R.id.et_size_height).setText("" + imageHeight)
                }
                findViewById<EditText>(R.id.et_width).setText("0")
                findViewById<EditText>(R.id.et_height).setText("0")
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // The mode changes on ACTION_UP of a touch. Returning false leaves the event to the
        // EditText, so focus and the keyboard still work. Pixel fields set pixel mode and the size
        // fields clear it.
        findViewById<EditText>(R.id.et_width).setOnTouchListener { _, event ->
            if (null != event) {
                if (MotionEvent.ACTION_UP == event!!.action) {
                    isPixelMode = true
                }
            }
            false
        }

        findViewById<EditText>(R.id.et_height).setOnTouchListener { _, event ->
            if (null != event) {
                if (MotionEvent.ACTION_UP == event!!.action) {
                    isPixelMode = true
                }
            }
            false
        }
        findViewById<EditText>(R.id.et_size_width).setOnTouchListener { _, event ->
            if (null != event) {
                if (MotionEvent.ACTION_UP == event!!.action) {
                    isPixelMode = false
                }
            }
            false
        }
        findViewById<EditText>(R.id.et_size_height).setOnTouchListener { _, event ->
            if (null != event) {
                if (MotionEvent.ACTION_UP == event!!.action) {
                    isPixelMode = false
                }
            }
            false
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_convert).setOnClickListener(this)

        // Called once, after every listener and field has been set up.
        refreshAdsIfDue()
    }

    private fun validateAndConvert() {

        // Only the pair for the current mode is read, since the watchers zero the other pair.
        val strWidth = if (isPixelMode) {
            findViewById<EditText>(R.id.et_width).text.toString().trim()
        } else {
            findViewById<EditText>(R.id.et_size_width).text.toString().trim()
        }

        val strHeight = if (isPixelMode) {
            findViewById<EditText>(R.id.et_height).text.toString().trim()
        } else {
            findViewById<EditText>(R.id.et_size_height).text.toString().trim()
        }

        // The empty checks run before toInt, so a blank field ends in a toast instead of reaching
        // the parse.
        if (TextUtils.isEmpty(strWidth)) {
            Toast.makeText(this, "请填写宽度", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(strHeight)) {
            Toast.makeText(this, "请填写高度", Toast.LENGTH_SHORT).show()
            return
        }

        // Kept in fields rather than locals because onAdUnlocked reads them later as the output
        // size.
        targetWidth = strWidth.toInt()
        targetHeight = strHeight.toInt()
        // A zero in either field, such as one left by the other mode's clearing, is rejected.
        if (targetWidth == 0 || targetHeight == 0) {
            Toast.makeText(this, "请填写宽度或高度", Toast.LENGTH_SHORT).show()
            return
        }

        // A target may equal the source size but never exceed it in either dimension, so this
        // screen only shrinks images.
        if (targetWidth > imageWidth) {
            Toast.makeText(this, "宽度过大，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }
        if (targetHeight > imageHeight) {
            Toast.makeText(this, "高度过大，请重新输入", Toast.LENGTH_SHORT).show()
            return
        }

        //处理图片
        gateVipAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_size
    }

    override fun onAdUnlocked() {
        super.onAdUnlocked()

        // Maps the seek bar the same way as the percent label: progress 4 gives quality 50.
        val compressionRate = (findViewById<SeekBar>(R.id.mSeekbar).progress + 1) * 10

        // Compression runs on a plain worker thread. The callback switches back with runOnUiThread
        // before showing the toast and finishing.
        thread {
            val appResPath = App.getContext().getResPath()
            // The output gets a generated name and a .jpg extension in the app resource directory,
            // matching the JPEG format passed below whatever the source type was.
            val outputFilePath =
                appResPath + "/" + FileUtils.generateDefaultFileName() + ".jpg"
            // Passes the targetWidth and targetHeight validated in validateAndConvert, and an
            // empty string for the last text argument.
            BitmapUtils.compressImageWithCallback(
                picturePath,
                Bitmap.CompressFormat.JPEG,
                compressionRate,
                outputFilePath,
                targetWidth,
                targetHeight,
                "",
                object :
                    BitmapUtils.CompressCallback {
                    override fun onFinished(resultPath: String?, resultSize: String?) {
                        runOnUiThread {
                            // Uses outputFilePath built above, not the callback's resultPath. The
                            // gallery is notified before the screen closes.
                            GalleryUtils.notifyGallery(
                                this@ChangeSizeActivity,
                                outputFilePath
                            )
                            Toast.makeText(
                                this@ChangeSizeActivity,
                                "转换完成~",
                                Toast.LENGTH_SHORT
                            ).show()
                            this@ChangeSizeActivity.finish()
                        }
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        // Compares v with the button looked up by id. Any other view matches no branch and does
        // nothing.
        when (v) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_convert) -> {
                validateAndConvert()
            }


        }
    }
}
