/*
 * Progress bar for a file playing on a remote device, with the position estimated locally.
 * bindFile records a start position and time; while playing, run reposts itself every 60 ms and
 * sets progress to the start position plus the milliseconds elapsed since bindFile. A user drag
 * pauses those updates and, on release, sends a seek command through the client; updates resume
 * 300 ms after the device answers, or at once if it fails. The child views are found in
 * onFinishInflate, which has to run before bindFile or any bar callback.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.command.DeviceSocket;
import app.helper.DeviceConfig;
import app.helper.MaybeValue;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderMsg;

import logging.Logger;

/**
 * 显示视频播放进度条
 */
public class SeekbarView extends FrameLayout
        implements Runnable, SeekBar.OnSeekBarChangeListener {

    SeekBar seekBar;
    TextView posText, maxText;
    /**
     * seek_all may be absent from the layout, so each use checks for null; without it seeks go out
     * with the all flag false.
     */
    CheckBox allCheckBox;

    private DeviceSocket client;
    private String currentFile;
    private String filePath;

    /**
     * Formats as hh:mm:ss:mmm with zero padding; hours over 99 just take more digits. Example:
     * 3723004 gives 1 h, 2 min, 3 s, 4 ms, so "01:02:03:004".
     */
    private static String formatTime(int ms) {
        StringBuilder builder = new StringBuilder(14);
        int milliseconds = ms % 1000;
        int second = ms / 1000 % 60;
        int minute = ms / 1000 / 60 % 60;
        int h = ms / 1000 / 60 / 60;
        if (h == 0) {
            builder.append('0');
            builder.append('0');
        } else {
            if (h < 10) {
                builder.append('0');
            }
            builder.append(h);
        }
        builder.append(':');
        if (minute == 0) {
            builder.append('0');
            builder.append('0');
        } else {
            if (minute < 10) {
                builder.append('0');
            }
            builder.append(minute);
        }
        builder.append(':');
        if (second == 0) {
            builder.append('0');
            builder.append('0');
        } else {
            if (second < 10) {
                builder.append('0');
            }
            builder.append(second);
        }
        builder.append(':');
        if (milliseconds == 0) {
            builder.append('0');
            builder.append('0');
            builder.append('0');
        } else {
            if (milliseconds < 10) {
                builder.append('0');
                builder.append('0');
            } else if (milliseconds < 100) {
                builder.append('0');
            }
            builder.append(milliseconds);
        }
        return builder.toString();
    }

    /**
     * currentFile is set first, so if setChecked changes the box, its listener writes the same
     * value back to DeviceConfig for this file.
     */
    public void setCurrentFile(String currentFile) {
        this.currentFile = currentFile;
        if (allCheckBox != null) {
            allCheckBox.setChecked(DeviceConfig.getInstance().isSeekAll(currentFile));
        }
    }

    public SeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static class SeekInfo {
        public int length;
        public int start;
        public int end;
        public String name;
    }

    private void init() {
    }

    public void hide() {
        setVisibility(GONE);
    }

    // 拖动结束后300ms内不自动更新位置
    boolean dragging = false;
    private void resetDragging() {
        dragging = false;
    }

    /**
     * Calls run directly so the bar updates at once and the 60 ms loop starts.
     */
    public void startPlaying() {
        playing = true;
        run();
    }

    /**
     * A stopped bar shows the position last given to bindFile.
     */
    public void stopPlaying() {
        playing = false;
        removeCallbacks(this);
        seekBar.setProgress(startProgress);
    }

    public void bindFile(
            DeviceSocket client, String path, int progress, int duration, int mode) {
        this.filePath = path;
        this.client = client;
        // A null path hides the bar and returns before the start values change; client and path
        // are still replaced.
        if (path == null) {
            // 直接隐藏 进度条
            hide();
            return;
        }
        // 只是报告位置。不做实际 播放/暂停 操作。
        setVisibility(VISIBLE);
        startProgress = progress;
        // Elapsed time counts from here, so run treats the given progress as the position at this
        // moment. Mode 1 means playing, any other value stopped.
        startTime = System.currentTimeMillis();
        seekBar.setMax(duration);
        maxText.setText(formatTime(duration));
        if (mode == 1) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    long startTime = 0;
    boolean playing = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.playing = false;
        // Stops the loop so nothing keeps reposting for a detached view.
        getHandler().removeCallbacks(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        posText = (TextView) findViewById(R.id.seek_bar_pos);
        maxText = (TextView) findViewById(R.id.seek_bar_max);
        seekBar.setOnSeekBarChangeListener(this);
        allCheckBox = (CheckBox) findViewById(R.id.seek_all);
        if (allCheckBox != null) {
            allCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (currentFile != null) {
                                DeviceConfig
                                        .getInstance()
                                        .setSeekAll(currentFile, isChecked);
                            }
                        }
                    });
        }
    }

    int startProgress = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        posText.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 拖动完成后发送 拖动命令给服务器并等待服务器处理完毕后开始动画
        // 如果是 单 轨道播放模式。则seek一条。否则 seek所有
        Logger.log(seekBar.getProgress());
        // The all flag is true only when the optional box exists and is checked. dragging stays
        // true until the reply, so the loop does not move the bar during the seek.
        client.requestAsyncClass(
                KommanderMsg.seekFile(
                        filePath,
                        seekBar.getProgress(),
                        allCheckBox != null && allCheckBox.isChecked()),
                Object.class)
                .subscribe(this::onSeekDone, this::onSeekError);
    }

    private void onSeekDone(MaybeValue result) {
        // The 300 ms delay keeps the loop off the bar just after the device confirms.
        postDelayed(this::resetDragging, 300);
    }

    private void onSeekError(Throwable throwable) {
        dragging = false;
    }

    @Override
    public void run() {
        // Example: startProgress 5000 and 2000 ms since bindFile give 7000; SeekBar clamps at the
        // max set from duration. Removing before posting leaves one pending callback even when
        // startPlaying calls run while one is queued.
        if (playing) {
            if (!dragging) {
                long duration = System.currentTimeMillis() - startTime;
                seekBar.setProgress((int) (startProgress + duration));
            }
            removeCallbacks(this);
            postDelayed(this, 60);
        }
    }
}
