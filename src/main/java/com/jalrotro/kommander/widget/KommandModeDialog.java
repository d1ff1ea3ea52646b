/*
 * A non-cancelable dialog that offers up to three modes, chosen by the bits of modes, and passes
 * the picked mode's flag value to a callback. The constructor binds the views, hides each button
 * whose bit is clear and shows the dialog at once, so setCallback is chained onto an already
 * visible dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

import androidx.arch.core.util.Function;

public class KommandModeDialog extends Dialog {

    protected Context context;

    public KommandModeDialog(Context context, int modes) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_kommand_modes);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;
        // Bits 1, 2 and 4 map to the three buttons. For example, modes = 5 shows the first and
        // third buttons and hides the ZK button.
        this.btnKommanderModeDefault.setVisibility((modes & 1) == 1 ? View.VISIBLE : View.GONE);
        this.btnKommanderModeZK.setVisibility((modes & 2) == 2 ? View.VISIBLE : View.GONE);
        this.btnKommanderModeLite.setVisibility((modes & 4) == 4 ? View.VISIBLE : View.GONE);
        show();
    }


    @BindView(R.id.kommander_mode_default)
    View btnKommanderModeDefault;

    @BindView(R.id.kommander_mode_zk)
    View btnKommanderModeZK;

    @BindView(R.id.kommander_mode_lite)
    View btnKommanderModeLite;


    Function<Integer, Void> callback;


    public KommandModeDialog setCallback(Function<Integer, Void> callback) {
        this.callback = callback;
        return this;
    }

    @OnClick
    public void click(View view) {
        // Without a callback, any click just closes the dialog. With one, the clicked button's
        // flag is passed on before dismissing.
        if (callback == null) {
            this.dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.kommander_mode_default:
                callback.apply(1);
                break;
            case R.id.kommander_mode_zk:
                callback.apply(2);
                break;
            case R.id.kommander_mode_lite:
                callback.apply(4);
                break;
        }

        this.dismiss();
    }

    /**
     * Overridden so the binding can attach the close button to it.
     */
    @Override
    @OnClick
    public void dismiss() {
        super.dismiss();
    }
}
