package app.command;

import app.helper.MaybeValue;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import w4.d_2;

/**
 * Ends the offline prompt with error -4 when the dialog closes without Continue.
 */
class OfflineDismissListener implements DialogInterface.OnDismissListener {
    final d_2<MaybeValue<KServer>> emitter;

    OfflineDismissListener(d_2<MaybeValue<KServer>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs on the Continue path, because OfflineConfirmListener dismisses the dialog
        // first.
        if (!emitter.c()) {
            emitter.onError(new KommanderError(-4));
        }
    }
}
