/*
 * Stateless dialog action that only dismisses the dialog it is attached to; the single INSTANCE is
 * shared by every dialog that uses it.
 */
package com.zenratro.meter.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissListener implements QMUIDialogAction.ActionListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
    
}
