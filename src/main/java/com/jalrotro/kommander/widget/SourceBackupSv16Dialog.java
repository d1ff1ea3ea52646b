/*
 * Bare Android dialog whose constructor only forwards its context to Dialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 双 16 备份管理
 */
public class SourceBackupSv16Dialog extends Dialog {
    protected SourceBackupSv16Dialog(Context context) {
        super(context);
    }
}
