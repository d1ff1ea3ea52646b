/*
 * Handles the confirm button of the offline dialog from DeviceCommander.recoverConnection. It
 * closes the dialog and lets the connect flow continue with the stored server, whose socket is
 * already marked offline, by emitting that server and completing.
 */
package app.command;

import app.helper.MaybeValue;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KServer;

import io.reactivex.ObservableEmitter;

class OfflineConfirmListener implements DialogInterface.OnClickListener {
    final ObservableEmitter<MaybeValue<KServer>> emitter;
    final KServer server;

    OfflineConfirmListener(ObservableEmitter<MaybeValue<KServer>> emitter, KServer server) {
        this.emitter = emitter;
        this.server = server;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        emitter.onNext(MaybeValue.ofNullable(server));
        emitter.onComplete();
    }
}
