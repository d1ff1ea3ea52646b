package com.jalrotro.kommander.widget;

import android.app.Dialog;

/**
 * The only constructor is protected, so instances come only from subclasses or this package.
 */
public class InputLiteDialog extends Dialog {

    protected InputLiteDialog() {
        super(null);
    }
}
