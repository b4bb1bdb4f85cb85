/*
 * Records a short video while the user holds a finger on the shoot area, then returns the file to
 * the caller. All gesture handling happens in dispatchTouchEvent before the views see the touch.
 * Pressing inside starts recording, and moving outside turns the label into a cancel prompt.
 * Lifting inside returns the clip, or discards it if it is too short; lifting outside discards it.
 * isRecording is the shared flag that gates the release branch, the blinking timer and
 * finishActivity. The recorder's finish callback also ends the screen through finishActivity.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.MovieRecorderView;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_video_capture")
@Fullscreen
public class VideoCaptureActivity extends RyBaseActivity {
    @ViewById(resName = "movieRecorderView")
    MovieRecorderView mRecorderView;
    @ViewById(resName = "shoot_view")
    TextView shootView;
    @ViewById(resName = "shoot_layout")
    View shootLayout;
    @ViewById(resName = "cancel")
    TextView cancelTV;
    @ViewById(resName = "red_point")
    ImageView redImage;
    @ViewById(resName = "record_time_remain")
    TextView recordTimeRemain;
    @ViewById(resName = "space_view")
    View spaceView;

    @Inject
    RyDirectory directory;

    @Bean
    ApplicationBean applicationBean;

    /**
     * True from a press inside the shoot area until the clip is returned or discarded. Once it is
     * false, the release branch, refreshTime and finishActivity do nothing.
     */
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterView() {
        // Recording limit in the recorder's own time units; the remaining-time label counts down
        // from it.
        mRecorderView.setRecordMaxTime(10);
    }

    @Click(resName = "cancel")
    void cancel() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (AndroidUtils.pointInView(event.getX(), event.getY(), shootLayout)) {
                    isRecording = true;
                    // Hides the cancel text and the spacer, so the shoot area is the only control
                    // while the finger is held down.
                    cancelTV.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    refreshTime();
                    applicationBean.showToast(VideoCaptureActivity.this, R.string.video_capture_uptocancel);
                    // Clips are written to the external video directory. An IOException anywhere
                    // in this block resets the screen in the catch below.
                    mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                        @Override
                        public void onRecordFinish() {
                            finishActivity();
                        }
                    }, directory.getExternalStorageDirectory(RyDirectory.Type.video));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Releases that did not start a recording, such as a tap on the cancel text, fall
                // through to normal dispatch.
                if (isRecording) {
                    // 手指抬起，恢复shootView
                    shootView.setText(getString(R.string.video_capture_tip_touch_shoot));
                    shootView.setBackgroundColor(getResources().getColor(R.color.blue));
                    cancelTV.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.VISIBLE);

                    if (AndroidUtils.pointInView(event.getX(), event.getY(), shootLayout)) {

                        // A time count of 0 or 1 is too short: the file is deleted, the recorder
                        // stopped and the label reset, and the screen stays open for another try.
                        if (mRecorderView.getTimeCount() > 1)// 时间过短不发送
                        {
                            finishActivity();
                        } else {
                            isRecording = false;
                            if (mRecorderView.getRecordFile() != null)
                                mRecorderView.getRecordFile().delete(); // 删除文件
                            mRecorderView.stop();
                            recoverTime();
                            applicationBean.showToast(VideoCaptureActivity.this, R.string.video_capture_tip_time_short);
                        }

                    } else {
                        // 放弃视频录制
                        isRecording = false;
                        recoverTime();

                        if (mRecorderView.getRecordFile() != null)
                            mRecorderView.getRecordFile().delete(); // 删除文件
                        mRecorderView.stop();
                        // Reopens the camera after a cancel; the too-short branch above does not
                        // do this.
                        mRecorderView.initCamera();
                    }

                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isRecording) {
                    // While the finger is down, the label tracks whether it is still over the
                    // shoot area: blue means release sends, red means release cancels.
                    if (AndroidUtils.pointInView(event.getX(), event.getY(), shootLayout)) {
                        shootView.setBackgroundColor(getResources().getColor(R.color.blue));
                        shootView.setText(getString(R.string.video_capture_tip_loose_send));
                    } else {
                        shootView.setBackgroundColor(getResources().getColor(R.color.red));
                        shootView.setText(getString(R.string.video_capture_tip_loose_cancel));
                    }
                }
            }
        } catch (IOException e) {
            RyLog.e(e.getMessage());
            isRecording = false;
            cancelTV.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            recoverTime();
        }
        // The touch still reaches the views after the gesture logic has run.
        return super.dispatchTouchEvent(event);
    }

    void recoverTime() {
        // Shows the full limit again, for example 10, without padding.
        recordTimeRemain.setText(String.valueOf(mRecorderView.getRecordMaxTime()));
    }

    /**
     * Blinks the red dot and updates the countdown. Each call toggles the dot and calls itself
     * again, and the annotation posts that call 500 ms later. The count changes only on the turns
     * that show the dot, so about once a second. With a limit of 10 and a count of 3, the label
     * reads 07.
     */
    @UiThread(delay = 500)
    void refreshTime() {
        if (redImage.getVisibility() == View.VISIBLE) {
            redImage.setVisibility(View.INVISIBLE);
        } else {
            redImage.setVisibility(View.VISIBLE);
            int i = mRecorderView.getRecordMaxTime() - mRecorderView.getTimeCount();

            // 录制结束或时间用完时停止刷新
            if (i < 0 || !isRecording)
                return;
            // Single digits get a leading zero; values of 10 or more print as they are.
            recordTimeRemain.setText(i < 10 ? "0" + i : String.valueOf(i));
        }
        refreshTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed screen never counts as recording, so a stale release does nothing.
        isRecording = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isRecording = false;
        // Leaving the screen stops the recorder and clears the recording flag.
        mRecorderView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @UiThread
    void finishActivity() {
        // Runs once per clip. Either the recorder callback or a long-enough release gets here
        // first, and the cleared flag turns the other call into a no-op.
        if (isRecording) {
            isRecording = false;
            mRecorderView.stop();
            File file = mRecorderView.getmVecordFile();
            Uri uri = Uri.fromFile(file);
            // The clip's URI is put on the launching intent and returned with RESULT_OK.
            Intent it = getIntent();
            it.setData(uri);
            setResult(RESULT_OK, it);
            finish();
        }
    }
}
