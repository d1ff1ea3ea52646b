package app.command;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

import reactive.Emitter;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

    final Emitter<?> emitter;

    ErrorDismissListener(final Emitter<?> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Always fails with -4 on any dismissal, ending the error-dialog retry.
        emitter.onError(new KommanderError(-4));
    }

}
