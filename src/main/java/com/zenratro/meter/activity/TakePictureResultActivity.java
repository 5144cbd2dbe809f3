package com.zenratro.meter.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 拍照结果: the photo with its readings; kept as a record (type 2) from the camera, deleted from
 * the list.
 */
public final class TakePictureResultActivity extends AdActivity {
    private DecibelsModel decibelsModel;
    public static final TakePictureResultActivity.Companion Companion = new TakePictureResultActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_picture_result;
    }

    @Override
    protected void initView() {
        final QMUITopBarLayout topBar = (QMUITopBarLayout) findViewById(R.id.top_bar);
        topBar.setTitle("拍照结果");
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
        // From the list the right button deletes the record; from the camera it keeps the photo.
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
                    if (ResultRecordHelper.keep(mContext, decibelsModel, App.getContext().getImagePath(), 2)) {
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
        // Glide scales the photo down and turns it upright by its EXIF orientation.
        Glide.with(this).load(model.getFilePath()).into((ImageView) findViewById(R.id.iv_photo));
        showBannerAd((FrameLayout) findViewById(R.id.fl_ad));
    }

    public static final void startActivity(Context context, DecibelsModel model, boolean isDelete) {
        Companion.startActivity(context, model, isDelete);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startActivity(Context context, DecibelsModel model, boolean isDelete) {
            // A null context is ignored and nothing is started.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, TakePictureResultActivity.class, new Pair[]{TuplesKt.to("MODEL", model), TuplesKt.to("IS_DELETE", isDelete)});
            }
        }
    }
}
