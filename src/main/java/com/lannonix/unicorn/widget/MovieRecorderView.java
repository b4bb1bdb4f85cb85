/*
 * Records short mp4 clips from the camera shown in a full-size SurfaceView. Creating the surface
 * opens the camera and starts the preview, then unlocks the camera for MediaRecorder; record()
 * adds the recorder and a once-a-second Timer. stop() ends recording when the tick count reaches
 * mRecordMaxTime, when the recorder reports an error, or when a caller invokes it. stop() and
 * destroying the surface both release the camera.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records an mp4 clip into a given directory. The clip stops by itself after
 * getRecordMaxTime() seconds and then tells its OnRecordFinishListener.
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private final SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    private Camera mCamera;
    private Timer mTimer;
    private OnRecordFinishListener mOnRecordFinishListener;
    private int mRecordMaxTime = 10;
    /**
     * Written by the Timer thread every second; volatile so getTimeCount on another thread sees
     * the latest value.
     */
    private volatile int mTimeCount;
    /**
     * The temp file of the latest recording; null until record() has run.
     */
    private File mVecordFile;

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    initCamera();
                } catch (IOException e) {
                    freeCameraResource();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                freeCameraResource();
            }
        });
    }

    public void initCamera() throws IOException {
        // Any camera still held is released first, so calling this again does not leak the
        // previous instance.
        freeCameraResource();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
            return;
        }
        if (mCamera == null) {
            return;
        }
        // Rotates the preview 90 degrees for portrait; setOrientationHint(90) in initRecord
        // matches it for the saved clip.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
        // unlock() hands the camera over so MediaRecorder can use it; freeCameraResource locks it
        // again before release.
        mCamera.unlock();
    }

    public void record(final OnRecordFinishListener onRecordFinishListener, String directory) throws IOException {
        mOnRecordFinishListener = onRecordFinishListener;
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createTempFile gives each clip a unique "recording...mp4" name in the directory.
        mVecordFile = File.createTempFile("recording", ".mp4", dir);
        initRecord();
        mTimeCount = 0;
        mTimer = new Timer();
        // The first tick comes after one second, then one every second on the Timer's own thread.
        // With a maximum of 10, the 10th tick stops recording and calls onRecordFinish on that
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                if (mTimeCount == mRecordMaxTime) {
                    stop();
                    if (mOnRecordFinishListener != null) {
                        mOnRecordFinishListener.onRecordFinish();
                    }
                }
            }
        }, 1000, 1000);
    }

    private void initRecord() throws IOException {
        mMediaRecorder = new MediaRecorder();
        if (mCamera != null) {
            // When initCamera could not open a camera, none is passed to the recorder.
            mMediaRecorder.setCamera(mCamera);
        }
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // MediaRecorder needs this order: sources, then output format, then size, bit rate and
        // encoders, then the output file, then prepare() before start(). Moving a call across
        // these steps makes it throw.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoSize(320, 240);
        // 512 * 1024 = 524288 bits per second for 320x240 video.
        mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    /**
     * Synchronized because it can run on the Timer thread, in onError, or from a caller.
     */
    public synchronized void stop() {
        if (mTimer != null) {
            // The timer is cancelled first so no further tick can call stop during teardown.
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaRecorder != null) {
            // The error listener is detached so errors raised while stopping do not call stop
            // again.
            mMediaRecorder.setOnErrorListener(null);
            try {
                // MediaRecorder.stop throws when it is called before any valid data was recorded;
                // the partial clip is then simply abandoned.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded yet
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // The camera is released as well, so the preview stops and initCamera must run again
        // before the next recording can use it.
        freeCameraResource();
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error ends the recording and frees the camera; the finish listener is not
        // called in this case.
        stop();
    }

    public int getTimeCount() {
        return mTimeCount;
    }

    public int getRecordMaxTime() {
        return mRecordMaxTime;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        mRecordMaxTime = recordMaxTime;
    }

    public File getRecordFile() {
        return mVecordFile;
    }

    /**
     * Returns the same file as getRecordFile.
     */
    public File getmVecordFile() {
        return mVecordFile;
    }
}
