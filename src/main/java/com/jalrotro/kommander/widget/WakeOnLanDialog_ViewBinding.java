/*
 * Wires a WakeOnLanDialog to its layout. The IP input, the MAC field and the OK button are found
 * by id and stored in the dialog's package-private fields. The OK, close and cancel buttons get
 * click listeners that call the dialog's ok() and close(). ButterKnife.bind(this) in the dialog's
 * constructor creates this class, so every id used here must exist in the dialog's content view.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WakeOnLanDialog_ViewBinding implements Unbinder {
  private WakeOnLanDialog target;

  private View okView;
  private View closeView;
  private View cancelView;

  public WakeOnLanDialog_ViewBinding(WakeOnLanDialog target, View source) {
    this.target = target;

    target.deviceIp = Utils.findRequiredViewAsType(source, R.id.edit_aux_address, "field 'deviceIp'", IpInputEditText.class);
    target.macAddress = Utils.findRequiredViewAsType(source, R.id.edit_device_name, "field 'macAddress'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'ok'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    okView = view;
    // Debounced, so a quick double tap on OK sends only one packet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
      // Close and cancel both end in close(), which dismisses the dialog.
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
