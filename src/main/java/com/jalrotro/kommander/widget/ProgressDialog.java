package com.jalrotro.kommander.widget;

import android.app.Dialog;

/**
 * Holds no views or state; its only constructor is protected and takes no arguments.
 */
public class ProgressDialog extends Dialog{

    protected ProgressDialog() {
        super(null);
    }
}
