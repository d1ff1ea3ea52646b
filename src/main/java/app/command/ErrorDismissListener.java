/*
 * Fails the wrapped emitter with KommanderError -4 whenever its dialog is dismissed;
 * showErrorDialog uses it so that closing an error dialog ends the connect retries.
 */
package app.command;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

import io.reactivex.ObservableEmitter;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

    final ObservableEmitter<?> emitter;

    ErrorDismissListener(final ObservableEmitter<?> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        emitter.onError(new KommanderError(-4));
    }

}
