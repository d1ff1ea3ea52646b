package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

public class WakeOnLanDialog_ViewBinding implements Unbinder {
  private WakeOnLanDialog target;

  private View okView;
  private View closeView;
  private View cancelView;

  public WakeOnLanDialog_ViewBinding(WakeOnLanDialog target, View source) {
    this.target = target;

    // deviceIp and macAddress come from the edit_aux_address and edit_device_name ids, so the
    // layout must define both.
    target.deviceIp = c_2.e(source, R.id.edit_aux_address, "field 'deviceIp'", IpInputEditText.class);
    target.macAddress = c_2.e(source, R.id.edit_device_name, "field 'macAddress'", EditText.class);
    View view;
    // The ok button view is looked up once and used both as the btnOk field and as the ok()
    // trigger.
    view = c_2.d(source, R.id.btn_ok, "field 'btnOk' and method 'ok'");
    target.btnOk = c_2.c(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.ok();
      }
    });
      view =  c_2.d(source, R.id.btn_close, "method 'close'");
      closeView = view;
      view.setOnClickListener(new b_2() {
        @Override
        public void b(View v) {
          target.close();
        }
      });
      // Cancel and close both call close().
      view =  c_2.d(source, R.id.btn_cancel, "method 'close'");
      cancelView = view;
      view.setOnClickListener(new b_2() {
        @Override
        public void b(View v) {
          target.close();
        }
      });
  }
}
