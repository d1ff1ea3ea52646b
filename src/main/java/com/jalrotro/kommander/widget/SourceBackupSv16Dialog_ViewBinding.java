/*
 * View binding for SourceBackupSv16Dialog: the constructor requires an androidx GridLayout with id
 * grid_layout in the source view, and unbind has no references to clear.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * @see SourceBackupSv16Dialog
 */
public class SourceBackupSv16Dialog_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public SourceBackupSv16Dialog_ViewBinding(SourceBackupSv16Dialog target, View source) {
    GridLayout gridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'gridLayout'", GridLayout.class);
    throw null;
  }
}
