/*
 * Looks up the required seek_bar view in source for a BrightContrastDialog; the lookup throws if
 * that view is absent, and unbind does nothing.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class BrightContrastDialog_ViewBinding implements Unbinder {
    public BrightContrastDialog_ViewBinding(BrightContrastDialog target, View source) {
        SeekBar bar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
