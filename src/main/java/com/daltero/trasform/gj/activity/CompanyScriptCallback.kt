/*
 * Shared, stateless ValueCallback that receives a WebView script's result string and discards it.
 */
package com.daltero.trasform.gj.activity

import android.webkit.ValueCallback

class CompanyScriptCallback private constructor() : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }

    companion object {
        val instance = CompanyScriptCallback()
    }
}
