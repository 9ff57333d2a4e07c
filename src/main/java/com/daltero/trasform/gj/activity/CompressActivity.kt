package com.daltero.trasform.gj.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.gj.entity.PictureInfo
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity
import com.daltero.trasform.gj.loginAndVip.ui.VipActivity
import com.daltero.trasform.gj.manager.LoginManager
import com.daltero.trasform.app.util.BitmapUtils
import com.daltero.trasform.app.util.FileUtils
import com.daltero.trasform.app.util.PictureInfoUtils
import com.daltero.trasform.gj.view.TipsDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片压缩页面
 */
class CompressActivity : BaseAdActivity() {

    /**
     * MainScope runs on the main dispatcher, and onDestroy cancels it. Once the page is gone,
     * pending preview or compress jobs stop before their withContext(Dispatchers.Main) blocks
     * touch views.
     */
    private val scope = MainScope()

    //选择图片的启动器
    private var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>? = null

    /**
     * The adapter's data list drives everything else: previews, paging limits, the nine-picture
     * cap, and the compress chain all read it. updateDesPath writes results back into its
     * PictureInfo items in place.
     */
    private var adapter: BaseQuickAdapter<PictureInfo, BaseViewHolder>? = null

    /**
     * Updated when a scroll settles, to the first visible position at that moment.
     */
    private var currentPosition = 0

    /**
     * True when the output gets the app name as a watermark; picks the compressImageWithCallback
     * branch that compressPicture takes.
     */
    private var addWatermark = false

    /**
     * Counts finished compressions in one run and also serves as the index of the next picture to
     * compress. With three pictures, after the first finishes it is 1, so data[1] goes next. When
     * it reaches 3, it equals itemCount and the result screen opens. compressCurrent resets it to
     * 0 before each run.
     */
    private var successCount = 0

    //预览压缩效果
    private fun previewFirstVisible() {
        val rv = findViewById<RecyclerView>(R.id.rv_imgs)
        // After PagerSnapHelper settles a swipe, the first visible position is taken as the page
        // on screen, so the before and after sizes follow that page.
        val index = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val picture = adapter!!.data[index]
        // The before size is read from the source file itself. compressPicture with isPreview true
        // then writes a trial file to the cache directory and shows its size as the after size.
        findViewById<TextView>(R.id.tv_bf_size).text = FileUtils.getFileSizeText(picture.picPath)
        compressPicture(picture, true)
    }

    //压缩当前图片
    private fun compressCurrent() {
        val pictures = adapter?.data
        // The chain below goes on with data[successCount], so it starts at the first picture,
        // whichever one is on screen.
        val picture = pictures!![0]
        successCount = 0
        // Logged-in users start at once with addWatermark false. Everyone else sees the dialog
        // first, and only its try button starts compressing, with addWatermark set to true.
        if (LoginManager.getInstance().isLoggedIn) {
            addWatermark = false
            showNonCancelableLoadingWithMessage("正在压缩")
            compressPicture(picture, false)
        } else {
            TipsDialog(this, object : TipsDialog.OnClickBottomListener {
                override fun onBtnClick(addMark: Boolean) {
                    addWatermark = addMark
                    // Choosing no watermark compresses nothing here. It opens VipActivity when
                    // isVip is true, otherwise LoginIndexActivity with true, and successCount
                    // stays at 0.
                    if (!addMark) {
                        if (LoginManager.getInstance().isVip) {
                            startActivity(Intent(this@CompressActivity, VipActivity::class.java))
                        } else {
                            LoginIndexActivity.start(this@CompressActivity, true)
                        }
                    } else {
                        showNonCancelableLoadingWithMessage("正在压缩")
                        compressPicture(picture, false)
                    }
                }
            }).show()
        }
    }

