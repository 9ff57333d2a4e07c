/*
 * Shows the pictures passed in by the previous screen as a swipeable pager, lets the user pick a
 * target type from a grid and edit an output name, and converts the pictures. Single-image types
 * are processed one picture at a time by transformPicture, which calls itself on the main thread
 * until processedCount reaches the list size. GIF and PDF types merge every picture into one file
 * on a background thread. The state shared across these steps lives in the fields position,
 * addWatermark and processedCount, and in each PictureInfo's showName and desPath. Every
 * successful path opens TransformResultActivity with request code 1001, and an OK result closes
 * this screen as well.
 */
package com.daltero.trasform.gj.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.app.util.BitmapUtils
import com.daltero.trasform.app.util.FileUtils
import com.daltero.trasform.app.util.FrameOptions
import com.daltero.trasform.app.util.PictureInfoUtils
import com.daltero.trasform.gj.util.gif.GifEncoder
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.entity.PictureInfo
import com.daltero.trasform.gj.manager.LoginManager
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity
import com.daltero.trasform.gj.loginAndVip.ui.VipActivity
import com.daltero.trasform.gj.view.TipsDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

@SuppressLint("all")
class TransformActivity : BaseAdActivity() {

    /**
     * Index of the selected item in typeAdapter. Indexes 2 and 3 go to the GIF and PDF exports,
     * and the other indexes go to the per-picture conversion in transformPicture. The value is
     * seeded from the "position" intent extra.
     */
    private var position = 0

    /**
     * Registered by registerPicker during init and launched by openPicker.
     */
    private var pickerLauncher: ActivityResultLauncher<MediaPickerParameter?>? = null
    /**
     * Set by startTransform before any conversion starts, and read by both exports and by the
     * per-picture conversion to decide whether to call the watermarking code.
     */
    private var addWatermark = false
    /**
     * Number of pictures finished by the per-picture conversion. It is reset to 0 by
     * startTransform and also serves as the index of the next picture to convert.
     */
    private var processedCount = 0

    /**
     * Only reassigned for type indexes 0, 1, 4 and 6. Any other index reuses whatever value is
     * already held, starting from PNG.
     */
    private var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG

    /**
     * Grid of target type names. The index of a clicked item is stored in position.
     */
    private var typeAdapter:BaseQuickAdapter<String,BaseViewHolder>? = null
    /**
     * Its data list is the working set of pictures. The picker appends to it, and conversion
     * writes desPath back into its entries.
     */
    private var imageAdapter:BaseQuickAdapter<PictureInfo,BaseViewHolder>? = null

    /**
     * Main-thread scope for the per-picture conversion, cancelled in onDestroy.
     */
    private val scope = MainScope()

    override fun init() {

        // Each MediaModel path becomes a PictureInfo with a freshly generated showName, so every
        // picture starts with a distinct default output name.
        val pictureList:ArrayList<MediaModel>? = intent.getParcelableArrayListExtra("Picture")

        val picInfoList:ArrayList<PictureInfo> = ArrayList()

        pictureList?.forEach {
            val picInfo = PictureInfoUtils.buildPictureInfo(it.path)
            picInfo.showName = FileUtils.generateDefaultFileName()
            picInfoList.add(picInfo)
        }

        // Fills the info panel from the first picture. Indexing [0] requires the "Picture" extra
        // to contain at least one item.
        bindPictureInfo(picInfoList[0])

        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBarLayout.setTitle("")
        topBarLayout.addLeftImageButton(R.mipmap.icon_back_new,R.id.top_bar_left_image)
            .setOnClickListener{
                finish()
            }
        topBarLayout.addRightImageButton(R.mipmap.icon_add_pic,R.id.top_bar_right_image)
            .setOnClickListener{ openPicker() }

        val rightImg = topBarLayout.findViewById<QMUIAlphaImageButton>(R.id.top_bar_right_image)
        rightImg.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // Must run here in init, because registerForActivityResult has to be called before the
        // activity reaches STARTED.
        registerPicker()

        findViewById<TextView>(R.id.tv_add).setOnClickListener { openPicker() }

        position = intent.getIntExtra("position",0)

        findViewById<QMUIAlphaImageButton>(R.id.btn_pre).setOnClickListener { scrollPicture(true) }
        findViewById<QMUIAlphaImageButton>(R.id.btn_next).setOnClickListener { scrollPicture(false) }
        findViewById<QMUIAlphaImageButton>(R.id.btn_transform).setOnClickListener{ startTransform() }

        // Item order matters: the index of each type string is what transformPicture switches on.
        // Each bind highlights only the row whose adapter position equals the stored position.
        typeAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_trans_type, FrameOptions.getTransTypes()) {
            override fun convert(helper: BaseViewHolder, data: String) {
                val tv = helper.getView<TextView>(R.id.tv)
                tv.text = data
                if(position == helper.adapterPosition){
                    tv.setBackgroundResource(R.drawable.border_trans_type_select)
                    tv.setTextColor(Color.WHITE)
                }else{
                    tv.setBackgroundResource(R.drawable.border_trans_type_default)
                    tv.setTextColor(Color.parseColor("#7AAFFD"))
                }
            }
        }

