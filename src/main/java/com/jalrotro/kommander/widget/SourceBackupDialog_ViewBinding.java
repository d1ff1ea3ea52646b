package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * @see SourceBackupDialog
 */
public class SourceBackupDialog_ViewBinding implements Unbinder {
  @Override
  public void unbind() {

  }

  private View viewClose;

  public SourceBackupDialog_ViewBinding(SourceBackupDialog target, View source) {
    View view;
    // The close button is bound to the dialog's close action.
    view = c_2.d(source, R.id.btn_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        throw null;
      }
    });
    // spinner_1 to spinner_6 are gathered in that order as mSpinners, so array index 0 is
    // spinner_1.
    Spinner[]arrayOfSpinner = c_2.a(new Spinner[] {c_2.e(source, R.id.spinner_1, "field 'mSpinners'", Spinner.class), c_2.e(source, R.id.spinner_2, "field 'mSpinners'", Spinner.class), c_2.e(source, R.id.spinner_3, "field 'mSpinners'", Spinner.class), c_2.e(source, R.id.spinner_4, "field 'mSpinners'", Spinner.class), c_2.e(source, R.id.spinner_5, "field 'mSpinners'", Spinner.class), c_2.e(source, R.id.spinner_6, "field 'mSpinners'", Spinner.class)});
    throw null;
  }
}
