/*
 * Shows a dialog that cannot be cancelled as soon as it is constructed and lets the user pick one
 * of two modes. The default button passes 1 and the lite button passes 4 to the callback, then the
 * dialog closes. setCallback returns the dialog for chaining; without a callback a mode tap only
 * closes it.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

import androidx.arch.core.util.Function;

public class KsModeDialog extends Dialog {
    Function<Integer, Void> callback;
    protected Context context;

    public KsModeDialog(Context context) {
        super(context, R.style.dialog_default);
        this.setContentView(R.layout.dialog_ks_modes);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;
        show();
    }

    public KsModeDialog setCallback(Function<Integer, Void> callback) {
        this.callback = callback;
        return this;
    }

    @OnClick({R.id.kommander_mode_default, R.id.kommander_mode_lite})
    public void click(View view) {
        if (callback == null) {
            dismiss();
            return;
        }
        // Any other id passes nothing to the callback but still closes the dialog.
        switch (view.getId()) {
            case R.id.kommander_mode_default:
                callback.apply(1);
                break;
            case R.id.kommander_mode_lite:
                callback.apply(4);
                break;
        }
        dismiss();
    }

    @OnClick(R.id.btn_close)
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
