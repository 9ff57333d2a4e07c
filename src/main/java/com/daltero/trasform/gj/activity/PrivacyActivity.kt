/*
 * Shows a document in a WebView chosen by the Int "type" extra. The default type asks the server
 * for a policy page URL and falls back to a bundled asset on a non-200 code or a request error.
 * The VIP type and any other value load bundled assets directly. A page-finished listener is
 * registered in init before any load starts, so every finished page, fallback assets included,
 * gets the company and app names injected through JavaScript. VIP content is added for the VIP
 * type and an ad notice for special channels.
 */
package com.daltero.trasform.gj.activity

import android.content.Context
import com.daltero.trasform.gj.R
import com.daltero.trasform.app.base.BaseActivity
import com.daltero.trasform.app.editor.AdConfig
import com.daltero.trasform.gj.loginAndVip.model.ChannelIdConfig
import com.daltero.trasform.gj.loginAndVip.model.PolicyInfoModel
import com.daltero.trasform.gj.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_VIP_PROTOCOL = 2
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context makes start return without opening anything.
            if (context == null) {
                return
            }
            context.startActivity<PrivacyActivity>("type" to type)
        }

    }

    private fun loadPolicy() {
        // The dialog cannot be cancelled, so both the success and the error consumer dismiss it.
        showNonCancelableLoadingWithMessage("加载中...")
        val request = RxHttp.postForm("api/getPolicyInfo").add("umengid", "com.daltero.trasform.gj").add("channelId", ChannelIdConfig.getValue())
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity, so the WebView can be touched inside the consumers.
        request.asParser(PolicyInfoParser()).to(RxLife.toMain(this)).subscribe(object : Consumer<PolicyInfoModel> {
            override fun accept(model: PolicyInfoModel) {
                dismissLoadingDialog()
                println("onNext: $model")
                if (model.code == 200) {
                    findViewById<ProgressWebView>(R.id.webView).loadUrl(getString(R.string.server_url) + "m/${model.obj.pageUrl}")
                } else {
                    // Any code other than 200 shows the bundled privacy policy, the same page used
                    // on a request error.
                    findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                dismissLoadingDialog()
                t.printStackTrace()
                println("onError: $Unit")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Without the extra the screen behaves as TYPE_DEFAULT and fetches the policy from the
        // server.
        val type = intent.getIntExtra("type", TYPE_DEFAULT)
        val webView = findViewById<ProgressWebView>(R.id.webView)
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.setOnPageFinishedListener(object : ProgressWebView.OnPageFinishedListener {
            override fun onPageFinished() {
                // The resource strings are placed inside single-quoted JavaScript string literals
                // and passed to functions the loaded page defines. Results go to callbacks that
                // discard them.
                findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setCompany('${getString(R.string.companyname)}')", CompanyScriptCallback.instance)
                findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("textModify('${getString(R.string.app_name)}')", AppNameScriptCallback.instance)
                if (type == TYPE_VIP_PROTOCOL) {
                    findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setVipContent('多格式转换、高清转换、图片压缩、无广告打扰')", VipScriptCallback.instance)
                }
                // The personalised-ad notice is injected only when AdConfig reports a special
                // channel, whatever the type.
                if (AdConfig.isSpecialChannel()) {
                    val msg = "3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低"
                    findViewById<ProgressWebView>(R.id.webView).evaluateJavascript("setNotice('$msg')", NoticeScriptCallback.instance)
                }
            }
        })
        // Only 0 and 2 have named cases, so 1 or any other value shows the user agreement.
        when (type) {
            TYPE_DEFAULT -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("隐私政策")
                loadPolicy()
            }
            TYPE_VIP_PROTOCOL -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }
}
