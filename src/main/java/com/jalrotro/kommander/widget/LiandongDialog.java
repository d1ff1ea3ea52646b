/*
 * Plain Dialog subclass with the default theme, constructible only from this package or
 * subclasses.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

public class LiandongDialog extends Dialog {
    protected LiandongDialog(Context context) {
        super(context);
    }
}
