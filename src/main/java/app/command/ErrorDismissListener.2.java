package app.command;

import app.helper.MaybeValue;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import w4.d_2;

/**
 * Closes the code -6 error dialog; this dialog never produces a value.
 */
class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final d_2<MaybeValue<KServer>> emitter;

    ErrorDismissListener(d_2<MaybeValue<KServer>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every close, so this dialog always ends in error -4.
        emitter.onError(new KommanderError(-4));
    }
}
