/*
 * Estimates and then produces compressed copies of the GIFs passed in the "Picture" extra. The
 * user sets a size mode with the radio group, a quality level with the seek bar and a frame-drop
 * option with the grid. Each change recomputes an estimated output size for the GIF in view. After
 * the ad unlock, startCompress runs one GIF at a time, and each CompressCallback completion starts
 * the next until the result screen opens. The fields completedCount, compressMode and frameIndex
 * are shared by the UI handlers, the estimate and the compression chain.
 */
package com.daltero.trasform.gj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.app.util.FileUtils
import com.daltero.trasform.app.util.FrameOptions
import com.daltero.trasform.app.util.PictureInfoUtils
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.adapter.SelectableAdapter
import com.daltero.trasform.gj.entity.PictureInfo
import com.madchan.glidegifcompressor.library.CompressListener
import com.madchan.glidegifcompressor.library.CompressOptions
import com.madchan.glidegifcompressor.library.GIFCompressor
import com.madchan.glidegifcompressor.library.GIFMetadata
import com.madchan.glidegifcompressor.library.GIFMetadataParser
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.jetbrains.anko.startActivityForResult

import java.io.File

/**
 * gif压缩
 */
class CompressGifActivity : BaseAdActivity() {
    // 当前帧间隔索引
    private var frameIndex = 0
    // 完成图片数量
    private var completedCount = 0
    // 图片数据
    private var pictureAdapter: SelectableAdapter<PictureInfo, BaseViewHolder>? = null
    // 当前滚动位置
    private var scrollPosition = 0
    // 尺寸设置
    private var compressMode = 0
    // 帧间隔
    private lateinit var frameAdapter: SelectableAdapter<Int, BaseViewHolder>

