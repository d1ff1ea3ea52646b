package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrotro.kapollo.R;

import butterknife.ButterKnife;

/**
 * Shows while a command runs; afterwards it either shows that the command completed or why it
 * failed, and then the user closes it.
 */
public class ProgressDialog extends Dialog{
    SeekBar mSeekBar;
    private TextView mMessage;

    protected ProgressDialog() {
        super(null);
    }

    public ProgressDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        mMessage = findViewById(R.id.message);
        // The bar only shows that something runs; it is not a control.
        mSeekBar.setEnabled(false);
        mSeekBar.setIndeterminate(true);
    }

    public void showCompleted() {
        mSeekBar.setIndeterminate(false);
        mSeekBar.setProgress(mSeekBar.getMax());
        mMessage.setText(R.string.progress_completed);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (!isShowing()) show(); // the result shows even when the progress was not shown
    }

    public void showFailed(String message) {
        mSeekBar.setIndeterminate(false);
        mSeekBar.setProgress(0);
        mMessage.setText(message);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (!isShowing()) show(); // the result shows even when the progress was not shown
    }
}
