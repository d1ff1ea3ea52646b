/*
 * Binds JalrotroBoxFragment's two radio groups, SmartLineView and tip text to their views in a
 * given root. unbind clears them once, and a second call throws.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.widget.zk.SmartLineView;

public class JalrotroBoxFragment_ViewBinding implements Unbinder {
  private JalrotroBoxFragment target;

  public JalrotroBoxFragment_ViewBinding(JalrotroBoxFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view is not of the given type; the quoted
    // text names the field in that failure.
    target.devicesLayout = Utils.findRequiredViewAsType(source, R.id.tab_devices, "field 'devicesLayout'", RadioGroup.class);
    target.funcLayout = Utils.findRequiredViewAsType(source, R.id.tab_func, "field 'funcLayout'", RadioGroup.class);
    target.smartLineView = Utils.findRequiredViewAsType(source, R.id.smart_line_view, "field 'smartLineView'", SmartLineView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    JalrotroBoxFragment target = this.target;
    // target doubles as the bound flag; it is null after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devicesLayout = null;
    target.funcLayout = null;
    target.smartLineView = null;
    target.tvTip = null;
  }
}
