/*
 * General prompt dialog whose layout comes from the theme; the message and buttons are set through
 * chainable setters that return the dialog. Each button first just dismisses. setOkButton and
 * setCancelButton show their button and replace its handler: a null listener dismisses, any other
 * listener is called with BUTTON_POSITIVE or BUTTON_NEGATIVE and must close the dialog itself.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kapollo.R;

/**
 * 通用提示框
 */
public class AlertDialog extends Dialog {
    protected Context context;
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_close)
    View btnClose;

    public AlertDialog(Context context) {
        super(context, R.style.dialog_default);
        // The theme attribute alert_dialog_layout lets a theme swap the layout; when it is not
        // set, dialog_alert is used.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.alert_dialog_layout});
        int layoutId = typedArray.getResourceId(0, R.layout.dialog_alert);
        setContentView(layoutId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;
        // These default handlers only dismiss; the button setters below replace them.
        btnCancel.setOnClickListener(this::onCancelClicked);
        btnOk.setOnClickListener(this::onOkClicked);
        btnClose.setOnClickListener(this::onCloseClicked);
    }

    /**
     * 取消
     */
    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * 确定
     */
    private void onOkClicked(View view) {
        dismiss();
    }

    /**
     * 收起
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    public AlertDialog setMessage(int message) {
        mMessage.setText(message);
        return this;
    }

    public AlertDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * 取消键
     */
    public AlertDialog setCancelButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the string resource and defers to the text overload.
        return setCancelButton(getContext().getString(textId), listener);
    }

    public AlertDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);
        // A non-null listener replaces dismissal, so the dialog stays open unless the listener
        // closes it.
        btnCancel.setOnClickListener(listener == null ? this::onCancelDismissClicked : v -> onCancelListenerClicked(listener, v));
        return this;
    }

    /**
     * 确定键
     */
    public AlertDialog setOkButton(int textId, DialogInterface.OnClickListener listener) {
        return setOkButton(getContext().getString(textId), listener);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public AlertDialog setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
        btnOk.setText(text);
        btnOk.setVisibility(View.VISIBLE);
        // Same rule as the cancel button: a null listener just dismisses; otherwise the listener
        // gets BUTTON_POSITIVE and must dismiss on its own.
        btnOk.setOnClickListener(listener == null ? this::onOkDismissClicked : v -> onOkListenerClicked(listener, v));
        return this;
    }

    private void onCancelDismissClicked(View view) {
        dismiss();
    }

    private void onCancelListenerClicked(DialogInterface.OnClickListener listener, View v) {
        listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    private void onOkDismissClicked(View view) {
        dismiss();
    }


    private void onOkListenerClicked(DialogInterface.OnClickListener listener, View v) {
        listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

}
