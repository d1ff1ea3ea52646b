/*
 * A bare Dialog subclass whose protected constructor only passes the context on.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class InputDialog extends Dialog {

    protected InputDialog(Context context) {
        super(context);
    }
}
