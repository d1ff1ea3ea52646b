/*
 * Attaches LoginKapolloActivity's views and click handlers. The constructor looks up each required
 * view by id, fills the @BindView fields with type checks, and puts a debouncing click listener on
 * six views, each calling the matching handler. The listener views are kept so unbind can detach
 * them. Unbind clears target and those references, and calling it twice throws.
 */
package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.widget.IpInputEditText;

public class LoginKapolloActivity_ViewBinding implements Unbinder {
  private LoginKapolloActivity target;

  private View viewPasswordHide;

  private View viewPasswordClear;

  private View viewLogin;

  private View viewHistory;

  private View viewPrivacy;

  private View viewWakeOnLan;

  public LoginKapolloActivity_ViewBinding(final LoginKapolloActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType and castView throw if the id is missing or the view has another type,
    // so a layout mismatch fails here at bind time rather than at first use.
    target.inputIp = Utils.findRequiredViewAsType(source, R.id.input_ip, "field 'inputIp'", IpInputEditText.class);
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'inputUsername'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_password_hide, "field 'btnPasswordHide' and method 'onPasswordVisible'");
    target.btnPasswordHide = Utils.castView(view, R.id.btn_password_hide, "field 'btnPasswordHide'", ImageButton.class);
    viewPasswordHide = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it after the
    // click it handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPasswordVisible(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_password_clear, "field 'btnPasswordClear' and method 'onPasswordClear'");
    target.btnPasswordClear = Utils.castView(view, R.id.btn_password_clear, "field 'btnPasswordClear'", ImageButton.class);
    viewPasswordClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPasswordClear();
      }
    });
    target.inputError = Utils.findRequiredViewAsType(source, R.id.input_error, "field 'inputError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "field 'btnHistory' and method 'onHistory'");
    // btnHistory is declared as a plain View, so it needs no cast.
    target.btnHistory = view;
    viewHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy, "field 'btnPrivacy' and method 'onPrivacy'");
    target.btnPrivacy = Utils.castView(view, R.id.btn_privacy, "field 'btnPrivacy'", TextView.class);
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacy();
      }
    });
    target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'mDeviceId'", TextView.class);
    // btn_wol has a click handler but no field, so only its listener reference is kept.
    view = Utils.findRequiredView(source, R.id.btn_wol, "method 'wakeOnLan'");
    viewWakeOnLan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wakeOnLan();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later call fail at the check above. The activity's own view
    // fields are left as they are.
    target = null;

    viewPasswordHide.setOnClickListener(null);
    viewPasswordHide = null;
    viewPasswordClear.setOnClickListener(null);
    viewPasswordClear = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewWakeOnLan.setOnClickListener(null);
    viewWakeOnLan = null;
  }
}
