/*
 * Lets the user pick media from six buttons and opens the matching editing screen for what was
 * chosen. Each button maps to a request code in onClick, launchPicker turns the code into picker
 * limits, and the callback registered in onAttach routes the result by that same code. Code 1
 * opens ChangeSizeActivity, 2 CompressActivity, 3 CompressGifActivity and 5 CropActivity. Codes 2
 * and 3 allow up to nine items and pass the whole result, while 1 and 5 pass only the first path.
 * The launcher must exist before any button is tapped, which is why it is created when the
 * fragment is attached.
 */
package com.daltero.trasform.gj.fragment

import android.content.Context
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.activity.ChangeSizeActivity
import com.daltero.trasform.gj.activity.CompressActivity
import com.daltero.trasform.gj.activity.CompressGifActivity
import com.daltero.trasform.gj.activity.CropActivity
import com.daltero.trasform.app.editor.BaseAdFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.startActivity

class MediaPickerFragment : BaseAdFragment(), View.OnClickListener {

    /**
     * Created in onAttach, so launchPicker can only run after the fragment is attached.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    /**
     * Codes 1 and 5 keep the picker's default limits; 2 allows up to nine items, and 3 also allows
     * nine but restricts the picker to GIFs.
     */
    private fun launchPicker(requestCode: Int) {
        val parameter = MediaPickerParameter()
        parameter.requestCode(requestCode)
        if (requestCode == 2) {
            parameter.setMax(9)
        } else if (requestCode == 3) {
            parameter.setMax(9)
            parameter.gif()
        }
        // requestCode is applied again here, and its return value is what launch receives, so the
        // call must return the same parameter object.
        pickerMedia.launch(
            parameter.requestCode(requestCode)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab2
    }

    override fun lazyInit() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size2).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size3).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_compress).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_compress_gif).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_crop).setOnClickListener(this)
    }

    /**
     * Registering here makes sure the launcher exists before the fragment is created, which
     * registerForActivityResult requires.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        pickerMedia = registerForActivityResult(MediaPickerContract(),
            object : ActivityResultCallback<MediaPickerResult> {
                override fun onActivityResult(result: MediaPickerResult) {
                    // Results without isPicker set are dropped, so nothing opens.
                    if (result.isPicker) {
                        // Codes 2 and 3 forward the full result.data under "Picture". Code 5
                        // builds its intent through CropActivity.createIntent. Any other code,
                        // including 1, opens ChangeSizeActivity with only the first path.
                        when (result.requestCode) {
                            2 -> requireActivity().startActivity<CompressActivity>("Picture" to result.data)
                            3 -> requireActivity().startActivity<CompressGifActivity>("Picture" to result.data)
                            5 -> {
                                val intent = CropActivity.createIntent(
                                    requireContext(), result.firstPath
                                )
                                startActivity(intent)
                            }
                            else -> {
                                requireActivity().startActivity<ChangeSizeActivity>("Picture" to result.firstPath)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Looks up each button again on every click and compares the tapped view with it. The three
     * size buttons all share code 1, and a view that matches none of the buttons does nothing.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size) || view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size2) || view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_change_size3)) launchPicker(
            1
        ) else if (view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_compress)) launchPicker(
            2
        ) else if (view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_compress_gif)) launchPicker(
            3
        ) else if (view == requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_crop)) launchPicker(
            5
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
