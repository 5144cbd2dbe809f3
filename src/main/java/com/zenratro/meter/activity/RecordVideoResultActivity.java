package com.zenratro.meter.activity;

import android.content.Context;
import android.widget.VideoView;

import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 录像结果: the video with its readings; kept as a record (type 1, with its reading list) from
 * the camera, deleted from the list.
 */
public final class RecordVideoResultActivity extends AdActivity {
    public static final RecordVideoResultActivity.Companion Companion = new RecordVideoResultActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video_result;
    }

    @Override
    protected void initView() {
        // setUp reads MODEL and IS_DELETE and wires the bar; a kept video is copied into the app's
        // video path.
        DecibelsModel model = ResultRecordHelper.setUp(this, "录像结果", App.getContext().getVideoPath());
        // The readings taken while recording; the model does not carry them through its parcel.
        model.setDbList(ArraysKt.toList(getIntent().getFloatArrayExtra("DB_LIST")));
        VideoView videoView = findViewById(R.id.video_view);
        // Plays the model's file: the source when fresh from the camera, the stored copy when
        // opened from the list.
        videoView.setVideoPath(model.getFilePath());
        videoView.start();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startActivity(Context context, DecibelsModel model, float[] dbList, boolean isDelete) {
            // A null context is ignored and nothing is started.
            if (context != null) {
                // The keys must match the ones setUp and initView read.
                AnkoInternals.internalStartActivity(context, RecordVideoResultActivity.class, new Pair[]{TuplesKt.to("MODEL", model), TuplesKt.to("DB_LIST", dbList), TuplesKt.to("IS_DELETE", isDelete)});
            }
        }
    }
}
