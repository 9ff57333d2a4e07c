/*
 * Lists converted files received as PictureInfo items under the "path" extra, then either saves
 * them or discards temporary outputs. For both display and saving, desPath is used when non-empty,
 * otherwise picPath. Saving works on a background thread, notifies the gallery, and stores a
 * RecordModel per file. On the UI thread it then sets RESULT_OK, posts an empty RecordModel on
 * EventBus and finishes. Leaving through onExit deletes each desPath that differs from its
 * picPath.
 */
package com.daltero.trasform.gj.activity

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.gj.entity.PictureInfo
import com.daltero.trasform.gj.entity.RecordModel
import com.daltero.trasform.app.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread
import media.gallery.core.common.util.GalleryUtils
import org.greenrobot.eventbus.EventBus

class TransformResultActivity : BaseAdActivity() {
    companion object {
        /**
         * Only the getter is public, so callers can read the extra key but not change it.
         */
        var pathExtraKey = "path"
            private set
    }

    /**
     * Assigned at the start of init, so deleteTempFiles and saveRecords must not run before init.
     */
    private lateinit var pathList: ArrayList<PictureInfo>

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_result
    }

    private fun deleteTempFiles() {
        for (pic in pathList) {
            // Only outputs separate from their source are deleted. An empty desPath, or one equal
            // to picPath, points at the original, which is left in place.
            if (!pic.desPath.isNullOrEmpty() && !pic.desPath.equals(pic.picPath)) {
                FileUtils.deleteFile(pic.desPath)
            }
        }
    }

    override fun init() {
        // The !! throws if the extra is missing, so the caller must always supply the list.
        pathList = intent.getParcelableArrayListExtra<PictureInfo>(pathExtraKey)!!
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("转换完成")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            // Back goes through onExit so temporary outputs are deleted when the user leaves
            // without saving.
            onExit();
        }
        findViewById<RecyclerView>(R.id.rvResult).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = object : BaseQuickAdapter<PictureInfo, BaseViewHolder>(R.layout.item_trans_result, pathList) {
            override fun convert(holder: BaseViewHolder, item: PictureInfo) {
                val iv: AppCompatImageView = holder.getView<QMUIRadiusImageView2>(R.id.item_img)
                // For example, desPath "" and picPath "/a/x.jpg" display "/a/x.jpg".
                val path: String = if (item.desPath.isNullOrEmpty()) item.picPath else item.desPath
                val fileInfo = FileUtils.getFileSizeText(path)
                // The check ignores case, so "X.PDF" matches too. PDFs get a fixed icon and show
                // only the file size, with no pixel dimensions.
                if (path.endsWith(".pdf", true)) {
                    iv.setImageResource(R.mipmap.ic_file_pdf)
                    holder.setText(R.id.item_tv_info, "$fileInfo")
                } else {
                    Glide.with(this@TransformResultActivity).load(path).into(iv)
                    holder.setText(R.id.item_tv_info, "${item.sizeInfo}px  $fileInfo")
                }
                holder.setText(R.id.item_tv_name, FileUtils.getFileName(path))
            }
        }
        findViewById<RecyclerView>(R.id.rvResult).adapter = adapter
        findViewById<QMUIAlphaTextView>(R.id.btnSave).setOnClickListener {
            saveRecords()
        }
    }

    fun saveRecords() {
        showNonCancelableLoading()
        // File and database work runs off the main thread. Dialog, toast and finish calls are
        // moved back with runOnUiThread.
        thread {
            for (picture in pathList) {
                val record = RecordModel()
                // Uses the same desPath-or-picPath choice as the list, so the saved path matches
                // the row shown.
                record.filePath = if (picture.desPath.isNullOrEmpty()) {
                    picture.picPath
                } else {
                    picture.desPath
                }
                // The gallery is notified of each file before its record is stored.
                GalleryUtils.notifyGallery(context, record.filePath)
                record.save()
            }

            runOnUiThread {
                dismissLoadingDialog()
                Toast.makeText(this@TransformResultActivity, "保存成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                // An empty RecordModel is posted as a signal that new records exist, not as data.
                EventBus.getDefault().post(RecordModel())
                finish()
            }
        }
    }

    override fun onExit() {
        // The parent's exit handling runs first, then the temporary outputs are deleted.
        super.onExit()
        deleteTempFiles()
    }

}
