/*
 * Result screen for one saved decibel measurement. It shows the location, minimum, average and
 * maximum, picks an icon and caption band from the average, and plays the recorded audio with a
 * seek bar. The model and a delete flag arrive as intent extras, normally set by startActivity
 * under the same keys that initView reads. Playback runs through the shared AudioPlayer:
 * startPlayback registers callbacks that drive the seek bar and the time labels, SeekListener
 * seeks when the thumb is released, and onDestroy stops and releases the player. When deletion is
 * enabled, a confirmed delete removes the database row, posts a refresh event, deletes the audio
 * file and closes the screen.
 */
package com.zenratro.meter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.entity.RefreshRecordListEvent;
import com.zenratro.meter.util.AudioPlayer;
import com.zenratro.meter.util.FileUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

public final class MeasureResultActivity extends AdActivity {
    /**
     * Model shown on this screen. initView sets it before any other method reads it, and it is
     * never null after that.
     */
    private DecibelsModel decibelsModel;
    private HashMap viewCache;
    /**
     * Holder for the launch helper; the static startActivity below forwards to it.
     */
    public static final MeasureResultActivity.Companion Companion = new MeasureResultActivity.Companion();

    // Caches view lookups by id.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View)this.viewCache.get(i);
        // A cached null is looked up again, so ids with no view are never answered from the map.
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_measure_result;
    }
    
    @Override
    protected void initView() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).setTitle("测量结果");
        ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).addLeftImageButton(R.mipmap.icon_back, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MeasureResultActivity.this.finish();
            }
        });
        // Without a MODEL extra an empty model is used so the screen still opens; its fields may
        // then be null.
        DecibelsModel model = this.getIntent().getParcelableExtra("MODEL");
        if (model == null) {
            model = new DecibelsModel();
        }
        
        this.decibelsModel = model;
        // When this is false, the right button is still added, but with image resource 0, and its
        // click handler does nothing.
        final boolean isDelete = this.getIntent().getBooleanExtra("IS_DELETE", false);
        ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).addRightImageButton(isDelete ? R.mipmap.ic_delete : 0, 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (isDelete) {
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
                    builder.setTitle("确定要删除吗？");
                    // Cancel only closes the dialog, through the shared listener.
                    builder.addAction("取消", DismissListener.INSTANCE);
                    builder.addAction("确认", new QMUIDialogAction.ActionListener() {
                        @Override
                        public final void onClick(QMUIDialog dialog, int index) {
                            // The dialog is closed before the outcome is known, so it never stays
                            // open behind the success or failure toast.
                            dialog.dismiss();
                            Long id = MeasureResultActivity.this.decibelsModel.getId();
                            // LitePal returns the number of rows it removed. A result of 0 means
                            // no row had this id; then only a failure toast is shown and the file
                            // and screen are left as they are.
                            if (LitePal.delete(DecibelsModel.class, id) > 0) {
                                // Posts a refresh event so any subscriber can reload records
                                // without the deleted row.
                                EventBus.getDefault().post(new RefreshRecordListEvent());
                                ToastUtils.showShort("删除成功");
                                // The audio file is removed only after the row delete succeeds, so
                                // a failed delete leaves both the row and the file in place.
                                FileUtils.deleteFile(MeasureResultActivity.this.decibelsModel.getFilePath());
                                MeasureResultActivity.this.finish();
                            } else {
                                ToastUtils.showShort("删除失败");
                            }
                            
                        }
                    });
                    builder.show();
                }
                
            }
        });
        // updateSummary also starts playback at its end, so audio begins as soon as the screen
        // opens; setupControls then wires the play button and the seek bar.
        this.updateSummary();
        this.setupControls();
        FrameLayout adContainer = (FrameLayout)this.findCachedView(ViewIds.fl_ad);
        this.showBannerAd(adContainer);
    }
    
    @SuppressLint("SetTextI18n")
    private final void updateSummary() {
        TextView textView = (TextView)this.findCachedView(ViewIds.tv_location);
        String value = this.decibelsModel.getLocation();
        textView.setText(value);
        textView = (TextView)this.findCachedView(ViewIds.tv_min);
        value = this.decibelsModel.getMin();
        textView.setText(value);
        textView = (TextView)this.findCachedView(ViewIds.tv_avg);
        value = this.decibelsModel.getAvg();
        textView.setText(value);
        textView = (TextView)this.findCachedView(ViewIds.tv_max);
        value = this.decibelsModel.getMax();
        textView.setText(value);
        // The average is stored as text and parsed here. Null counts as 0, and text that is not an
        // integer makes parseInt throw NumberFormatException. The bands are below 20, below 40,
        // below 60, below 70, below 90 and below 120. For example, 65 fails the first three tests
        // and takes the fourth band, icon 4.
        int avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
        if (avg < 20) {
            ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_1);
            textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
            StringBuilder builder = new StringBuilder();
            builder.append("平均分贝：");
            builder.append(this.decibelsModel.getAvg());
            builder.append("  极静，几乎感觉不到");
            textView.setText(builder.toString());
        } else {
            avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
            if (avg < 40) {
                ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_2);
                textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
                textView.setText("平均分贝：" + this.decibelsModel.getAvg() + "  安静，轻声交谈");
            } else {
                avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
                if (avg < 60) {
                    ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_3);
                    textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
                    StringBuilder builder = new StringBuilder();
                    builder.append("平均分贝：");
                    builder.append(this.decibelsModel.getAvg());
                    builder.append("  一般，普通室内说话");
                    textView.setText(builder.toString());
                } else {
                    avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
                    if (avg < 70) {
                        ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_4);
                        textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
                        textView.setText("平均分贝：" + this.decibelsModel.getAvg() + "  吵闹，大声说话");
                    } else {
                        avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
                        if (avg < 90) {
                            ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_5);
                            textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
                            textView.setText("平均分贝：" + this.decibelsModel.getAvg() + "  很吵，损伤神经细胞");
                        } else {
                            avg = this.decibelsModel.getAvg() != null ? Integer.parseInt(this.decibelsModel.getAvg()) : 0;
                            // An average of 120 or more fails this last test, so the icon and
                            // caption keep whatever the layout shows.
                            if (avg < 120) {
                                ((ImageView)this.findCachedView(ViewIds.iv_db_icon)).setImageResource(R.mipmap.ic_db_icon_6);
                                textView = (TextView)this.findCachedView(ViewIds.tv_db_text);
                                StringBuilder builder = new StringBuilder();
                                builder.append("平均分贝：");
                                builder.append(this.decibelsModel.getAvg());
                                builder.append("  极吵，损伤听力");
                                textView.setText(builder.toString());
                            }
                        }
                    }
                }
            }
        }
        // Playback starts here, after all labels are filled, without waiting for a tap.
        this.startPlayback();
    }
    
    /**
     * The seek bar stays disabled until onDuration reports the length of the loaded audio.
     */
    private final void setupControls() {
        ((SeekBar)this.findCachedView(ViewIds.seek_bar)).setEnabled(false);
        ((ImageButton)this.findCachedView(ViewIds.ib_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AudioPlayer player = AudioPlayer.getInstance();
                // Tapping while audio is sounding pauses it and shows the play icon. The pause
                // icon returns only when onProgress fires again after a resume or a new start.
                if (player.isPlaying()) {
                    ((ImageButton)MeasureResultActivity.this.findCachedView(ViewIds.ib_play)).setImageResource(R.mipmap.ic_play);
                    AudioPlayer.getInstance().pause();
                } else if (AudioPlayer.getInstance().playing) {
                    // A started playback is paused: continue it.
                    AudioPlayer.getInstance().resume();
                } else {
                    // The player is neither sounding nor paused, so a new playback of the model's
                    // file is started with fresh callbacks.
                    MeasureResultActivity.this.startPlayback();
                }
                
            }
        });
        ((SeekBar)this.findCachedView(ViewIds.seek_bar)).setOnSeekBarChangeListener(new SeekListener());
    }
    
    @SuppressLint("SetTextI18n")
    private final void startPlayback() {
        // Three callbacks are registered: length, progress and completion. Times are in
        // milliseconds and shown as mm:ss; for example, 83000 ms shows as 01:23.
        AudioPlayer.getInstance().play(this.decibelsModel.getFilePath(), new AudioPlayer.PlayerListener() {
            @Override
            public void onDuration(int duration) {
                SeekBar seekBar = (SeekBar)MeasureResultActivity.this.findCachedView(ViewIds.seek_bar);
                // The bar's range is the duration in milliseconds, so SeekListener can pass its
                // progress straight to seekTo.
                seekBar.setMax(duration);
                TextView endTime = (TextView)MeasureResultActivity.this.findCachedView(ViewIds.tv_end_time);
                String text = TimeUtils.millis2String(duration, "mm:ss");
                endTime.setText(text);
                seekBar.setEnabled(true);
            }
            
            @Override
            public void onProgress(final int progress) {
                // View changes are posted with runOnUiThread so they run on the main thread,
                // whichever thread reports progress. Each tick also sets the pause icon, so the
                // button shows pause whenever playback advances.
                MeasureResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((ImageButton)MeasureResultActivity.this.findCachedView(ViewIds.ib_play)).setImageResource(R.mipmap.ic_pause);
                        SeekBar seekBar = (SeekBar)MeasureResultActivity.this.findCachedView(ViewIds.seek_bar);
                        seekBar.setProgress(progress);
                        TextView currentTime = (TextView)MeasureResultActivity.this.findCachedView(ViewIds.tv_current_time);
                        String text = TimeUtils.millis2String(progress, "mm:ss");
                        currentTime.setText(text);
                    }
                });
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer it) {
                ((ImageButton)MeasureResultActivity.this.findCachedView(ViewIds.ib_play)).setImageResource(R.mipmap.ic_play);
                // Stops the player and returns the controls to their idle state: play icon, a
                // disabled bar at 0 and a current time of 00:00.
                AudioPlayer.getInstance().stop();
                SeekBar seekBar = (SeekBar)MeasureResultActivity.this.findCachedView(ViewIds.seek_bar);
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                TextView currentTime = (TextView)MeasureResultActivity.this.findCachedView(ViewIds.tv_current_time);
                currentTime.setText("00:00");
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared instance that outlives this screen, so it is stopped and then
        // released here to end playback when the screen closes.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
    }
    
    /**
     * Static shortcut that forwards to Companion.startActivity with the same arguments.
     */
    public static final void startActivity(Context context, DecibelsModel model, boolean isDelete) {
        Companion.startActivity(context, model, isDelete);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startActivity(Context context, DecibelsModel model, boolean isDelete) {
            // A null context is ignored and no screen is started.
            if (context != null) {
                // The keys MODEL and IS_DELETE must match those read in initView; the model comes
                // back there through getParcelableExtra.
                AnkoInternals.internalStartActivity(context, MeasureResultActivity.class, new Pair[]{TuplesKt.to("MODEL", model), TuplesKt.to("IS_DELETE", isDelete)});
            }
            
        }
    }
}
