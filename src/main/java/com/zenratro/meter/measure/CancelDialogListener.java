package com.zenratro.meter.measure;

/**
 * Stateless, so a single shared instance serves every dialog.
 */
final class CancelDialogListener implements com.qmuiteam.qmui.widget.dialog.c.b {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
        dialog.dismiss();
    }
}
