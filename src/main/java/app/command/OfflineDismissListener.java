/*
 * Ends the offline dialog flow with a -4 KommanderError when the dialog is dismissed without
 * confirming. Once OfflineConfirmListener has completed the emitter, it reports disposed and no
 * error is sent.
 */
package app.command;

import app.helper.MaybeValue;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import io.reactivex.ObservableEmitter;

class OfflineDismissListener implements DialogInterface.OnDismissListener {
    final ObservableEmitter<MaybeValue<KServer>> emitter;

    OfflineDismissListener(ObservableEmitter<MaybeValue<KServer>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!emitter.isDisposed()) {
            emitter.onError(new KommanderError(-4));
        }
    }
}
