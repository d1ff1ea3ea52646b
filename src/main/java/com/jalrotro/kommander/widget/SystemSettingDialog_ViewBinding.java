/*
 * Wires a SystemSettingDialog to views found in an inflated hierarchy. Two input fields and the OK
 * button are stored in the dialog's fields, and three buttons get click listeners that call back
 * into the dialog. All lookups happen in the constructor, so the source view must already contain
 * every id used here.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemSettingDialog_ViewBinding implements Unbinder {
  private SystemSettingDialog target;

  private View okView;
  private View closeView;
  private View cancelView;

  public SystemSettingDialog_ViewBinding(SystemSettingDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view is not of the requested type.
    target.auxAddress = Utils.findRequiredViewAsType(source, R.id.edit_aux_address, "field 'auxAddress'", IpInputEditText.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.edit_device_name, "field 'deviceName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'ok'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    okView = view;
    // DebouncingOnClickListener drops further clicks until it re-enables on the next main-thread
    // pass, so a double tap calls ok() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
      // Close and cancel share the same behaviour: both call close().
      view =  Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.close();
        }
      });
      view =  Utils.findRequiredView(source, R.id.btn_cancel, "method 'close'");
      cancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.close();
        }
      });
  }

  @Override
  public void unbind() {
  }
}
