package app.command;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

import w4.d_2;

/**
 * Ends the seize prompt with error -4 when the dialog closes without confirmation.
 */
class SeizeDismissListener implements DialogInterface.OnDismissListener {
    final d_2<Boolean> e;

    SeizeDismissListener(d_2<Boolean> e) {
        this.e = e;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after Continue, because SeizeConfirmListener dismisses the dialog itself
        // before emitting.
        if (!e.c()) {
            e.onError(new KommanderError(-4));
        }
    }
}
