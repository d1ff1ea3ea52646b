/*
 * Butter Knife binder for KommandScheduleDialog. Its constructor requires a ViewPager with id
 * view_pager in the source view, and unbind() does nothing.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class KommandScheduleDialog_ViewBinding implements Unbinder {
  public KommandScheduleDialog_ViewBinding(KommandScheduleDialog target, View source) {
    ViewPager viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    throw null;
  }

  @Override
  public void unbind() {
  }
}
