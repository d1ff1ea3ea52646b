/*
 * Dialog that reads and sets a device's screen brightness and contrast. The constructor binds the
 * views, then asks the device for the current values; applySettings moves both bars to them and
 * only then shows the dialog. Each bar runs 0..200 for a value of -100..100, so progress minus 100
 * is what is shown and sent. Bar changes update the label at once but reach the device through the
 * throttling handler, which keeps one set request in flight at a time for both bars together.
 */
package com.jalrotro.kommander.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.command.DeviceSocket;
import app.helper.MaybeValue;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * 亮度 对比度 Dialog
 */
public class ScreenBrightContrastSettingDialog extends Dialog {


    @BindView(R.id.seek_bar_bright)
    SeekBar mSeekBar;
    @BindView(R.id.seek_bar_contrast)
    SeekBar mSeekBar2;
    @BindView(R.id.desc_bright)
    TextView info;
    @BindView(R.id.desc_contrast)
    TextView info2;
    @BindView(R.id.btn_close)
    View btnClose;

    protected Context context;

    public ScreenBrightContrastSettingDialog(Context context, DeviceSocket client) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_setting_bright_contrast);
        // 返回键及点击外部均不取消dialog
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding must follow setContentView, because it finds the views in that content, and must
        // precede the listener setup below, which uses them.
        ButterKnife.bind(this);
        this.client = client;
        this.context = context;

        mSeekBar.setMax(200);
        mSeekBar2.setMax(200);
        mSeekBar
                .setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(
                                    SeekBar seekBar, int progress, boolean fromUser) {
                                // Example: dragging to 130 shows 30 at once; the first change
                                // queues message 1 for 300 ms later, and changes inside that
                                // window find it pending and queue nothing more.
                                info.setText(String.valueOf(progress - 100));
                                if (!handler.hasMessages(1)) {
                                    handler.sendEmptyMessageDelayed(1, 300);
                                }
                            }
                        });

        mSeekBar2
                .setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(
                                    SeekBar seekBar, int progress, boolean fromUser) {
                                info2.setText(String.valueOf(progress - 100));
                                if (!handler.hasMessages(2)) {
                                    handler.sendEmptyMessageDelayed(2, 300);
                                }
                            }
                        });
        setOnDismissListener(dialogInterface -> {
            // Removes queued sends so none fire after dismissal; a request already sent is not
            // cancelled.
            handler.removeMessages(1);
            handler.removeMessages(2);

        });
        btnClose.setOnClickListener(this::onCloseClick);
        // The dialog is shown only by applySettings once the current values arrive; a failed
        // request is just logged.
        client.requestAsyncClass(KommanderMsg.getScreenContrastLight(), JSONObject.class)
                .subscribe(this::applySettings, ScreenBrightContrastSettingDialog::logError);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Expects int keys light and contrast in -100..100. setProgress fires the bar listeners when
     * the value changes, so the loaded values are also queued to go back to the device 300 ms
     * later.
     */
    private void applySettings(MaybeValue maybeValue) throws JSONException {
        Logger.log(maybeValue.get());
        mSeekBar.setProgress(((JSONObject)maybeValue.get()).getInt("light") + 100);
        mSeekBar2.setProgress(((JSONObject)maybeValue.get()).getInt("contrast") + 100);
        this.show();
    }

    private static void logError(Throwable throwable) {
        Logger.log(throwable);
    }

    DeviceSocket client;
    /**
     * True while a set request is in flight; either callback of that request clears it.
     */
    boolean sending = false;

    // 节流
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While a request is in flight, the message is reposted 300 ms later unless one for
            // the same bar is already queued, so the newest value is delayed rather than dropped.
            if (sending) {
                if (!hasMessages(msg.what)) {
                    this.sendEmptyMessageDelayed(msg.what, 300);
                }
                return;
            }
            sending = true;
            KommanderMsg message;
            // Message 1 sends brightness, any other value sends contrast, using the bar's progress
            // now rather than when the message was queued.
            if (msg.what == 1) {
                message = KommanderMsg.setScreenLight(mSeekBar.getProgress() - 100);
            } else {
                message = KommanderMsg.setScreenContrast(mSeekBar2.getProgress() - 100);
            }
            client.requestAsyncClass(message, Object.class)
                    .subscribe(this::onSuccess, this::onError);
        }

        private void onError(Throwable throwable) {
            sending = false;
        }

        private void onSuccess(MaybeValue result) {
            sending = false;
        }
    };

    /**
     * Step buttons move a bar by one; the bar clamps to 0..200 and the change goes through the
     * same listener and throttle as a drag.
     */
    @OnClick(R.id.btn_bright_add)
    void add() {
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }

    @OnClick(R.id.btn_contrast_add)
    void add1() {
        mSeekBar2.setProgress(mSeekBar2.getProgress() + 1);

    }

    @OnClick(R.id.btn_bright_sub)
    void sub() {
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);

    }

    @OnClick(R.id.btn_contrast_sub)
    void sub1() {
        mSeekBar2.setProgress(mSeekBar2.getProgress() - 1);

    }
}
