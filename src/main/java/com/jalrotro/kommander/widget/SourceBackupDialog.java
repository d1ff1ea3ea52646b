/*
 * Bare Android dialog that only passes its context to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 备份管理
 */
public class SourceBackupDialog extends Dialog {
    protected SourceBackupDialog(Context context) {
        super(context);
    }

}
