/*
 * Binding helper for ResolutionSettingDialog: the constructor fetches the required EditText with
 * id edit_width from the source view, and unbind holds no references, so it does nothing.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * 分辨率设置Dialog
 * @see ResolutionSettingDialog
 */
public class ResolutionSettingDialog_ViewBinding implements Unbinder {

  public ResolutionSettingDialog_ViewBinding(ResolutionSettingDialog target, View source) {
    EditText etWidth = Utils.findRequiredViewAsType(source, R.id.edit_width, "field 'etWidth'", EditText.class);
    throw null;
  }

  @Override
  public void unbind() {

  }
}
