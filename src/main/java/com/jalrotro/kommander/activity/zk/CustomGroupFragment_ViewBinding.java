/*
 * Binds a CustomGroupFragment layout: the grid, the scroll view, the content and bottom
 * containers, and the select-all checkbox, whose clicks go to onCheckChange. unbind nulls each
 * field, detaches the click listener, and throws if it is called twice.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomGroupFragment_ViewBinding implements Unbinder {
  private CustomGroupFragment target;

  /**
   * Held apart from the fragment's field so unbind can remove the listener after that field is
   * cleared.
   */
  private View checkAllView;

  public CustomGroupFragment_ViewBinding(final CustomGroupFragment target, View source) {
    this.target = target;

    target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    View view;
    target.checkBoxAll = Utils.castView(view = Utils.findRequiredView(source, R.id.check_all, "field 'checkBoxAll' and method 'onCheckChange'"), R.id.check_all, "field 'checkBoxAll'", CheckBox.class);
    checkAllView = view;
    // A click listener rather than a checked-change listener, so only taps reach onCheckChange and
    // setChecked calls in code do not. The debouncing base class drops further clicks until its
    // re-enable post runs on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam casts the clicked view to CheckBox and throws, naming the method and
        // parameter, if it has another type.
        target.onCheckChange(Utils.castParam(clickedView, "doClick", 0, "onCheckChange", 0, CheckBox.class));
      }
    });
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'layoutContent'", ViewGroup.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CustomGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridLayout = null;
    target.mScrollView = null;
    target.checkBoxAll = null;
    target.layoutContent = null;
    target.layoutBottom = null;

    // The listener is detached before the reference is dropped, so the checkbox no longer holds
    // the fragment through it.
    checkAllView.setOnClickListener(null);
    checkAllView = null;
  }
}