    /**
     * The estimate is linear: quality/10 of the file size, times a width ratio for the size mode,
     * times the fraction of frames kept. For example, seek bar progress 4 gives quality 5, so a
     * 1,000,000-byte file is estimated at 500,000 before the other factors.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSizeText() {
        // The first visible position is the picture on screen, because the PagerSnapHelper shows
        // one item per page.
        val rv = findViewById<RecyclerView>(R.id.rv_imgs)
        val position =
            (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val data = pictureAdapter!!.data[position]
        val seekBar = findViewById<SeekBar>(R.id.mSeekbar)
        val quality = seekBar.progress + 1
        val beforeFileSize = FileUtils.getFileSize(File(data.picPath))

        val afterFileSize = quality * beforeFileSize / 10
        // This overwrites whatever showBeforeSize just wrote, because both run on scroll idle.
        findViewById<TextView>(R.id.tv_bf_size).text = FileUtils.formatFileSize(beforeFileSize)

        val metadata = GIFMetadataParser().parse(Uri.parse(data.picPath))

        // For an 800x300 GIF in mode 1, rate = 1920*300/1080 = 533. That is at most 800, so the
        // factor is 533/800 ≈ 0.67. In mode 2, width 400 gives 200/400 = 0.5, and widths up to 200
        // give 1.
        var scale = when (compressMode) {
            0 -> {
                // 原始比例
                1f
            }
            1 -> {
                // 电脑
                val rate = (1920 * metadata.height) / 1080
                if (rate <= metadata.width) {
                    rate.toFloat() / metadata.width.toFloat()
                } else {
                    metadata.width.toFloat() / metadata.height * 1080 / 1920
                }
            }
            else -> {
                // 微信
                metadata.width.let {
                    if (it <= 200) {
                        it.toFloat() / it
                    } else {
                        200f / it
                    }
                }
            }
        }

        // 使用缩放比例
        val targetFileSize = (afterFileSize * scale).toLong()

        // 使用帧率步进
        scale = if (frameIndex == 0) {
            // Otherwise the selected option's value is read as a percentage of frames removed. For
            // example, 20 keeps 0.8 of the size.
            1f
        } else {
            (100 - frameAdapter.getItem(frameIndex)).toFloat() / 100
        }

        // 使用帧率步进
        scale *= targetFileSize

        findViewById<TextView>(R.id.tv_after_size).text =
            FileUtils.formatFileSize(scale.toLong())

    }

    /**
     * Moves one page toward the chosen side, or shows a toast at either end of the list.
     */
    private fun scrollToNeighbor(isLeft: Boolean) {
        val rv = findViewById<RecyclerView>(R.id.rv_imgs)
        val position = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (isLeft) {
            if (position > 0) {
                rv.smoothScrollToPosition(position - 1)
            } else {
                Toast.makeText(this@CompressGifActivity, "当前已是第一张图片", Toast.LENGTH_SHORT).show()
            }
        } else {
            if (position < pictureAdapter?.data?.size?.minus(1)!!) {
                rv.smoothScrollToPosition(position + 1)
            } else {
                Toast.makeText(this@CompressGifActivity, "当前已是最后一张图片", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the length string precomputed in PictureInfo rather than reading the file again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showBeforeSize(picInfo: PictureInfo) {
        // 显示原尺寸
        findViewById<TextView>(R.id.tv_bf_size).text = picInfo.length
    }

    /**
     * Scans every entry and sets desPath on all entries whose source path matches. Duplicate
     * selections of the same file therefore all receive the latest output.
     */
    private fun updateDesPathForPic(sinkPath: String, srcPath: String?) {
        for ((index, value) in pictureAdapter?.data!!.withIndex()) {
            if (value.picPath == srcPath) {
                pictureAdapter!!.data[index].desPath = sinkPath
            }
        }
    }

    /**
     * Compresses the picture at index completedCount, so that counter must be reset before the
     * first call and must only be advanced by the completion callback.
     */
    fun startCompress() {
        val picPath = pictureAdapter?.data?.get(completedCount)?.picPath
        // 压缩逻辑
        val metadata = GIFMetadataParser().parse(Uri.parse(picPath))

        val compressOptions = CompressOptions()
        // Each call generates a new file name in the app output directory. The same path is handed
        // to the callback so the entry can be linked to its output.
        val sinkPath =
            App.getContext().getOutputDir() + "/" + FileUtils.generateDefaultFileName() + ".gif"
        compressOptions.source = Uri.parse(picPath)
        compressOptions.sink = Uri.parse(sinkPath)
        when (compressMode) {
            0 -> {
                // 不缩放
                compressOptions.targetWidth = metadata.width
                compressOptions.targetHeight = metadata.height
            }
            // Keeps a 1920:1080 shape. For 800x300: rate 533 ≤ 800, so the target is 533x299. For
            // 400x400: rate 711 > 400, so the target is 400x225.
            1 -> {
                // 电脑
                val rate = (1920 * metadata.height) / 1080
                if (rate <= metadata.width) {
                    compressOptions.targetWidth = rate
                    compressOptions.targetHeight = compressOptions.targetWidth * 1080 / 1920
                } else {
                    compressOptions.targetHeight = metadata.width * 1080 / 1920
                    compressOptions.targetWidth = metadata.width
                }
            }
            else -> {
                // 微信
                metadata.width.let {
                    compressOptions.targetWidth = if (it <= 200) it else 200
                    compressOptions.targetHeight = if (metadata.height <= 200) metadata.height else 200
                }
            }
        }
        val frameRate = if (frameIndex == 0) {
            metadata.frameRate
        } else {
            // For example, 10 fps with a selected value of 20 gives 10*80/100 = 8.
            metadata.frameRate * (100 - frameAdapter.getItem(frameIndex)) / 100
        }
        compressOptions.targetFrameRate = frameRate
        compressOptions.targetGctSize = metadata.getGctSize()
        compressOptions.listener = CompressCallback(
            sinkPath,
            this,
            picPath,
            metadata.width,
            metadata.height,
            metadata
        )
        GIFCompressor.compress(this, compressOptions)
    }

    /**
     * Continues the sequential chain. Only sinkPath, activity and picPath are stored; the other
     * constructor arguments are not kept.
     */
    class CompressCallback(
        private val sinkPath: String,
        private val activity: CompressGifActivity,
        private val picPath: String?,
        oriWidth: Int,
        oriHeight: Int,
        gifMetadata: GIFMetadata
    ) : CompressListener {

        override fun onCompleted() {
            println("onCompleted CompressGif")
            // The counter update, list update and next startCompress run on the UI thread. This
            // keeps one compression at a time and the activity state on the main thread.
            activity.runOnUiThread {
                // 更新完成数量
                activity.completedCount++
                activity.updateDesPathForPic(sinkPath, picPath)

                // Once every picture is done, the full list (now with desPath values) goes to the
                // result screen with request code 1001.
                if (activity.completedCount == activity.pictureAdapter?.itemCount) {
                    activity.dismissLoadingDialog()
                    activity.startActivityForResult<TransformResultActivity>(
                        1001, TransformResultActivity.pathExtraKey to activity.pictureAdapter?.data!!
                    )
                } else {
                    activity.startCompress()
                }
            }
        }

        /**
         * Ends the chain. Later pictures are not compressed, and the loading dialog closes.
         */
        override fun onFailed(exception: Throwable) {
            println("onFailed CompressGif")
            activity.dismissLoadingDialog()
            Toast.makeText(activity, "onFailed：" + exception.message, Toast.LENGTH_SHORT).show()
        }

        override fun onStart() {
            println("onStart CompressGif")
        }
    }

    /**
     * Any RESULT_OK from a started activity closes this screen, whatever the request code. Other
     * result codes leave it open for another run.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> finish()
        }
    }

    /**
     * Resets the counter so each run starts again from the first picture. The dialog cannot be
     * dismissed by the user while the chain runs.
     */
    override fun onAdUnlocked() {
        super.onAdUnlocked()

        completedCount = 0

        showNonCancelableLoadingWithMessage("正在压缩")

        startCompress()
    }

    /**
     * Stops at once when the extra is missing or empty. The later code indexes picture[0] and the
     * adapter data without further checks.
     */
    override fun init() {
        val picture = intent.getParcelableArrayListExtra<MediaModel>("Picture")
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("gif压缩")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(
            R.mipmap.icon_back_new,
            R.id.top_bar_left_image
        ).setOnClickListener {
            finish()
        }
        // 压缩设置
        findViewById<RadioGroup>(R.id.rg_size_mode)
            .setOnCheckedChangeListener { _, checkedId ->
                // 这里的checkId就是我们选中的RadioBtn的id,这样我们就可以确定我们选择了谁了
                when(checkedId){
                    R.id.rb_init->{
                        compressMode = 0
                    }
                    R.id.rb_compute->{
                        compressMode = 1
                    }
                    R.id.rb_3->{
                        compressMode = 2
                    }
                }
                refreshSizeText()
            }
        // 帧间隔
        frameAdapter = FrameSizeAdapter(R.layout.item_trans_type, FrameOptions.getOptions())
        // frameIndex changes only when selectPosition reports a change, and then the estimate is
        // refreshed.
        frameAdapter.setOnItemClickListener { _, _, position ->
            if (frameAdapter.selectPosition(position)) {
                frameIndex = position
                refreshSizeText()
            }
        }
        findViewById<RecyclerView>(R.id.rv_frame).apply {
            layoutManager = GridLayoutManager(this@CompressGifActivity, 4)
            adapter = frameAdapter
        }

        // Shows the first picture's size right away, before the deferred estimate replaces it.
        findViewById<TextView>(R.id.tv_bf_size).text =
            FileUtils.getFileSizeText(picture[0].path)

        // Deferred so that it runs after init has set the picture adapter and layout manager,
        // which refreshSizeText dereferences.
        findViewById<SeekBar>(R.id.mSeekbar).post { refreshSizeText() }
        findViewById<QMUIAlphaImageButton>(R.id.btn_previous).setOnClickListener {
            scrollToNeighbor(true)
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_next).setOnClickListener {
            scrollToNeighbor(false)
        }
        val pictureData = ArrayList<PictureInfo>()
        // Each GIF is parsed here to record its frame count in its PictureInfo.
        picture.forEach {
            val buildPictureInfo = PictureInfoUtils.buildPictureInfo(it.path)
            val metadata = GIFMetadataParser().parse(Uri.parse(it.path))
            buildPictureInfo.frameCount = metadata.frameCount
            pictureData.add(buildPictureInfo)
        }
        findViewById<SeekBar>(R.id.mSeekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Fires for every progress change, including programmatic ones, so the estimate
            // follows the seek bar.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                refreshSizeText()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        pictureAdapter =
            object : SelectableAdapter<PictureInfo, BaseViewHolder>(
                R.layout.item_image,
                pictureData
            ) {
                override fun convert(holder: BaseViewHolder, item: PictureInfo) {
                    Glide.with(this@CompressGifActivity.context)
                        .load(item.picPath)
                        .centerInside()
                        .into(holder.getView<ImageView>(R.id.iv))
                }
            }
        // Paging one item at a time keeps the first visible position equal to the shown picture,
        // which the estimate and the neighbor buttons rely on.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(R.id.rv_imgs))
        findViewById<RecyclerView>(R.id.rv_imgs).apply {
            layoutManager = LinearLayoutManager(this@CompressGifActivity.context, RecyclerView.HORIZONTAL, false)
            adapter = pictureAdapter
        }
        findViewById<RecyclerView>(R.id.rv_imgs).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Refreshes only when scrolling settles, so the sizes shown belong to the picture
                // that ended up on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    scrollPosition = position
                    val data = pictureAdapter!!.data[position]
                    showBeforeSize(data)
                    refreshSizeText()
                }
            }
        })
        refreshAdsIfDue()

        // Compression begins through gateVipAction rather than by calling startCompress directly.
        findViewById<QMUIAlphaImageButton>(R.id.btn_compress).setOnClickListener {
            gateVipAction()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_gif
    }

    /**
     * Frame-drop option grid. The selection style follows selectedPosition compared with the
     * holder's adapter position.
     */
    class FrameSizeAdapter(layoutResId: Int, data: MutableList<Int>) :
        SelectableAdapter<Int, BaseViewHolder>(layoutResId, data) {
        @SuppressLint("SetTextI18n")
        protected fun bindLabel(holder: BaseViewHolder, position: Int) {
            val tvLabel = holder.getView<TextView>(R.id.tv)
            // The value passed in as position is the item value from convert. An item of 0 shows
            // the original-frames label, and any other value is shown as the percentage removed.
            if (position == 0) {
                tvLabel.text = "原帧数"
            } else {
                tvLabel.text = "去掉$position%"
            }
            if (selectedPosition == holder.adapterPosition) {
                tvLabel.setBackgroundResource(R.drawable.border_trans_type_select)
                tvLabel.setTextColor(Color.WHITE)
            } else {
                tvLabel.setBackgroundResource(R.drawable.border_trans_type_default)
                tvLabel.setTextColor(Color.parseColor("#7AAFFD"))
            }
        }

        override fun convert(helper: BaseViewHolder, item: Int) {
            bindLabel(helper, item)
        }
    }
}
