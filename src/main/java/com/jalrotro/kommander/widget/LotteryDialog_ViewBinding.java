/*
 * Butter Knife binder for LotteryDialog. It sets the image and lottery-button fields from the
 * source view. Through debouncing listeners it sends lottery-button clicks to onClick and
 * close-button clicks to close(). unbind() may run once and clears the fields, the listeners and
 * the target.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LotteryDialog_ViewBinding implements Unbinder {
  private LotteryDialog target;

  private View viewBtnLottery;

  private View viewBtnClose;

  public LotteryDialog_ViewBinding(final LotteryDialog target, View source) {
    this.target = target;

    View view;
    target.lotteryImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'lotteryImage'", ImageView.class);
    // One view is both the btnLottery field and the onClick trigger, so it is stored twice.
    view = Utils.findRequiredView(source, R.id.btn_lottery, "field 'btnLottery' and method 'onClick'");
    target.btnLottery = view;
    viewBtnLottery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryDialog target = this.target;
    // A second unbind() fails here rather than on the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lotteryImage = null;
    target.btnLottery = null;

    viewBtnLottery.setOnClickListener(null);
    viewBtnLottery = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
