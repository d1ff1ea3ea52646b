/*
 * Bare Android dialog; its protected constructor only forwards the context to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * @see SavePresetDialog
 */
public class SavePresetDialog2 extends Dialog {

    protected SavePresetDialog2(Context context) {
        super(context);
    }
}
