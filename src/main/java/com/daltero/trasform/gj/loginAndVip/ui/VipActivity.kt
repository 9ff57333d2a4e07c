package com.daltero.trasform.gj.loginAndVip.ui

import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.daltero.trasform.app.base.BaseActivity
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.activity.PrivacyActivity
import com.daltero.trasform.gj.manager.LoginManager
import com.local.billing.BillingClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class VipActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("开通会员")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        // The same benefits PrivacyActivity passes to setVipContent.
        findViewById<TextView>(R.id.tv_vip_content).text = "会员权益：多格式转换、高清转换、图片压缩、无广告打扰"
        findViewById<TextView>(R.id.tv_vip_notice).setOnClickListener {
            PrivacyActivity.start(this, PrivacyActivity.TYPE_VIP_PROTOCOL)
        }
        findViewById<Button>(R.id.btn_buy).setOnClickListener {
            if (!LoginManager.getInstance().isLoggedIn) {
                LoginIndexActivity.start(this, false)
                return@setOnClickListener
            }
            // An unpaid answer leaves the user as they were.
            if (BillingClient.purchase(this, LoginManager.getInstance().userId)) {
                LoginManager.getInstance().refresh()
                Toast.makeText(this, "开通成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
