/*
 * View binding for SavePresetDialog, looking up the same required edit_mode_id NumberInputView as
 * the SavePresetDialog2 binding; unbind has nothing to release.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * @see SavePresetDialog
 */
public class SavePresetDialog_ViewBinding implements Unbinder {
  @Override
  public void unbind() {

  }

  public SavePresetDialog_ViewBinding(SavePresetDialog target, View source) {
    NumberInputView modeId = Utils.findRequiredViewAsType(source, R.id.edit_mode_id, "field 'modeId'", NumberInputView.class);
    throw null;
  }
}
