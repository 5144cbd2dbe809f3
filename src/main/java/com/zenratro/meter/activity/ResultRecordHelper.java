package com.zenratro.meter.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.entity.RefreshRecordListEvent;
import com.zenratro.meter.util.FileUtils;
import com.zenratro.meter.util.MediaUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * What the photo and video result screens share: the top bar with its keep or delete action, the
 * readings and the banner.
 */
final class ResultRecordHelper {

    private ResultRecordHelper() {
    }

    /**
     * Sets up the screen for the intent's "MODEL" and returns it. From the list ("IS_DELETE") the
     * right button deletes the record; from the camera it keeps the file in dir as a record.
     */
    static DecibelsModel setUp(final AdActivity activity, String title, final String dir) {
        final QMUITopBarLayout topBar = activity.findViewById(R.id.top_bar);
        topBar.setTitle(title);
        topBar.addLeftImageButton(R.mipmap.icon_back, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                activity.finish();
            }
        });
        // The same model serves both bar buttons and fills the reading fields below.
        final DecibelsModel model = activity.getIntent().getParcelableExtra("MODEL");
        // Without the extra the screen counts as a fresh camera result and offers 保存.
        if (activity.getIntent().getBooleanExtra("IS_DELETE", false)) {
            topBar.addRightImageButton(R.mipmap.ic_delete, 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    confirmDelete(activity, model);
                }
            });
        } else {
            topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // On failure the screen stays open, so the user can try again.
                    if (keep(activity, model, dir)) {
                        ToastUtils.showShort("保存成功");
                        activity.finish();
                    } else {
                        activity.showTip(topBar, "保存失败");
                    }
                }
            });
        }
        ((TextView) activity.findViewById(R.id.tv_time)).setText(model.getTime());
        ((TextView) activity.findViewById(R.id.tv_location)).setText(model.getLocation());
        ((TextView) activity.findViewById(R.id.tv_db)).setText(model.getDb());
        ((TextView) activity.findViewById(R.id.tv_min)).setText(model.getMin());
        ((TextView) activity.findViewById(R.id.tv_avg)).setText(model.getAvg());
        ((TextView) activity.findViewById(R.id.tv_max)).setText(model.getMax());
        // showBannerAd returns early when ads are off.
        activity.showBannerAd(activity.findViewById(R.id.fl_ad));
        return model;
    }

    /**
     * Copies the model's file into dir, saves the model as a record with the copy's path,
     * refreshes the records list and adds the copy to the gallery.
     */
    private static boolean keep(Activity activity, DecibelsModel model, String dir) {
        // The copy keeps the source's file name; for example, ".../a.jpg" becomes dir + "/a.jpg".
        String newPath = dir + "/" + new File(model.getFilePath()).getName();
        // A failed copy returns before the model is touched, so no record is saved.
        if (!FileUtils.copyFile(model.getFilePath(), newPath)) {
            return false;
        }
        // The path is set before save, so the stored record points at the copy, not the source.
        model.setFilePath(newPath);
        if (!model.save()) {
            return false;
        }
        // The list refresh is posted only after the record exists.
        EventBus.getDefault().post(new RefreshRecordListEvent());
        MediaUtils.scanFile(activity, newPath);
        return true;
    }

    /**
     * Asks to confirm, then deletes the record and its file and closes the screen, as
     * MeasureResultActivity does.
     */
    private static void confirmDelete(final Activity activity, final DecibelsModel model) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("确定要删除吗？");
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("确认", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                // The dialog is dismissed first, so it closes on either outcome.
                dialog.dismiss();
                // The file is deleted only once the row is gone; a failed delete keeps both the
                // record and the file.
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
