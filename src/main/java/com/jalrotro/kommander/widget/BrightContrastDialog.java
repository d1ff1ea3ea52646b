package com.jalrotro.kommander.widget;

import android.app.Dialog;

/**
 * Its only constructor is protected, so only subclasses or this package can create it.
 */
public class BrightContrastDialog extends Dialog {
    protected BrightContrastDialog() {
        super(null);
    }
}
