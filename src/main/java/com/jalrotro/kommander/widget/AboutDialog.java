/*
 * Modal dialog that shows a fixed version string in its message view and closes from either of its
 * two buttons; back presses and outside touches do not cancel it. setTitle writes into the
 * layout's own title view.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kapollo.R;

/**
 * 关于
 */
public class AboutDialog extends Dialog {
    protected Context context;
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.btn_close)
    View btnClose;

    public AboutDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_about_zk);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding must come after setContentView, since the views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        this.context = context;

        mMessage.setText("2.9.397");

        btnOk.setOnClickListener(this::onOkClicked);
        btnClose.setOnClickListener(this::onCloseClicked);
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

    @Override
    public void setTitle(int titleId) {
        // Overridden so the title goes to the layout's title view rather than the window title.
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
