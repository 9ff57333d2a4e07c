package com.daltero.trasform.gj.fragment

import com.qmuiteam.qmui.widget.dialog.c

/**
 * This handler only dismisses the dialog. It holds no state, so every dialog shares this one
 * instance.
 */
object CancelListener : c.b {
    override fun a(dialog: com.qmuiteam.qmui.widget.dialog.b, index: Int) {
        dialog.dismiss()
    }
}
