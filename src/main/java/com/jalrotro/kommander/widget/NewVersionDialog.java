package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds no views or state; its only constructor is protected and takes the context.
 */
public class NewVersionDialog extends Dialog{

    protected NewVersionDialog(Context context) {
        super(context);
    }

}
