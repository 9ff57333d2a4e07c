package com.daltero.trasform.gj.loginAndVip.ui

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltero.trasform.app.base.BaseFragment
import com.daltero.trasform.app.editor.AdConfig
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.activity.AboutUsActivity
import com.daltero.trasform.gj.activity.PrivacyActivity
import com.daltero.trasform.gj.adapter.ImageItemAdapter
import com.daltero.trasform.gj.manager.LoginManager
import com.daltero.trasform.gj.tinet.ui.OnlineServerActivity

class AccountFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_account
    }

    override fun lazyInit() {
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            if (!LoginManager.getInstance().isLoggedIn) {
                LoginIndexActivity.start(requireContext(), false)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_vip).setOnClickListener {
            startActivity(Intent(requireContext(), VipActivity::class.java))
        }
        // The entries in this order: about us, privacy policy, user agreement, online service.
        val adapter = ImageItemAdapter(
            mutableListOf(R.mipmap.ic_mine_about, R.mipmap.ic_mine_policy, R.mipmap.ic_mine_agreement, R.mipmap.ic_mine_service)
        )
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> startActivity(Intent(requireContext(), AboutUsActivity::class.java))
                1 -> PrivacyActivity.start(requireContext(), PrivacyActivity.TYPE_DEFAULT)
                2 -> PrivacyActivity.start(requireContext(), 1)
                else -> startActivity(Intent(requireContext(), OnlineServerActivity::class.java))
            }
        }
        val rvMine = requireView().findViewById<RecyclerView>(R.id.rv_mine)
        rvMine.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvMine.adapter = adapter
        // The personalized-ad switch exists only for the special channels.
        val switchAd = requireView().findViewById<CompoundButton>(R.id.switch_ad)
        if (AdConfig.isSpecialChannel()) {
            switchAd.visibility = View.VISIBLE
            switchAd.isChecked = AdConfig.isAdNoticeOpen()
            switchAd.setOnCheckedChangeListener { _, isChecked -> AdConfig.setAdNoticeOpen(isChecked) }
        } else {
            switchAd.visibility = View.GONE
        }
        refreshLines()
    }

    override fun onResume() {
        super.onResume()
        refreshLines()
    }

    private fun refreshLines() {
        val root = view ?: return
        val manager = LoginManager.getInstance()
        root.findViewById<TextView>(R.id.tv_login).text = if (manager.isLoggedIn) "用户：" + manager.userId else "点击登录"
        root.findViewById<TextView>(R.id.tv_vip).text = if (manager.isVip) "会员：已开通" else "会员：未开通"
    }
}
