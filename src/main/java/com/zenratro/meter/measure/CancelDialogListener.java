/*
 * Stateless dialog action that only dismisses its dialog, so one shared INSTANCE serves every
 * caller.
 */
package com.zenratro.meter.measure;

final class CancelDialogListener implements com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
