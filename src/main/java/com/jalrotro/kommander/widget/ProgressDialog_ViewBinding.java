/*
 * Binds ProgressDialog's seek bar from its layout and clears that field again on unbind.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class ProgressDialog_ViewBinding implements Unbinder {

  private ProgressDialog target;

  public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
    this.target = target;

    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    ProgressDialog target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
  }
}
