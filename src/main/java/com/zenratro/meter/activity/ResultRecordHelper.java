package com.zenratro.meter.activity;

import android.app.Activity;

import com.blankj.utilcode.util.ToastUtils;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.entity.RefreshRecordListEvent;
import com.zenratro.meter.util.FileUtils;
import com.zenratro.meter.util.MediaUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Keep and delete actions shared by the photo and video result screens.
 */
final class ResultRecordHelper {

    private ResultRecordHelper() {
    }

    /**
     * Copies the model's file into dir, saves the model as a record of the given type with the
     * copy's path, refreshes the records list and adds the copy to the gallery.
     */
    static boolean keep(Activity activity, DecibelsModel model, String dir, int type) {
        String newPath = dir + "/" + new File(model.getFilePath()).getName();
        if (!FileUtils.copyFile(model.getFilePath(), newPath)) {
            return false;
        }
        model.setType(type);
        model.setFilePath(newPath);
        if (!model.save()) {
            return false;
        }
        EventBus.getDefault().post(new RefreshRecordListEvent());
        MediaUtils.scanFile(activity, newPath);
        return true;
    }

    /**
     * Asks to confirm, then deletes the record and its file and closes the screen, as
     * MeasureResultActivity does.
     */
    static void confirmDelete(final Activity activity, final DecibelsModel model) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("确定要删除吗？");
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("确认", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                if (LitePal.delete(DecibelsModel.class, model.getId()) > 0) {
                    EventBus.getDefault().post(new RefreshRecordListEvent());
                    ToastUtils.showShort("删除成功");
                    FileUtils.deleteFile(model.getFilePath());
                    activity.finish();
                } else {
                    ToastUtils.showShort("删除失败");
                }
            }
        });
        builder.show();
    }
}
