package app.command;

import android.content.DialogInterface;

import w4.d_2;

/**
 * Continue button of the seize dialog: it confirms taking over the session held by another device.
 */
class SeizeConfirmListener implements DialogInterface.OnClickListener {
    final DeviceSocket.ResultHolder<Boolean> holder;
    final d_2<Boolean> e;

    SeizeConfirmListener(DeviceSocket.ResultHolder<Boolean> holder, d_2<Boolean> e) {
        this.holder = holder;
        this.e = e;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before emitting, so the retried authentication sends the seize flag.
        holder.value = true;
        dialog.dismiss();
        e.d(true);
        e.a();
    }
}
