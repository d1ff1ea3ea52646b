/*
 * View binding for SourceBackupDialog: the constructor gives the required btn_close view a
 * debounced click listener, keeping it in viewClose, then looks up six required spinners,
 * spinner_1 to spinner_6, and collects them in that order into one array through
 * arrayFilteringNull. unbind has no cleanup.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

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
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        throw null;
      }
    });
    // findRequiredViewAsType throws if a spinner id is missing or not a Spinner, so every slot is
    // filled before filtering.
    Spinner[]arrayOfSpinner = Utils.arrayFilteringNull(new Spinner[] {Utils.findRequiredViewAsType(source, R.id.spinner_1, "field 'mSpinners'", Spinner.class), Utils.findRequiredViewAsType(source, R.id.spinner_2, "field 'mSpinners'", Spinner.class), Utils.findRequiredViewAsType(source, R.id.spinner_3, "field 'mSpinners'", Spinner.class), Utils.findRequiredViewAsType(source, R.id.spinner_4, "field 'mSpinners'", Spinner.class), Utils.findRequiredViewAsType(source, R.id.spinner_5, "field 'mSpinners'", Spinner.class), Utils.findRequiredViewAsType(source, R.id.spinner_6, "field 'mSpinners'", Spinner.class)});
    throw null;
  }
}
