/*
 * Connects MainListFragment's bound fields and settings click handler to the inflated view. The
 * constructor looks up the required views and sends debounced clicks on btn_setting to
 * target.onClick. unbind clears the fields and the listener.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainListFragment_ViewBinding implements Unbinder {
  private MainListFragment target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View viewSetting;

  @UiThread
  public MainListFragment_ViewBinding(final MainListFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.btn_commandStatus = Utils.findRequiredView(source, R.id.btn_commandStatus, "field 'btn_commandStatus'");
    // The description string is used in the error if the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainListFragment target = this.target;
    // Each binding can be unbound only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btn_commandStatus = null;

    viewSetting.setOnClickListener(null);
    viewSetting = null;
  }
}
