/*
 * Records microphone input to a file as AMR-NB in 3GP and exposes the peak amplitude for level
 * readings. setOutputFile must come before start(); stop() ends the recording and drops the
 * MediaRecorder, and delete() removes the file. A static smoothed volumeReference, shared by all
 * instances, is moved toward measured amplitudes by updateReference.
 */
package com.zenratro.meter.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    public boolean recording = false;

    private MediaRecorder recorder;

    public File outputFile;

    /**
     * Static, so every recorder and caller see one reference; stop() puts it back to 20.
     */
    public static float volumeReference = 20;
    private static float referenceSmooth = 20;

    public void setOutputFile(File file) {
        outputFile = file;
    }

    /**
     * Moves the smoothed value 20% of the way toward amplitude, with a step of at least 0.1: from
     * 20, amplitude 30 gives 22, amplitude 20.2 gives 20.1, and an equal amplitude counts as lower
     * and gives 19.9.
     */
    public static void updateReference(float amplitude) {
        float diff = amplitude - referenceSmooth;
        float offset = amplitude > referenceSmooth ?
                Math.max(diff, 0.5f) : Math.min(diff, -0.5f);

        referenceSmooth = referenceSmooth + offset * 0.2f;
        volumeReference = referenceSmooth;
    }

    public float getAmplitude() {
        if (recorder != null) {
            try {
                // MediaRecorder reports the largest amplitude since the previous call, so the
                // polling interval sets the window measured.
                return recorder.getMaxAmplitude();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            // Without an active recorder this returns a fixed 5, not 0.
            return 5;
        }
    }

    public boolean start() {
        if (outputFile == null) {
            return false;
        }

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //音频输入源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); //设置输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); //设置音频的编码格式
            recorder.setOutputFile(outputFile.getAbsolutePath());

            recorder.prepare();
            recorder.start();
            recording = true;
            return true;
        } catch (IOException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
            e.printStackTrace();
        }

        return false;
    }

    public void delete() {
        if (outputFile != null) {
            FileUtils.deleteFile(outputFile.getAbsolutePath());
            outputFile = null;
        }
    }

    public void stop() {
        if (recorder != null) {
            if (recording) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    recorder.release();
                }
            }

            recorder = null;
            recording = false;
        }

        volumeReference = 20;
    }
}
