/*
 * Records microphone audio to an AMR file for at most ten seconds, reporting loudness in decibels
 * while it runs. A probe thread started by the constructor records two seconds to test whether the
 * system allows recording, and startRecord refuses to run until that probe has succeeded. While
 * recording, a Handler bound to the constructing thread polls the amplitude every 100 ms and stops
 * the recording itself after ten seconds, handing the file path to the listener.
 */
package com.next.netcraft.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    public interface RecordListener {
        void onAmplitude(double decibel, long duration);
        void onRecordFinished(String filePath);
    }

    static private String savePath;
    /**
     * Empties the top-level files of an existing folder, leaving subfolders; the path is later
     * joined to tmp.amr with no separator, so it needs a trailing slash for the file to land
     * inside it.
     */
    static public void setSaveDir(String dir) {
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        } else {
            // clean previous temp data
            File[] files = d.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) continue;
                    if (!f.exists()) continue;
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
        savePath = dir;
    }

    private RecordListener listener;
    private boolean recording = false;
    private boolean canRecord = false;
    private long startTime, stopTime;
    private MediaRecorder recorder = null;
    private final String tag = "AudioRecoderUtils";
    private String filePath;
    private int amplitudeScale = 1;
    private int pollIntervalMs = 100;
    /**
     * The no-argument Handler binds to the current thread's Looper, so the recorder must be built
     * on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollAmplitude();
        }
    };

    public AudioRecorder() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                MediaRecorder recorder = null;
                try {
                    long recordStartTime = System.currentTimeMillis();
                    recorder = new MediaRecorder();
                    recorder.reset();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/tmp.amr");//将录音的内容放到这个文件里面
                    recorder.setMaxDuration(10 * 1000);
                    recorder.prepare();
                    recorder.start();
                    Thread.sleep(2 * 1000);//录制2秒钟
                    recorder.setOnErrorListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                    recorder.reset();
                    long recordEndTime = System.currentTimeMillis();
                    // A probe taking 4 seconds or more against its 2-second sleep, or one that
                    // throws, leaves canRecord false.
                    if (recordEndTime - recordStartTime < 4000) {
                        //系统允许录音的时候
                        canRecord = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (recorder != null) {
                        recorder.release();
                    }
                }
            }
        });
        t.start();
    }

    private void pollAmplitude() {
        if (!recording) {
            return;
        }
        long duration = System.currentTimeMillis() - startTime;
        // getMaxAmplitude returns the peak since its last call, so each poll sees one 100 ms
        // window; e.g. a peak of 1000 gives 20 times log10(1000) = 60 dB, and values of 1 or less
        // are skipped since their log would be 0 or negative.
        double amplitude = (double)recorder.getMaxAmplitude() / amplitudeScale;
        if (amplitude > 1) {
            double decibel = 20 * Math.log10(amplitude);
            if (listener != null) {
                listener.onAmplitude(decibel, duration);
            }
        }
        // auto stop
        if (duration > 10 * 1000) {
            stopRecord();
        } else {
            handler.postDelayed(pollRunnable, pollIntervalMs);
        }
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    //开始录音  使用amr格式
    public boolean startRecord() {
        if (!canRecord) {
            return false;
        }
        try {
            if (recorder == null)
                recorder = new MediaRecorder();
            // The recorder object is reused across recordings and reset before each setup; every
            // recording overwrites the previous tmp.amr.
            recording = true;
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            filePath = savePath + "tmp.amr";
            recorder.setOutputFile(filePath);
            recorder.setMaxDuration(10 * 1000);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            // Polling starts at once and keeps rescheduling itself until recording is cleared.
            pollAmplitude();
            return true;
        } catch (IllegalStateException e) {
            Log.i(tag, "call startRecord(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            Log.i(tag, "call startRecord(File mRecAudioFile) failed!" + e.getMessage());
        }
        return false;
    }

    public boolean stopRecord() {
        if (!canRecord || !recording) {
            return false;
        }
        recording = false;
        stopTime = System.currentTimeMillis();
        recorder.setOnErrorListener(null);
        recorder.setPreviewDisplay(null);
        recorder.stop();
        recorder.reset();
        // The listener is called unconditionally, so setRecordListener must come before any
        // recording can stop, including the automatic ten-second stop.
        listener.onRecordFinished(filePath);
        return true;
    }
}
