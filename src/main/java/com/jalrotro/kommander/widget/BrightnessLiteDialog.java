package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.widget.SeekBar;

public class BrightnessLiteDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Its only constructor is protected, so only subclasses or this package can create it.
     */
    protected BrightnessLiteDialog() {
        super(null);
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