    /**
     * 上一张/下一张
     * @param previous Boolean
     * true:点击上一张按钮 false:点击下一张按钮
     */
    private fun scrollToPage(previous: Boolean) {
        val rv = findViewById<RecyclerView>(R.id.rv_imgs)
        // Paging moves one item from the first visible position. Previous only scrolls while index
        // is above 0, and next only while it is below the last index, so the scroll target never
        // leaves the list.
        var index = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (previous) {
            if (index > 0) {
                rv.smoothScrollToPosition(index - 1)
            } else {
                Toast.makeText(this, "当前已是第一张图片", Toast.LENGTH_SHORT).show()
            }
        } else {
            if (index < (adapter!!.data.size - 1)) {
                rv.smoothScrollToPosition(index + 1)
            } else {
                Toast.makeText(this, "当前已是最后一张图片", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //继续添加照片
    private fun pickMore() {
        // The list holds at most nine pictures in total. With four already shown, the picker is
        // opened with max(5). At nine it only shows the toast.
        val itemCount = adapter?.data?.size ?: 0
        if (itemCount < 9) {
            pickerLauncher?.launch(
                MediaPickerParameter().max(9 - itemCount)
            )
        } else {
            Toast.makeText(this, "最多只能同时选择9张照片", Toast.LENGTH_SHORT).show()
        }
    }

    //压缩图片
    private fun compressPicture(picture: PictureInfo, isPreview: Boolean) {
        //压缩过的图片沿用压缩后的宽高
        val width = if (picture.compressIndex != 0) {
            picture.compressWidth
        } else {
            picture.width
        }
        val height = if (picture.compressIndex != 0) {
            picture.compressHeight
        } else {
            picture.height
        }
        // Maps seekbar progress p to a quality of (p + 1) * 10. Progress 0 gives 10, 4 gives 50,
        // and 9 gives 100. The same value is used for preview and real compression, so the preview
        // size matches what a run would produce.
        val progress = (findViewById<SeekBar>(R.id.mSeekbar).progress + 1) * 10
        val context = App.getContext()
        // A fresh default file name is generated on every call, so each preview and each
        // compressed picture gets its own .jpg in the cache directory.
        val desName = "${FileUtils.generateDefaultFileName()}.jpg"

        if (isPreview) {
            // This runs off the main thread, and the size text it returns is then written to
            // tv_after_size on the main thread.
            scope.launch(Dispatchers.IO) {
                val size = BitmapUtils.compressAndGetSize(
                    picture.picPath,
                    Bitmap.CompressFormat.JPEG,
                    progress,
                    context.cacheDirPath() + "/" + desName,
                    width,
                    height,
                    getString(R.string.app_name),
                )
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.tv_after_size).text = size
                }
            }
        } else {
            // One step of the chain runs off the main thread. The callback bumps successCount and
            // records the output path. The main-thread block below then either finishes the run or
            // starts the next picture.
            scope.launch(Dispatchers.IO) {
                // The two branches differ only in the watermark text: an empty string when
                // addWatermark is false, or the app name when it is true. Previews always pass the
                // app name.
                if (!addWatermark) {
                    BitmapUtils.compressImageWithCallback(
                        picture.picPath,
                        Bitmap.CompressFormat.JPEG,
                        progress,
                        context.cacheDirPath() + "/" + desName,
                        width,
                        height,
                        "",
                        object : BitmapUtils.CompressCallback {
                            override fun onFinished(targetPath: String, srcPath: String) {
                                successCount++
                                updateDesPath(targetPath, srcPath)
                            }
                        }
                    )

                } else {
                    BitmapUtils.compressImageWithCallback(
                        picture.picPath,
                        Bitmap.CompressFormat.JPEG,
                        progress,
                        context.cacheDirPath() + "/" + desName,
                        width,
                        height,
                        getString(R.string.app_name),
                        object : BitmapUtils.CompressCallback {
                            override fun onFinished(targetPath: String, srcPath: String) {
                                successCount++
                                updateDesPath(targetPath, srcPath)
                            }
                        }
                    )
                }
                withContext(Dispatchers.Main) {
                    val pictures = adapter?.data
                    // Two pictures give an example: after the first step successCount is 1, not 2,
                    // so data[1] is compressed next. After the second step it is 2, the loading
                    // dialog closes, and TransformResultActivity opens.
                    if (adapter != null && successCount == adapter!!.itemCount) {
                        dismissLoadingDialog()
                        val intent = Intent(
                            this@CompressActivity,
                            TransformResultActivity::class.java
                        )
                        // The extra is a new ArrayList holding the same PictureInfo objects, whose
                        // desPath fields updateDesPath has already filled in.
                        intent.putExtra(
                            TransformResultActivity.pathExtraKey,
                            ArrayList<PictureInfo>(pictures!!)
                        )
                        startActivityForResult(intent, 1001)
                    } else {
                        //再次调用压缩，直至压缩完所有图片为止
                        //继续压缩下一张
                        compressPicture(pictures!![successCount], false)
                    }
                }
            }
        }
    }

    /**
     * Matches by source path across the whole list, not by index. If the same picPath appears
     * twice, every matching entry gets the same desPath.
     */
    private fun updateDesPath(desPath: String, srcPath: String) {
        //实现遍历匹配替换
        adapter!!.data.forEachIndexed { index, pictureInfo ->
            if (pictureInfo.picPath == srcPath) {
                adapter!!.data[index].desPath = desPath
            }
        }
    }

    /**
     * Without a non-empty Picture extra, the activity finishes and returns before any view,
     * adapter or launcher is set up.
     */
    override fun init() {
        val mediaModels =
            intent.getParcelableArrayListExtra<MediaModel>("Picture")
        if (mediaModels.isNullOrEmpty()) {
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("图片压缩")
            //左上角返回
            addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        }

        //添加更多
        findViewById<TextView>(R.id.tv_add_pic).setOnClickListener { pickMore() }

        //选择照片回调处理
        pickerLauncher =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                if (result.isPicker) {
                    // Only a completed pick changes anything. On a cancelled result the list and
                    // the add button stay as they were.
                    val paths = result.pathData

                    //隐藏添加图片按钮
                    findViewById<TextView>(R.id.tv_add_pic).visibility = View.GONE

                    // New pictures are appended after the existing ones and the list is redrawn.
                    // The scroll then goes to oldCount, the index of the first new picture: with
                    // three old and two new, that is index 3. Nothing is added while adapter is
                    // null.
                    adapter?.data?.let { oldList ->
                        val oldCount = oldList.size
                        paths.forEach {
                            val picture = PictureInfoUtils.buildPictureInfo(it)
                            oldList.add(picture)
                        }
                        //更新列表数据
                        adapter?.setList(oldList)
                        //矫正新添加照片第一个为当前显示的
                        findViewById<RecyclerView>(R.id.rv_imgs).smoothScrollToPosition(oldCount)
                    }

                }
            }

        //设置初始大小
        findViewById<TextView>(R.id.tv_bf_size).text = FileUtils.getFileSizeText(
            mediaModels[0].path
        )

        // Posting runs the first preview only after init returns. By then the adapter, which is
        // assigned further down, and the layout manager are in place; calling previewFirstVisible
        // directly here would hit adapter!! while it is still null.
        findViewById<SeekBar>(R.id.mSeekbar).post { previewFirstVisible() }

        //上一张
        findViewById<QMUIAlphaImageButton>(R.id.btnPrev).setOnClickListener { scrollToPage(true) }
        //下一张
        findViewById<QMUIAlphaImageButton>(R.id.btnNext).setOnClickListener { scrollToPage(false) }

        val dataList: MutableList<PictureInfo> = ArrayList()
        // Each picked MediaModel path becomes one PictureInfo, in the order the picker returned
        // them.
        mediaModels.forEach { dataList.add(PictureInfoUtils.buildPictureInfo(it.path)) }

        findViewById<SeekBar>(R.id.mSeekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The preview is recompressed only when the user lets go of the seekbar, not on every
            // progress change, so dragging does not start a job per step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                previewFirstVisible()
            }
        })

