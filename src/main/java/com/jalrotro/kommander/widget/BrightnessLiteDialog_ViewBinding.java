/*
 * Looks up the required seek_bar view in source for a BrightnessLiteDialog; the lookup throws if
 * the view is absent, and unbind does nothing.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class BrightnessLiteDialog_ViewBinding implements Unbinder {
    public BrightnessLiteDialog_ViewBinding(BrightnessLiteDialog target, View source) {
        SeekBar bar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
