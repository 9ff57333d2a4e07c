/*
 * Stateless shared dialog action that only dismisses the dialog it was clicked in, used as a
 * cancel button.
 */
package com.daltero.trasform.gj.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object CancelListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
