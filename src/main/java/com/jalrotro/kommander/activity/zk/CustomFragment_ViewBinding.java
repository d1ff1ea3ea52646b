/*
 * Stores the radio group of an inflated CustomFragment layout in the fragment and nulls it on
 * unbind; a second unbind throws IllegalStateException because target is cleared first.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class CustomFragment_ViewBinding implements Unbinder {
  private CustomFragment target;

  public CustomFragment_ViewBinding(CustomFragment target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    CustomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
  }
}
