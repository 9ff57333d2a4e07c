/*
 * Hosts a three-page, icon-only tab bar over a non-swipeable pager (home, media picker, account),
 * plus an overlay (dlg_root) that lists transform types in a four-column grid. showDialog slides
 * the overlay in. Tapping a type stores its index, slides the overlay out and launches a media
 * picker capped at nine items. A successful pick starts TransformActivity with the picked data and
 * that stored index. The back key closes the overlay first when it is visible.
 */
package com.daltero.trasform.gj.activity

import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.adapter.TabPagerAdapter
import com.daltero.trasform.app.base.BaseFragment
import com.daltero.trasform.app.editor.BaseAdActivity
import com.daltero.trasform.gj.fragment.HomeFragment
import com.daltero.trasform.gj.fragment.MediaPickerFragment
import com.daltero.trasform.gj.loginAndVip.ui.AccountFragment
import com.daltero.trasform.app.util.FrameOptions
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import org.jetbrains.anko.startActivity

class MainActivity : BaseAdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Index of the type last tapped in the grid, defaulting to 0. It is read later in the picker
     * callback, so it carries the choice across the picker round trip.
     */
    private var selectedPosition = 0
    /**
     * Assigned in setupTypeList, which init calls, so it is set before any grid tap can launch it.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setupTabs()
        setupViewPager()
        setupTypeList()
        refreshAdsIfDue()
    }

    private fun setupTabs() {
        findViewById<QMUIViewPager>(R.id.pager).setSwipeable(false)
        val tabSegment = findViewById<QMUITabSegment>(R.id.tab_segment)

        // The same builder is reused for every tab, so each call overwrites both drawables and the
        // text. The empty text leaves only the icon showing.
        fun buildTab(builder: QMUITabBuilder, normalRes: Int, selectedRes: Int): QMUITab {
            builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes))
            builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes))
            builder.setText("")
            return builder.build(this)
        }

        val builder = tabSegment.tabBuilder()
        // Icon recolouring and tint-based skin changes are turned off, so the nor/sel drawables
        // appear as drawn.
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        tabSegment.addTab(buildTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel))
        tabSegment.addTab(buildTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel))
        tabSegment.addTab(buildTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel))
        // Refreshes the segment after the three addTab calls so the new tabs are shown.
        tabSegment.notifyDataChanged()
    }

    private fun setupViewPager() {
        // Order must match the tabs added in setupTabs, because setupWithViewPager pairs them by
        // index.
        val fragments = arrayListOf<BaseFragment>(
            HomeFragment(),
            MediaPickerFragment(),
            AccountFragment()
        )
        findViewById<QMUIViewPager>(R.id.pager).adapter = TabPagerAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count (3) keeps every fragment alive instead of recreating
        // pages when switching tabs.
        findViewById<QMUIViewPager>(R.id.pager).offscreenPageLimit = fragments.size
        findViewById<QMUITabSegment>(R.id.tab_segment).setupWithViewPager(findViewById<QMUIViewPager>(R.id.pager), false)
    }

    class TransTypeAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv, item)
        }
    }

    private fun setupTypeList() {
        // Registered during init because AndroidX requires result launchers to be registered
        // before the activity reaches STARTED.
        pickerMedia = registerForActivityResult(MediaPickerContract()) {
            // A cancelled pick does nothing further; the overlay was already closed when the
            // picker launched.
            if (it.isPicker) {
                startActivity<TransformActivity>(
                    "Picture" to it.data,
                    "position" to selectedPosition
                )
            }
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            slideOutTop(findViewById<ConstraintLayout>(R.id.dlg_root))
        }
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = GridLayoutManager(this, 4)
        val adapter = TransTypeAdapter(R.layout.item_trans_type, FrameOptions.getTransTypes())
        findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
        // The position indexes the list from FrameOptions.getTransTypes. Tapping the third cell,
        // for example, stores 2, which TransformActivity receives as "position".
        adapter.setOnItemClickListener { _, _, position ->
            selectedPosition = position
            slideOutTop(findViewById<ConstraintLayout>(R.id.dlg_root))
            pickerMedia.launch(MediaPickerParameter().max(9))
        }
    }

    override fun doOnBackPressed() {
        // While the overlay is showing, back only closes it; otherwise the base handling runs.
        if (findViewById<ConstraintLayout>(R.id.dlg_root).visibility == View.VISIBLE) {
            slideOutTop(findViewById<ConstraintLayout>(R.id.dlg_root))
        } else {
            super.doOnBackPressed()
        }
    }

    fun showDialog() {
        slideInBottom(findViewById<ConstraintLayout>(R.id.dlg_root))
    }

    private fun slideInBottom(view: View) {
        // Animates the view in over 200 ms, moving bottom to top.
        QMUIViewHelper.slideIn(
            view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP
        )
    }

    private fun slideOutTop(view: View) {
        // Animates the view out over 200 ms, moving top to bottom.
        QMUIViewHelper.slideOut(
            view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM
        )
    }
}
