/*
 * Butter Knife binder for LiandongDialog. The constructor requires a TextView with id title in the
 * source view, and unbind() has nothing to clear.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class LiandongDialog_ViewBinding implements Unbinder {
  public LiandongDialog_ViewBinding(LiandongDialog target, View source) {
    TextView mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
  }
}
