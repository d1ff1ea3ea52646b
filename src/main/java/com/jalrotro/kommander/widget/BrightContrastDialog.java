/*
 * Plain Dialog subclass with a protected constructor and no content or behaviour of its own.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class BrightContrastDialog extends Dialog {
    protected BrightContrastDialog(Context context) {
        super(context);
    }
}
