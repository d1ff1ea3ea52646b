/*
 * Butter Knife view binding for the nested advanced resolution dialog: the constructor looks up
 * the required TextView with id clock in the source view, and unbind has no references to release.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * @see ResolutionSettingDialog.ResolutionAdvanceDialog
 */
public class ResolutionSettingDialog$ResolutionAdvanceDialog_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public ResolutionSettingDialog$ResolutionAdvanceDialog_ViewBinding(ResolutionSettingDialog.ResolutionAdvanceDialog target, View source) {
    TextView clock = Utils.findRequiredViewAsType(source, R.id.clock, "field 'clock'", TextView.class);
    throw null;
  }
}
