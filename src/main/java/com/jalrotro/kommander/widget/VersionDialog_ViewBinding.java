/*
 * Looks up the close button by id in a VersionDialog's view hierarchy. Utils.findRequiredView
 * fails with a message naming btnClose if that id is absent.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class VersionDialog_ViewBinding implements Unbinder {
  public VersionDialog_ViewBinding(VersionDialog target, View source) {
      Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
      throw null;
  }

  @Override
  public void unbind() {
  }
}
