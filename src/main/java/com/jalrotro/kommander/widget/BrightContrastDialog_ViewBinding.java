package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import binding.ButterKnifeFinder;

public class BrightContrastDialog_ViewBinding implements Unbinder {
    public BrightContrastDialog_ViewBinding(BrightContrastDialog target, View source) {
        SeekBar bar = ButterKnifeFinder.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        throw null;
    }

}
