/*
 * Dialog action bound to one record: on confirm it closes the dialog and deletes that record's row
 * by id. On success it posts a RefreshRecordListEvent so that subscribers reload, and it shows a
 * toast for either outcome.
 */
package com.zenratro.meter.measure;

import com.blankj.utilcode.util.ToastUtils;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.entity.RefreshRecordListEvent;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

final class ConfirmDeleteListener implements com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener {

    final DecibelsModel model;

    ConfirmDeleteListener(DecibelsModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
        dialog.dismiss();

        // 执行删除操作
        Long id = this.model.getId();
        // LitePal returns the number of rows removed, so 0 means no row had this id.
        int i = LitePal.delete(DecibelsModel.class, id);
        if (i > 0) {
            EventBus.getDefault().post(new RefreshRecordListEvent());
            ToastUtils.showShort("删除成功");
        } else {
            ToastUtils.showShort("删除失败");
        }
    }
}
