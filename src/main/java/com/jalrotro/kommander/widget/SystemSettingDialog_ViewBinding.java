package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * Binds the dialog's fields and click handlers from the inflated source view.
 */
public class SystemSettingDialog_ViewBinding implements Unbinder {
  private SystemSettingDialog target;

  private View okView;
  private View closeView;
  private View cancelView;

  public SystemSettingDialog_ViewBinding(SystemSettingDialog target, View source) {
    this.target = target;

    target.auxAddress = c_2.e(source, R.id.edit_aux_address, "field 'auxAddress'", IpInputEditText.class);
    target.deviceName = c_2.e(source, R.id.edit_device_name, "field 'deviceName'", EditText.class);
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
      // Cancel and close buttons both route to close(), so the two act the same.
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
