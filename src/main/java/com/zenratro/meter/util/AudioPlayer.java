/*
 * Plays one audio file at a time through a single MediaPlayer owned by a lazily created singleton.
 * play() resets the player, prepares the new path asynchronously, and starts it once preparation
 * completes, at which point the listener receives the duration. From then on, a 50 ms timer
 * reports the position while the player is playing and no seek is in progress. The prepared flag
 * gates pause, resume, stop and release, so each does nothing before play() has finished
 * preparing; release() also cancels the timer.
 */
package com.zenratro.meter.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private volatile static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private Timer timer;
    private boolean seeking;

    private boolean prepared = false;
    public boolean playing = false;

    private AudioPlayer() {
        timer = new Timer();

        // Runs on the Timer's background thread, so onProgress implementations must post any UI
        // work themselves.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (seeking) {
                    return;
                }

                if (!prepared) {
                    return;
                }

                if (!isPlaying()) {
                    return;
                }

                if (listener != null) {
                    listener.onProgress(mediaPlayer.getCurrentPosition());
                }
            }
        };
        // Starts at once and repeats every 50 ms, about 20 progress reports per second.
        timer.schedule(task, 0, 50);
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Called from the prepared listener; until it runs, prepared stays false and pause, resume and
     * stop return without acting.
     */
    private void onPrepared(PlayerListener playerListener, MediaPlayer mediaPlayer) {
        prepared = true;
        playerListener.onDuration(mediaPlayer.getDuration());
        //需要prepared后才能调用start
        this.mediaPlayer.start();
        playing = true;
    }

    public void play(String path, PlayerListener playerListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (isPlaying()) {
                stop();
            }

            this.listener = playerListener;
            // A paused track is not stopped above: the new file waits for its own preparation.
            prepared = false;

            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            if (onCompletionListener != null) {
                mediaPlayer.setOnCompletionListener(onCompletionListener);
            }
            mediaPlayer.setOnPreparedListener(mp -> onPrepared(playerListener, mp));
        } catch (Exception e) {
            // Any failure between reset and prepareAsync, such as a path that can't be opened,
            // ends here with a long toast and no listener call.
            ToastUtils.showLong("文件不存在或者已损坏,无法播放");
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }

        return false;
    }

    public void pause() {
        if (!prepared) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (!prepared) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (!prepared) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            playing = false;
        }
        mediaPlayer = null;

        timer.cancel();
        timer = null;
    }

    /**
     * Not gated on prepared, unlike pause and resume.
     */
    public void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * While true, the timer task skips its report, so a caller can hold progress updates during a
     * seek and clear the flag afterwards.
     */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void stop() {
        if (!prepared) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            playing = false;
        }
        // With prepared cleared, resume() does nothing until a new play() completes preparation.
        prepared = false;
    }

    public interface PlayerListener {
        void onDuration(int duration);

        void onProgress(int progress);
    }
}
