/*
 * A non-cancelable recording dialog with a video start/stop button, a photo button, a close button
 * and an elapsed-time counter. Button clicks only ask the RecordingListener to act; the recording
 * flag changes only through toggleRecording or setRecording, and each change goes through
 * updateViews, which restyles the buttons and starts or stops the timer. The timer is a Handler
 * plus a self-reposting Runnable that adds one to elapsedSeconds each second and prints it via
 * formatTime. initTimer must run before any updateViews call, since startTimer and stopTimer use
 * the handler and runnable it creates.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

public class CompoundDialog extends Dialog {

    @BindView(R.id.tv_count)
    TextView tvTimeCount;

    @BindView(R.id.btn_video)
    TextView btnVideo;

    @BindView(R.id.btn_photo)
    TextView btnPhoto;


    private RecordingListener listener;

    public CompoundDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_compound);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding comes before initTimer and any view use, because the bound fields stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this);
        initTimer();
    }

    private void updateViews() {
        // While recording, the photo button is dimmed and disabled. Stopping resets elapsedSeconds
        // to zero, so the next run counts from 00:00:00.
        if (recording) {
            btnVideo.setText(R.string.zk_compound_stop_v);
            btnVideo.setBackgroundResource(R.drawable.zk_btn_power_close_x);
            btnPhoto.setAlpha(0.5f);
            btnPhoto.setEnabled(false);
            startTimer();
            tvTimeCount.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setText(R.string.zk_compound_start_v);
            btnVideo.setBackgroundResource(R.drawable.zk_btn_power_open_x);
            btnPhoto.setAlpha(1f);
            btnPhoto.setEnabled(true);
            stopTimer();
            elapsedSeconds = 0;
            tvTimeCount.setText("00:00:00");
            tvTimeCount.setVisibility(View.GONE);

        }
    }

    /**
     * Splits seconds into two-digit fields. For 3725, hours are 3725/3600 = 1, minutes are (3725 %
     * 3600)/60 = 2 and seconds are 3725 % 60 = 5, giving 01:02:05. Hours past 99 print with more
     * digits.
     */
    public String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        return String.format("%02d", hours) + ":" +
                String.format("%02d", minutes) + ":" +
                String.format("%02d", seconds);
    }

    private Handler handler;
    private Runnable tickRunnable;
    private boolean recording = false;
    private int elapsedSeconds = 0;
    private long lastPhotoTime = 0L;

    private void initTimer() {
        if (handler == null) {
            handler = new Handler();
        }
        // Each run adds a second, shows it and reposts itself one second later. The count
        // continues until stopTimer or onDetachedFromWindow removes the pending callback.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                tvTimeCount.setText(formatTime(elapsedSeconds));
                handler.postDelayed(this, 1000);
            }
        };
    }

    private void startTimer() {
        // post runs the first tick without a delay, so the counter shows 00:00:01 as soon as
        // recording starts.
        handler.post(tickRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending tick so the runnable stops updating the counter once the dialog's
        // window is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick
    void action(View v) {
        switch (v.getId()) {
            case R.id.btn_video:
                if (listener != null) {
                    if (recording) {
                        listener.stopRecording();
                    } else {
                        listener.startRecording();
                    }
                }
                break;
            case R.id.btn_photo:
                long now = System.currentTimeMillis();
                if (listener != null) {
                    // A lastPhotoTime of 0 means no photo yet. Later taps within 1000 ms of the
                    // last accepted one are ignored: taps at t, t+400 and t+1000 call takePhoto at
                    // t and t+1000 only.
                    if (lastPhotoTime == 0 || now - lastPhotoTime >= 1000) {
                        listener.takePhoto();
                        lastPhotoTime = now;
                    }
                }
                break;
        }
    }

    @OnClick
    void close() {
        // This only asks the listener to stop; the recording flag itself is not cleared by this
        // method.
        if (recording) {
            if (listener != null) {
                listener.stopRecording();
            }
        }
        dismiss();
    }

    public void toggleRecording() {
        recording = !recording;
        updateViews();
    }

    public void setRecording() {
        recording = true;
        updateViews();
        // updateViews has just shown the counter; it is hidden again here while the timer keeps
        // running.
        tvTimeCount.setVisibility(View.GONE);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public interface RecordingListener {
        void startRecording();

        void takePhoto();

        void stopRecording();
    }
}
