package dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalrotro.kapollo.R;

/**
 * Modal busy indicator shown while a request runs. Back still closes it, so the dismiss listener
 * the caller sets can cancel the request.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_loading);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
