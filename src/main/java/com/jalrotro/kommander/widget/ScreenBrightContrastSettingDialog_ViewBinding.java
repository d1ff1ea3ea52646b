/*
 * Binding class that ButterKnife.bind finds by the dialog's class name plus _ViewBinding. The
 * constructor keeps the target, assigns its five view fields from the source view, and gives the
 * four step buttons debounced click listeners calling add, sub, add1 and sub1. unbind reverses all
 * of it once.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * @see ScreenBrightContrastSettingDialog
 */
public class ScreenBrightContrastSettingDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private ScreenBrightContrastSettingDialog target;

  /**
   * The four button fields are kept so unbind can remove their click listeners.
   */
  private View viewBrightAdd;

  private View viewBrightSub;

  private View viewContrastAdd;

  private View viewContrastSub;

  @Override
  public void unbind() {
    ScreenBrightContrastSettingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the dialog's fields and the buttons' listeners drops the references between the
    // views and the dialog, so neither keeps the other reachable.
    this.target = null;
    target.btnClose = null;
    target.mSeekBar = null;
    target.mSeekBar2 = null;
    target.info = null;
    target.info2 = null;

    viewBrightAdd.setOnClickListener(null);
    viewBrightAdd = null;
    viewBrightSub.setOnClickListener(null);
    viewBrightSub = null;
    viewContrastAdd.setOnClickListener(null);
    viewContrastAdd = null;
    viewContrastSub.setOnClickListener(null);
    viewContrastSub = null;
  }

  public ScreenBrightContrastSettingDialog_ViewBinding(final ScreenBrightContrastSettingDialog target,
      View source) {
    this.target = target;

    View view;
    // btn_close only gets the field here; its click listener is set by the dialog's own
    // constructor. A missing id makes findRequiredView throw.
    target.btnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_bright, "field 'mSeekBar'", SeekBar.class);
    target.mSeekBar2 = Utils.findRequiredViewAsType(source, R.id.seek_bar_contrast, "field 'mSeekBar2'", SeekBar.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.desc_bright, "field 'info'", TextView.class);
    target.info2 = Utils.findRequiredViewAsType(source, R.id.desc_contrast, "field 'info2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bright_add, "method 'add'");
    viewBrightAdd = view;
    // DebouncingOnClickListener ignores a click arriving right after one it has just handled, so a
    // rapid double tap may step the bar only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bright_sub, "method 'sub'");
    viewBrightSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sub();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contrast_add, "method 'add1'");
    viewContrastAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contrast_sub, "method 'sub1'");
    viewContrastSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sub1();
      }
    });
  }
}
