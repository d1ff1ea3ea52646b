package com.jalrotro.kommander.widget;

import android.app.Dialog;

/**
 * Holds no views or state; its only constructor is protected and takes no arguments.
 */
public class NewVersionDialog extends Dialog{

    protected NewVersionDialog() {
        super(null);
    }

}
