package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import binding.ButterKnifeFinder;

public class BrightnessLiteDialog_ViewBinding implements Unbinder {
    public BrightnessLiteDialog_ViewBinding(BrightnessLiteDialog target, View source) {
        SeekBar bar = ButterKnifeFinder.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        throw null;
    }

}
