package com.zenratro.meter.activity;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 拍照结果: the photo with its readings; kept as a record (type 2) from the camera, deleted from
 * the list.
 */
public final class TakePictureResultActivity extends AdActivity {
    public static final TakePictureResultActivity.Companion Companion = new TakePictureResultActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_picture_result;
    }

    @Override
    protected void initView() {
        // setUp wires the bar and readings; a kept photo is copied into the app's image path.
        DecibelsModel model = ResultRecordHelper.setUp(this, "拍照结果", App.getContext().getImagePath());
        // Glide scales the photo down and turns it upright by its EXIF orientation.
        Glide.with(this).load(model.getFilePath()).into((ImageView) findViewById(R.id.iv_photo));
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startActivity(Context context, DecibelsModel model, boolean isDelete) {
            // A null context is ignored and nothing is started.
            if (context != null) {
                // The keys must match the ones setUp reads. A photo carries no DB_LIST, unlike a
                // video.
                AnkoInternals.internalStartActivity(context, TakePictureResultActivity.class, new Pair[]{TuplesKt.to("MODEL", model), TuplesKt.to("IS_DELETE", isDelete)});
            }
        }
    }
}
