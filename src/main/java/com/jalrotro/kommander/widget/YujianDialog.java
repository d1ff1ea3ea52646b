/*
 * Plain Dialog subclass whose constructor only passes the context on to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class YujianDialog extends Dialog  {


    protected YujianDialog(Context context) {
        super(context);
    }

}
