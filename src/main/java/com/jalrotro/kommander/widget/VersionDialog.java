package com.jalrotro.kommander.widget;

import android.app.Dialog;

public class VersionDialog extends Dialog {

  /**
   * Protected, so only subclasses or this package can construct it.
   */
  protected VersionDialog() {
    super(null);
  }

}
