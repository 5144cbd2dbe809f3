package com.zenratro.meter.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.ToastUtils;
import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 录像结果: the video with its readings; kept as a record (type 1, with its reading list) from
 * the camera, deleted from the list.
 */
public final class RecordVideoResultActivity extends AdActivity {
    private DecibelsModel decibelsModel;
    /**
     * The readings taken while recording; the model does not carry them through its parcel.
     */
    private float[] dbList;
    public static final RecordVideoResultActivity.Companion Companion = new RecordVideoResultActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video_result;
    }

    @Override
    protected void initView() {
        final QMUITopBarLayout topBar = (QMUITopBarLayout) findViewById(R.id.top_bar);
        topBar.setTitle("录像结果");
        topBar.addLeftImageButton(R.mipmap.icon_back, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        DecibelsModel model = (DecibelsModel) getIntent().getParcelableExtra("MODEL");
        if (model == null) {
            model = new DecibelsModel();
        }
        this.decibelsModel = model;
        this.dbList = getIntent().getFloatArrayExtra("DB_LIST");
        // From the list the right button deletes the record; from the camera it keeps the video.
        boolean isDelete = getIntent().getBooleanExtra("IS_DELETE", false);
        if (isDelete) {
            topBar.addRightImageButton(R.mipmap.ic_delete, 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ResultRecordHelper.confirmDelete(mContext, decibelsModel);
                }
            });
        } else {
            topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    decibelsModel.setDbList(ArraysKt.toList(dbList));
                    if (ResultRecordHelper.keep(mContext, decibelsModel, App.getContext().getVideoPath(), 1)) {
                        ToastUtils.showShort("保存成功");
                        finish();
                    } else {
                        showTip(topBar, "保存失败");
                    }
                }
            });
        }
        ((TextView) findViewById(R.id.tv_time)).setText(model.getTime());
        ((TextView) findViewById(R.id.tv_location)).setText(model.getLocation());
        ((TextView) findViewById(R.id.tv_db)).setText(model.getDb());
        ((TextView) findViewById(R.id.tv_min)).setText(model.getMin());
        ((TextView) findViewById(R.id.tv_avg)).setText(model.getAvg());
        ((TextView) findViewById(R.id.tv_max)).setText(model.getMax());
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(model.getFilePath());
        videoView.start();
        showBannerAd((FrameLayout) findViewById(R.id.fl_ad));
    }

    public static final void startActivity(Context context, DecibelsModel model, float[] dbList, boolean isDelete) {
        Companion.startActivity(context, model, dbList, isDelete);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startActivity(Context context, DecibelsModel model, float[] dbList, boolean isDelete) {
            // A null context is ignored and nothing is started.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RecordVideoResultActivity.class, new Pair[]{TuplesKt.to("MODEL", model), TuplesKt.to("DB_LIST", dbList), TuplesKt.to("IS_DELETE", isDelete)});
            }
        }
    }
}
