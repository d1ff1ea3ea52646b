/*
 * Looks up the scroll view, its horizontal parent and the grid layout in an inflated
 * CommonFragment view and stores them in the fragment. unbind nulls them again and throws
 * IllegalStateException if called a second time.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class CommonFragment_ViewBinding implements Unbinder {
  private CommonFragment target;

  public CommonFragment_ViewBinding(CommonFragment target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    // Each lookup throws if its id is absent or names another view type, so the layout must
    // contain all three views.
    target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
  }

  @Override
  public void unbind() {
    CommonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mHorizontalScrollView = null;
    target.mGridLayout = null;
  }
}
