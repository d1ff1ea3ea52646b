/*
 * Fails the seize dialog's emitter with KommanderError -4 when the dialog closes, unless the OK
 * path has already completed and disposed it.
 */
package app.command;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

import io.reactivex.ObservableEmitter;

class SeizeDismissListener implements DialogInterface.OnDismissListener {

    final ObservableEmitter<Boolean> emitter;

    SeizeDismissListener(final ObservableEmitter<Boolean> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!emitter.isDisposed()) {
            emitter.onError(new KommanderError(-4));
        }
    }

}