        //图片预览数据源
        adapter = object :
            BaseQuickAdapter<PictureInfo, BaseViewHolder>(R.layout.item_image, dataList) {
            // The list always shows the source picPath, centered inside the view, not the
            // compressed file.
            override fun convert(holder: BaseViewHolder, item: PictureInfo) {
                val iv: ImageView = holder.getView(R.id.iv)
                Glide.with(this@CompressActivity.context).load(item.picPath).centerInside().into(iv)
            }
        }

        // PagerSnapHelper makes each swipe settle on a single item, which the paging buttons and
        // the first-visible lookups depend on.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(R.id.rv_imgs))


        val rv = findViewById<RecyclerView>(R.id.rv_imgs)

        // A horizontal, non-reversed layout, so the first visible position counts from the left.
        rv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only when scrolling stops, whether by swipe, button or the scroll after adding
                // pictures, does the page refresh its current position and the preview sizes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    currentPosition = lm.findFirstVisibleItemPosition()
                    previewFirstVisible()
                }
            }
        })

        refreshAdsIfDue()

        //压缩当前图片
        findViewById<QMUIAlphaImageButton>(R.id.btnCompressCurrent).setOnClickListener { compressCurrent() }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compress
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy() stops every coroutine this page launched, including a
        // compress chain still in progress.
        scope.cancel()
    }

}
