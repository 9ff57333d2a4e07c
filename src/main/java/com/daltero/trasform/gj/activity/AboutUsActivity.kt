/*
 * Sets up the about screen: a titled top bar whose back button calls onBackPressed, a fixed
 * version label, and customer-service contact lines that are shown or hidden according to
 * AppConfig.showCustomerService.
 */
package com.daltero.trasform.gj.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.daltero.trasform.app.base.BaseActivity
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.config.AppConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }


    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle(
            "关于我们"
        );
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tv_app_version).text = "V1.7"

        // When the flag is set, both service views are made visible and filled with the QQ number
        // from AppConfig and the working-hours text. Otherwise both are set to GONE, so they take
        // no layout space.
        if (AppConfig.showCustomerService) {
            findViewById<TextView>(R.id.tv_customer_service).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_service_des).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_customer_service).text = "客服QQ: " + AppConfig.customerQq
            findViewById<TextView>(R.id.tv_service_des).text =
                "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"

        } else {
            findViewById<TextView>(R.id.tv_customer_service).visibility = View.GONE
            findViewById<TextView>(R.id.tv_service_des).visibility = View.GONE
        }
    }
}
