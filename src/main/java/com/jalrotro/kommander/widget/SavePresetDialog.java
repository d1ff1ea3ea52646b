/*
 * A bare Android dialog whose only constructor hands its context to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * {@link SavePresetDialog2}
 */
public class SavePresetDialog extends Dialog {

    protected SavePresetDialog(Context context) {
        super(context);
    }
}
