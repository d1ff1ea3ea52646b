/*
 * A modal dialog that edits a device's PPT auto-turn settings: an interval in the text field and
 * an auto checkbox. The constructor binds the views and asks the device over DeviceSocket for the
 * current info. The dialog is shown only once that reply has filled the fields, so a failed
 * request is only logged and the dialog never appears. OK parses the interval and sends it with
 * the checkbox state, and a watcher keeps OK disabled while the text is not an int.
 */
package com.jalrotro.kommander.widget;

import app.command.DeviceSocket;
import app.helper.MaybeValue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;

import util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class PptSettingDialog extends Dialog {

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.checkbox)
    CheckBox checkBox;

    @BindView(R.id.edit_text)
    EditText editText;

    @BindView(R.id.btn_ok)
    TextView btnOk;

    @BindView(R.id.btn_cancel)
    TextView btnCancel;

    @BindView(R.id.btn_close)
    View btnClose;

    protected Context context;

    public PptSettingDialog(Context context, String guid, DeviceSocket deviceSocket) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_setting_ppt);
        // The dialog can only be closed through its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding has to come first, because every line below uses the bound view fields.
        ButterKnife.bind(this);
        this.context = context;

        btnCancel.setOnClickListener(this::onCancelClick);
        btnOk.setOnClickListener(this::onOkClick);
        btnClose.setOnClickListener(this::onCloseClick);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // "30" enables OK, while "", "12a" or a number beyond int range disables it.
                    Integer.parseInt(s.toString());
                    btnOk.setEnabled(true);
                } catch (Exception ignore) {
                    btnOk.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The request is asynchronous. onPptInfoLoaded fills the fields from the reply and is the
        // only place that calls show().
        deviceSocket.requestAsyncClass(KommanderMsg.getPptInfo(guid), JSONObject.class)
                .subscribe(this::onPptInfoLoaded, PptSettingDialog::onLoadError);

        // These calls run after the listeners set above, so they replace the cancel and ok
        // handlers: cancel just dismisses, and ok runs saveSettings.
        setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> saveSettings(deviceSocket, guid, dialog, which));
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onPptInfoLoaded(MaybeValue info) throws JSONException {
        Logger.log(info.get());
        // The reply must hold "time" and "isAuto". A missing key throws JSONException inside this
        // subscriber before show() is reached.
        editText.setText(((JSONObject) info.get()).getInt("time") + "");
        checkBox.setChecked(((JSONObject) info.get()).getBoolean("isAuto"));
        show();
    }

    private static void onLoadError(Throwable e) {
        Logger.log(e);
    }

    private static void onSetSuccess(MaybeValue mv) {

    }

    private static void onSetError(Throwable e) {
        ErrorLogger.report(KommanderError.valueOf(e));
    }

    private void saveSettings(DeviceSocket deviceSocket, String guid, DialogInterface dialog, int which) {
        try {
            // A parse failure is reported and the dialog stays open. Otherwise the dialog closes
            // as soon as the request is sent, without waiting for the reply, and a failed reply
            // goes to onSetError.
            int time = Integer.parseInt(editText.getText().toString());
            Logger.log(editText.getText(), time);
            deviceSocket.requestAsyncClass(KommanderMsg.setPptAutoTurn(guid, time, checkBox.isChecked()), JSONObject.class)
                    .subscribe(PptSettingDialog::onSetSuccess, PptSettingDialog::onSetError);
            dialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.report(KommanderError.valueOf(e));
        }
    }

    private void dismissOnCancel(View view) {
        dismiss();
    }

    private void onCancelListenerClick(DialogInterface.OnClickListener l, View view) {
        l.onClick(PptSettingDialog.this, DialogInterface.BUTTON_NEGATIVE);
    }

    private void dismissOnOk(View view) {
        dismiss();
    }

    private void onOkListenerClick(DialogInterface.OnClickListener l, View view) {
        l.onClick(PptSettingDialog.this, DialogInterface.BUTTON_POSITIVE);
    }


    /**
     * Resolves the string resource and delegates to the CharSequence overload.
     */
    public PptSettingDialog setPositiveButton(int string, final OnClickListener l) {
        return setPositiveButton(getContext().getString(string), l);
    }

    public PptSettingDialog setPositiveButton(CharSequence text, final OnClickListener l) {
        btnOk.setText(text);
        btnOk.setVisibility(View.VISIBLE);
        // A null listener makes OK just dismiss. Otherwise the listener gets this dialog and
        // BUTTON_POSITIVE and must dismiss it itself, as saveSettings does.
        if (l == null) {
            this.btnOk.setOnClickListener(this::dismissOnOk);
        } else {
            this.btnOk.setOnClickListener(view -> onOkListenerClick(l, view));
        }
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public PptSettingDialog setNegativeButton(int string, final OnClickListener l) {
        return setNegativeButton(getContext().getString(string), l);
    }

    public PptSettingDialog setNegativeButton(CharSequence text, final OnClickListener l) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);
        // The same rule as for OK: with null the button dismisses, otherwise the listener gets
        // BUTTON_NEGATIVE.
        if (l == null) {
            this.btnCancel.setOnClickListener(this::dismissOnCancel);
        } else {
            this.btnCancel.setOnClickListener(view -> onCancelListenerClick(l, view));
        }
        return this;
    }
}
