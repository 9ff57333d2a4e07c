/*
 * Lists the saved RecordModel rows from LitePal in a RecyclerView, showing a PDF icon or an image
 * thumbnail with size details, and lets the user preview, share, copy to the album, rename or
 * delete each entry. loadRecords reads the database on a worker thread and hands the list to the
 * adapter on the UI thread. It runs once from lazyInit and again whenever a RecordModel event
 * arrives through EventBus. Opening a row's action dialog stores its index in selectedPosition,
 * which the delete and rename paths later use to find the adapter item, update it and persist it.
 * File copying and deleting run off the main thread, and adapter changes are posted back to the UI
 * thread.
 */
package com.daltero.trasform.gj.fragment

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.activity.MainActivity
import com.daltero.trasform.gj.activity.PreviewActivity
import com.daltero.trasform.app.editor.BaseAdFragment
import com.daltero.trasform.gj.entity.RecordModel
import com.daltero.trasform.app.util.FileUtils
import com.daltero.trasform.app.util.PictureInfoUtils
import com.daltero.trasform.app.util.ShareUtils
import com.daltero.trasform.gj.view.DialogHome
import com.daltero.trasform.gj.view.InputDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import java.io.File
import kotlin.concurrent.thread
import media.gallery.core.common.util.GalleryUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class HomeFragment : BaseAdFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Assigned in lazyInit before loadRecords or any click can reach it, so every other method
     * assumes it is already set.
     */
    private lateinit var mAdapter: BaseQuickAdapter<RecordModel, BaseViewHolder>

    /**
     * The row whose action dialog was opened last. It stays -1 until showHomeDialog runs, and the
     * delete confirmation and the rename callback index the adapter with it.
     */
    private var selectedPosition: Int = -1


    /**
     * On confirm, deletes the file on a worker thread, then removes the database row and the
     * adapter item on the UI thread, and shows the empty-state image once the list is empty.
     */
    private fun showDeleteDialog(filePath: String) {
        val builder = QMUIDialog.MessageDialogBuilder(requireActivity())
        builder.setMessage("确认删除此记录和文件吗？")
        builder.addAction("取消", CancelListener)
        builder.addAction("确定", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                // The index is copied at confirm time, so the worker's callback removes this row
                // even if selectedPosition changes while the file is being deleted.
                val position = selectedPosition
                thread {
                    FileUtils.deleteFile(filePath)
                    requireActivity().runOnUiThread {
                        // The row is fetched and deleted from LitePal before removeAt. With five
                        // rows and position 2, removing first would shift the old row 3 into index
                        // 2, and the wrong record would be deleted.
                        mAdapter.getItem(position).delete()
                        mAdapter.removeAt(position)
                        if (mAdapter.itemCount == 0) {
                            requireView().findViewById<ImageView>(R.id.img_ept).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        builder.show()
    }

    private fun loadRecords() {
        thread {
            val records = LitePal.findAll(RecordModel::class.java)
            requireActivity().runOnUiThread {
                // A null or empty result shows the placeholder image; either way the adapter is
                // given the result, which replaces the whole list.
                if (records == null || records.isEmpty()) {
                    requireView().findViewById<ImageView>(R.id.img_ept).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.img_ept).visibility = View.GONE
                }
                mAdapter.setNewInstance(records)
            }
        }
    }


    /**
     * filePath is captured when the dialog opens, but share, delete and rename read
     * record.filePath when tapped. After a save they therefore act on the album copy, while a
     * second save still copies from the original captured path.
     */
    private fun showHomeDialog(position: Int) {
        val record = mAdapter.getItem(position)
        val filePath = record.filePath
        selectedPosition = position
        val dialogHome = DialogHome(requireActivity())
        dialogHome.showDialog(record)
        dialogHome.setCallBack(object : DialogHome.HomeCallBack {
            override fun toShare() {
                ShareUtils.share(requireActivity(), record.filePath)
            }

            override fun toSave() {
                val dir = App.getContext().getAlbumPath()
                val timeStr = FileUtils.generateDefaultFileName()
                // The suffix keeps its dot: "/x/a.jpg" gives ".jpg", so the copy becomes
                // "<album>/img_<time>.jpg".
                val suffix = filePath.substring(filePath.lastIndexOf("."))
                val newFile = "$dir/img_$timeStr$suffix"
                thread {
                    FileUtils.copyFile(filePath, newFile)
                    GalleryUtils.notifyGallery(requireActivity(), newFile)
                    requireActivity().runOnUiThread {
                        Toast.makeText(requireActivity(), "文件已保存到相册", Toast.LENGTH_SHORT).show()
                        // After copying, the row points at the album copy instead of the original
                        // file, and the new path is saved for the next loadRecords.
                        record.filePath = newFile
                        mAdapter.notifyItemChanged(position)
                        record.save()
                    }
                }
            }

            override fun toDel() {
                showDeleteDialog(record.filePath)
            }

            override fun toRename() {
                showRenameDialog(record.filePath)
            }
        })
    }

    private fun showRenameDialog(filePath: String) {
        val dialog = InputDialog(
            requireActivity(),
            "重命名",
            "请输入名称",
            File(filePath).name
        )
        dialog.setListener(object : InputDialog.Listener {
            override fun onSure(string: String?) {
                val rootDir = App.getContext().getFilePath()
                // This suffix drops the dot: "/x/a.jpg" with input "b" gives "<filePath
                // dir>/b.jpg". The new file goes under getFilePath() whatever folder the original
                // was in.
                val suffix = filePath.substring(filePath.lastIndexOf(".") + 1)
                val fileNew = rootDir.toString() + "/" + string + "." + suffix
                // On a name clash the dialog stays open and shows a toast, so the user can enter
                // another name.
                if (File(fileNew).exists()) {
                    Toast.makeText(requireActivity(), "存在相同名字的文件~", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    FileUtils.renameFile(filePath, fileNew)
                    // Updates the row whose action dialog led here, refreshes it and saves the new
                    // path, so the next loadRecords shows the renamed file.
                    mAdapter.getItem(selectedPosition).filePath = fileNew
                    mAdapter.notifyItemChanged(selectedPosition)
                    mAdapter.getItem(selectedPosition).save()
                }
            }
        })
        dialog.show()
    }


    /**
     * Delivered on the main thread. The event's record is not used; the whole list is reloaded
     * from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addRecord(recordModel: RecordModel) {
        loadRecords()
    }

    /**
     * Registers for events, builds the adapter and click handlers, then performs the first load.
     */
    override fun lazyInit() {
        registerEventBus()
        val rvHome = requireView().findViewById<RecyclerView>(R.id.rv_home)
        rvHome.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mAdapter = object : BaseQuickAdapter<RecordModel, BaseViewHolder>(R.layout.item_home) {
            override fun convert(holder: BaseViewHolder, item: RecordModel) {
                val imgHead = holder.getView<QMUIRadiusImageView2>(R.id.item_img)
                val filePath = item.filePath
                holder.setText(R.id.item_tv_name, File(filePath).name)
                // The extension check ignores case. PDFs get a fixed icon and only the file size.
                // Other files are loaded by Glide, and if getImageSize returns two values, for
                // example [1080, 1920], the info line reads "1080x1920px  <size>".
                if (filePath.endsWith(".pdf", true)) {
                    imgHead.setImageResource(R.mipmap.ic_file_pdf)
                    holder.setText(R.id.item_tv_info, FileUtils.getFileSizeText(filePath))
                } else {
                    Glide.with(requireContext()).load(item.filePath).into(imgHead)
                    val pictureSize = PictureInfoUtils.getImageSize(filePath)
                    val fileSizeText = FileUtils.getFileSizeText(filePath)
                    if (pictureSize != null && pictureSize.size == 2) {
                        val size = pictureSize[0].toString() + "x" + pictureSize[1] + "px"
                        holder.setText(R.id.item_tv_info, "$size  $fileSizeText")
                    } else {
                        holder.setText(R.id.item_tv_info, fileSizeText)
                    }
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_home)
        recyclerView.adapter = mAdapter
        // Only taps on item_ll open the action dialog. A tap elsewhere on the row opens
        // PreviewActivity with the file path in the "Picture" extra.
        mAdapter.addChildClickViewIds(R.id.item_ll)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            showHomeDialog(position)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<PreviewActivity>("Picture" to mAdapter.getItem(position).filePath)
        }


        // The add button hands off to the host activity, so this cast requires the fragment to
        // live inside MainActivity.
        val addFile = requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_add)
        addFile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (requireActivity() as MainActivity).showDialog()
            }
        })
        loadRecords()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
