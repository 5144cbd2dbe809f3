/*
 * Seek bar listener for result playback. It marks the shared AudioPlayer as seeking while the
 * thumb is dragged, then seeks to the released position in milliseconds.
 */
package com.zenratro.meter.activity;

import android.widget.SeekBar;

import com.zenratro.meter.util.AudioPlayer;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        AudioPlayer.getInstance().setSeeking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A null bar seeks to 0. The seeking flag is cleared only after seekTo has been issued.
        AudioPlayer.getInstance().seekTo(seekBar != null ? seekBar.getProgress() : 0);
        AudioPlayer.getInstance().setSeeking(false);
    }

    /**
     * Positions during a drag are ignored; the player seeks only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    
}
