/*
 * Handles the seize dialog's OK button. It sets the shared seize flag so the next authentication
 * asks to take the session over, dismisses the dialog, then emits true to trigger the retry.
 */
package app.command;

import android.content.DialogInterface;

import io.reactivex.ObservableEmitter;

class SeizeConfirmListener implements DialogInterface.OnClickListener {

    final DeviceSocket.ResultHolder<Boolean> confirmed;

    final ObservableEmitter<Boolean> emitter;

    SeizeConfirmListener(final DeviceSocket.ResultHolder<Boolean> confirmed, final ObservableEmitter<Boolean> emitter) {
        this.confirmed = confirmed;
        this.emitter = emitter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        confirmed.value = true;
        dialog.dismiss();
        emitter.onNext(confirmed.value);
        emitter.onComplete();
    }

}
