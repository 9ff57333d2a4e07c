/*
 * Gates SDK setup behind privacy consent. When PrivacyDialog.showPrivacy returns false, setup runs
 * at once. Otherwise the dialog's buttons decide: positive runs setup, and negative finishes
 * without initialising anything. Setup reports the granted policy to Umeng, initialises the GDT ad
 * SDK with AdConfig.appId, then opens the splash screen and finishes this activity.
 */
package com.daltero.trasform.gj.activity

import com.daltero.trasform.gj.App
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.base.BaseActivity
import com.daltero.trasform.app.editor.AdConfig
import com.daltero.trasform.gj.view.PrivacyDialog
import com.qq.e.comm.managers.GDTAdSdk
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    private fun initSdksAndOpenSplash() {
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        GDTAdSdk.init(App.getContext(), AdConfig.appId)
        startActivity<GDTSplashActivity>()
        finish()
    }

    override fun init() {
        val showed = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
            override fun onNegtiveClick() = finish()

            override fun onPositiveClick() {
                initSdksAndOpenSplash()
            }
        })
        if (!showed) {
            initSdksAndOpenSplash()
        }
    }
}
