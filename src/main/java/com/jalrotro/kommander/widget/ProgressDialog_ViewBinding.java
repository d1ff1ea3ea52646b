package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import binding.ButterKnifeFinder;

/**
 * Constructing this binder never returns normally; it always ends by throwing a
 * NullPointerException.
 */
public class ProgressDialog_ViewBinding implements Unbinder {

  public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
    // The looked-up seek bar is kept only in a local and then discarded.
    SeekBar seekBar = ButterKnifeFinder.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    // The dialog has no field to receive the view, so binding always fails here.
    throw null;
  }
}
