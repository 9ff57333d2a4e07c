package com.daltero.trasform.gj.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.widget.Button
import com.daltero.trasform.app.base.BaseActivity
import com.daltero.trasform.gj.R
import com.daltero.trasform.gj.manager.LoginManager
import com.local.signin.SignInClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class LoginIndexActivity : BaseActivity() {
    companion object {
        /**
         * toVip is true when a VIP gate asks for the login: a user who is not VIP afterwards goes
         * on to VipActivity.
         */
        @JvmStatic
        fun start(context: Context?, toVip: Boolean) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, LoginIndexActivity::class.java).putExtra("toVip", toVip))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_index
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("登录")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            LoginManager.getInstance().login(SignInClient.signIn(this))
            if (intent.getBooleanExtra("toVip", false) && !LoginManager.getInstance().isVip) {
                startActivity(Intent(this, VipActivity::class.java))
            }
            finish()
        }
    }
}