        // afterTextChanged trims the text and stores it as showName of the currently visible
        // picture. This includes text set by bindPictureInfo, so displaying a name also writes it
        // back onto that picture.
        val edName = findViewById<EditText>(R.id.tv_name)
        edName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                val editName = s.toString()
                setCurrentShowName(editName.trim())
            }
        })

        // The lambda parameter shadows the field, hence the explicit this. A full refresh re-binds
        // every row, so the old highlight is cleared and the new one is drawn.
        typeAdapter?.setOnItemClickListener { _, _, position ->
            this.position = position
            typeAdapter?.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.rv_types).apply {
            // Four type buttons per row.
            layoutManager = GridLayoutManager(this@TransformActivity.context,4)
            adapter = typeAdapter
        }

        imageAdapter = object : BaseQuickAdapter<PictureInfo, BaseViewHolder>(R.layout.item_image, picInfoList) {
            override fun convert(helper: BaseViewHolder, data: PictureInfo) {
                val imageView = helper.getView<ImageView>(R.id.iv)
                Glide.with(this@TransformActivity.context).load(data.picPath).into(imageView)
            }
        }

        //开启居中对齐并自动吸附
        val pagerSnapHelper =  PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_imgs))
        //根据需要设置滚动监听
        findViewById<RecyclerView>(R.id.rv_imgs).apply {
            layoutManager = LinearLayoutManager(this@TransformActivity.context,LinearLayoutManager.HORIZONTAL,false)
            adapter = imageAdapter
            // Once a swipe settles, the info panel and name field are refreshed from the picture
            // now in view.
            addOnScrollListener(object :RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 当停止滚动时
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        // The first visible position is treated as the current page, which holds
                        // while the snap helper keeps a single item in view.
                        val imageInfo = imageAdapter!!.data[firstVisiblePosition]
                        bindPictureInfo(imageInfo)
                    }
                }
            })
        }

        refreshAdsIfDue()
    }

    /**
     * 变换当前显示图片
     */
    private fun scrollPicture(pre:Boolean){
        // Moves one page backward or forward from the first visible item, showing a toast instead
        // of scrolling at either end.
        val rv =  findViewById<RecyclerView>(R.id.rv_imgs)
        val layoutManager = rv.layoutManager as LinearLayoutManager
        var curPosition = layoutManager.findFirstVisibleItemPosition()

        if(pre){
            if (curPosition > 0){
                curPosition--
                rv.smoothScrollToPosition(curPosition)
            }else{
                Toast.makeText(this, "当前已是第一张图片", Toast.LENGTH_SHORT).show()
            }
        }else{

            // For example, with 3 pictures the last index is 2; from index 2, "next" only shows
            // the toast.
            val lastPosition = imageAdapter!!.data.size - 1

            if (curPosition < lastPosition){
                curPosition++
                rv.smoothScrollToPosition(curPosition)
            }else{
                Toast.makeText(this, "当前已是最后一张图片", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 初始化图片选择器
     */
    private fun registerPicker(){
        // On a successful pick, the new paths are appended to the adapter's own list, each with a
        // generated showName. The pager then scrolls to the first newly added item.
        pickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                val uris = result.pathData
                findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                val imageDataList = imageAdapter?.data
                if(imageDataList!=null) {
                    // Captured before appending, so it equals the index of the first new picture.
                    // For example, 3 existing plus 2 picked scrolls to index 3.
                    val lastPosition = imageDataList.size
                    uris.forEach {
                        val pictureInfo = PictureInfoUtils.buildPictureInfo(it)
                        pictureInfo.showName = FileUtils.generateDefaultFileName()
                        imageDataList.add(pictureInfo)
                    }
                    imageAdapter?.setList(imageDataList)
                    val rv =  findViewById<RecyclerView>(R.id.rv_imgs)
                    rv.smoothScrollToPosition(lastPosition)
                }
            }
        }
    }

    /**
     * 打开图片选择器
     */
    private fun openPicker(){
        // Caps the total at 9 pictures. For example, with 4 already loaded the picker is limited
        // to 5 more, and at 9 only the toast appears.
        val size = imageAdapter?.data?.size ?: 0
        if(size<9) {
            val parameter = MediaPickerParameter()
            pickerLauncher?.launch(parameter.max((9-size)))
        }else{
            Toast.makeText(this, "最多只能同时选择9张照片", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 绑定图片信息
     */
    private fun bindPictureInfo(pictureInfo: PictureInfo){
        //格式
        val img_type = pictureInfo.picPath.substring(pictureInfo.picPath.lastIndexOf(".")+1).uppercase(Locale.getDefault())
        // The format is the text after the last dot, upper-cased, so "/a/b.jpg" shows as "JPG". A
        // path with no dot yields the whole path.
        findViewById<TextView>(R.id.tv_format).text = img_type
        // Size is formatted text; resolution is read as a two-element array shown as width x
        // height.
        val imageSize = FileUtils.getFileSizeText(pictureInfo.picPath)
        val showSize = PictureInfoUtils.getImageSize(pictureInfo.picPath)
        //图片分辨率
        findViewById<TextView>(R.id.tv_num).text = "${showSize[0]}x${showSize[1]}"
        //大小
        findViewById<TextView>(R.id.tv_size).text = imageSize
        // For GIF and PDF the name field names the single merged file, so existing text is kept
        // and a generated name is filled in only when the field is blank. For other types, the
        // field shows the picture's own showName, or its file name without extension when showName
        // is empty.
        if(position==2 || position==3){
            val name = findViewById<EditText>(R.id.tv_name).text.toString().trim()
            if(name.isEmpty()) {
                findViewById<EditText>(R.id.tv_name).setText(FileUtils.generateDefaultFileName())
            }
        }else{
            //显示最近转换的那个名称，默认是原始的图片名称
            val currentShowName = pictureInfo.showName
            if(currentShowName.isNullOrEmpty()) {
                findViewById<EditText>(R.id.tv_name).setText(
                    File(pictureInfo.picPath).nameWithoutExtension
                )
            }else{
                findViewById<EditText>(R.id.tv_name).setText(pictureInfo.showName)
            }
        }
    }

    /**
     * 导出gif图片
     */
    private fun exportGif(){
        // Rejects a blank name or an existing output file before any work starts, dismissing the
        // loading dialog that the caller opened.
        val name = findViewById<EditText>(R.id.tv_name).text.toString().trim()
        if(name.isEmpty()){
            dismissLoadingDialog()
            Toast.makeText(this, "请输入文件名~", Toast.LENGTH_SHORT).show()
            return
        }
        val outPutDir = App.getContext().getOutputDir()
        val gifPath = "$outPutDir/${name}.gif"
        val file = File(gifPath)
        if(file.exists()){
            dismissLoadingDialog()
            Toast.makeText(this, "已存在相同名称的文件~", Toast.LENGTH_SHORT).show()
            return
        }
        // Decoding and encoding run on a plain background thread, and only the result handling
        // returns to the UI thread.
        thread {
            val bitmapList: ArrayList<Bitmap> = ArrayList()
            imageAdapter?.data?.forEach {
                if(addWatermark){
                    val bitmap = BitmapUtils.decodeSampledBitmap(it.picPath)
                    val bitmapNew = BitmapUtils.addWatermark(bitmap, getString(R.string.app_name))
                    bitmapList.add(bitmapNew)
                }else{
                    val bitmap = BitmapUtils.decodeSampledBitmap(it.picPath)
                    bitmapList.add(bitmap)
                }
            }
            // Every picture's bitmap is passed in the list, and the first is also passed on its
            // own. The returned path shadows the outer gifPath, and an empty or null return is
            // treated as failure.
            val gifPath = GifEncoder.encode(bitmapList[0], 0.0f, false, null, 400, false, bitmapList, gifPath)
            runOnUiThread{
                dismissLoadingDialog()
                if (!gifPath.isNullOrEmpty()) {
                    val resultList : ArrayList<PictureInfo> = ArrayList()
                    val pictureInfo = PictureInfoUtils.buildPictureInfo(gifPath)
                    resultList.add(pictureInfo)
                    // Only the merged file is handed to the result screen, as a one-element list.
                    startActivityForResult<TransformResultActivity>(1001, TransformResultActivity.pathExtraKey to resultList)
                } else {
                    showInfoTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "转换失败，请检查图片是否有误")
                }
            }
        }
    }

    /**
     * 导出PDF文件
     */
    private fun exportPdf(){
        // Same name and existence checks as exportGif, but the output goes to the PDF directory
        // with a .pdf suffix.
        val name = findViewById<EditText>(R.id.tv_name).text.toString().trim()
        if(name.isEmpty()){
            dismissLoadingDialog()
            Toast.makeText(this, "请输入文件名~", Toast.LENGTH_SHORT).show()
            return
        }
        val outPutDir = App.getContext().getPdfDir()
        val pdfPath = "$outPutDir/${name}.pdf"
        val file = File(pdfPath)
        if(file.exists()){
            dismissLoadingDialog()
            Toast.makeText(this, "已存在相同名称的文件~", Toast.LENGTH_SHORT).show()
            return
        }
        thread {
            val bitmapList: ArrayList<Bitmap> = ArrayList()
            imageAdapter?.data?.forEach {
                if(addWatermark){
                    val bitmap = BitmapUtils.decodeSampledBitmap(it.picPath)
                    val bitmapNew = BitmapUtils.addWatermark(bitmap, getString(R.string.app_name))
                    bitmapList.add(bitmapNew)
                }else{
                    val bitmap = BitmapUtils.decodeSampledBitmap(it.picPath)
                    bitmapList.add(bitmap)
                }
            }
            // Each decoded, optionally watermarked bitmap goes into one PDF. The returned path
            // decides success in the same way as the GIF export.
            val pdfFile = BitmapUtils.bitmapsToPdf(bitmapList,pdfPath)
            runOnUiThread{
                dismissLoadingDialog()
                if (!pdfFile.isNullOrEmpty()) {
                    val resultList : ArrayList<PictureInfo> = ArrayList()
                    val pictureInfo = PictureInfoUtils.buildPictureInfo(pdfFile)
                    resultList.add(pictureInfo)
                    startActivityForResult<TransformResultActivity>(1001, TransformResultActivity.pathExtraKey to resultList)
                } else {
                    showInfoTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "转换失败，请检查图片是否有误")
                }
            }
        }
    }

    /**
     * 转换点击
     */
    private fun startTransform(){
        // Resetting the count here makes each tap restart per-picture conversion from the first
        // image.
        processedCount = 0
        if(position==-1){
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }
        // Signed-out users see a dialog first. Choosing the watermark starts conversion with the
        // mark; declining opens VipActivity when isVip reports true, or the login screen
        // otherwise, and nothing is converted.
        if(!LoginManager.getInstance().isLoggedIn()){
            TipsDialog(this, object : TipsDialog.OnClickBottomListener {
                override fun onBtnClick(addMark: Boolean) {
                    addWatermark = addMark
                    if(!addWatermark){
                        if(LoginManager.getInstance().isVip()) {
                            startActivity<VipActivity>()
                        }else{
                            LoginIndexActivity.start(this@TransformActivity, true)
                        }
                    }else{
                        showNonCancelableLoading()
                        //开始转换逻辑
                        transformPicture(imageAdapter!!.data[0])
                    }
                }
            }).show()
        }else{
            // Signed-in users convert without a watermark.
            addWatermark =false
            showNonCancelableLoading()
            //开始转换逻辑
            transformPicture(imageAdapter!!.data[0])
        }
    }

    /**
     * 转换图片
     */
    private fun transformPicture(picInfo: PictureInfo){
        // When the chosen type name matches the picture's format case-insensitively, the source is
        // copied into the output directory as "img_" plus a generated name plus the original
        // extension, and that copy is recorded as desPath. For example, "x.png" with type "PNG" is
        // copied to img_<generated>.png. The when below still runs afterwards.
        val type = typeAdapter!!.getItem(position)
        if(type.lowercase(Locale.getDefault()) == picInfo.format.lowercase()){
            val sourcePath = picInfo.picPath
            val outputDir = App.getContext().getOutputDir()
            val generateName = FileUtils.generateDefaultFileName()
            val desPath = "$outputDir/img_$generateName${sourcePath.substring(sourcePath.lastIndexOf("."))}"
            FileUtils.copyFile(sourcePath,desPath)
            updateDesPath(desPath,picInfo.picPath)
        }
        when(position){
            2 ->{
                //gif
                val allImageList = imageAdapter!!.data
                // A GIF needs at least two frames; with fewer, the loading dialog is closed and a
                // toast is shown.
                if(allImageList.size<2){
                    dismissLoadingDialog()
                    Toast.makeText(this,"至少需要2张图片",Toast.LENGTH_SHORT).show()
                }else{
                    exportGif()
                }
            }
            3  ->{
                //PDF
                val allImageList = imageAdapter!!.data
                if(allImageList.size>0){
                    exportPdf()
                }
            }
            else ->{
                // Captured on the main thread before the coroutine starts; the file work then runs
                // on the Default dispatcher.
                val imageFormat = typeAdapter!!.getItem(position)
                scope.launch(Dispatchers.Default){
                    val outputDir = App.getContext().getOutputDir()
                    var outputPath = ""
                    // The output name is showName, or a generated name when showName is empty. If
                    // showName already exists as a file, "_" plus a generated name is appended
                    // rather than overwriting it.
                    if(picInfo.showName.isNullOrEmpty()){
                        outputPath = "$outputDir/${FileUtils.generateDefaultFileName()}.$imageFormat"
                    }else{
                        outputPath = "$outputDir/${picInfo.showName}.$imageFormat"
                        val file = File(outputPath)
                        //同名文件已存在时追加默认文件名
                        if(file.exists()){
                            outputPath = "$outputDir/${picInfo.showName}_${FileUtils.generateDefaultFileName()}.$imageFormat"
                        }
                    }
                    when(position){
                        0,4 ->{
                            compressFormat = Bitmap.CompressFormat.JPEG
                        }
                        1 ->{
                            compressFormat = Bitmap.CompressFormat.PNG
                        }
                        6 ->{
                            compressFormat = Bitmap.CompressFormat.WEBP
                        }
                    }
                    // Both branches call compressFile; the watermark branch passes the app name as
                    // the fourth argument. onFinished advances processedCount and records the
                    // output path as desPath on the matching source entry.
                    if(addWatermark){
                        BitmapUtils.compressFile(
                            picInfo.picPath,
                            outputPath,
                            compressFormat,
                            getString(R.string.app_name),
                            object : BitmapUtils.SaveCallback {
                                override fun onFinished(outputPath:String,sourcePath:String) {
                                    processedCount++
                                    updateDesPath(outputPath,sourcePath)
                                }
                            })
                    }else{
                        BitmapUtils.compressFile(
                            picInfo.picPath,
                            outputPath,
                            compressFormat,
                            "",
                            object : BitmapUtils.SaveCallback {
                                override fun onFinished(outputPath:String,sourcePath:String) {
                                    processedCount++
                                    updateDesPath(outputPath,sourcePath)
                                }
                            })
                    }
                    // Back on the main thread, the count decides whether to finish or recurse. For
                    // example, with 3 pictures a count of 1 converts picture [1], and a count of 3
                    // dismisses the loading dialog and sends the whole list, with its desPath
                    // values, to the result screen.
                    withContext(Dispatchers.Main) {
                        val imageList = imageAdapter!!.data
                        if (processedCount == imageList.size) {
                            dismissLoadingDialog()
                            startActivityForResult<TransformResultActivity>(
                                1001,
                                TransformResultActivity.pathExtraKey to imageList
                            )
                        } else {
                            transformPicture(imageList[processedCount])
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新已处理的图片转换输出路径
     */
    private fun updateDesPath(desPath:String,srcPath:String){
        // Matches by source path, so every entry sharing that path receives the same desPath.
        val imageList = imageAdapter!!.data
        imageList.forEachIndexed { index, pictureInfo ->
            if(pictureInfo.picPath==srcPath){
                imageList[index].desPath = desPath
            }
        }
    }

    /**
     * 设置当前跳转目标文件的name
     */
    private fun setCurrentShowName(name:String){
        // Writes to the picture in view, using the same first-visible rule as the pager listener.
        val rv =  findViewById<RecyclerView>(R.id.rv_imgs)
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val imageInfo = imageAdapter!!.data[firstVisiblePosition]
        imageInfo.showName = name.trim()
    }

    /**
     * 处理活动结果
     */
    override fun handleActivityResult(requestCode:Int,resultCode:Int,data:Intent?){
        super.handleActivityResult(requestCode,resultCode,data)
        // An OK result from the result screen (request 1001) closes this screen too.
        if(resultCode==RESULT_OK){
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transform
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any per-picture conversion still pending, so its main-thread continuation does
        // not run after the activity is gone.
        scope.cancel()
    }
}
