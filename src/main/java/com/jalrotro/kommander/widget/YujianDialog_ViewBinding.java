/*
 * Looks up the rg_mode view in a YujianDialog's hierarchy as a RadioGroup. findRequiredViewAsType
 * fails with a message naming mRadioGroup if the id is missing or the view has a different type.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class YujianDialog_ViewBinding implements Unbinder {
  public YujianDialog_ViewBinding(YujianDialog target, View source) {
    RadioGroup mRadioGroup;
    mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'mRadioGroup'", RadioGroup.class);
    throw null;
  }

  @Override
  public void unbind() {
  }
}
