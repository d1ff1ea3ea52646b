/*
 * Dialog that also acts as a seek-bar listener; all three callbacks are empty, so any events it
 * receives change nothing. Its protected constructor uses the default dialog theme.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;

public class BrightnessLiteDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    protected BrightnessLiteDialog(Context context) {
        super(context);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
