/*
 * Plain Dialog subclass whose constructor only passes the context on to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class VersionDialog extends Dialog {

  protected VersionDialog(Context context) {
    super(context);
  }

}
