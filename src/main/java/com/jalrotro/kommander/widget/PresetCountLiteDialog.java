package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds no views or state; its only constructor is protected and takes the context.
 */
public class PresetCountLiteDialog extends Dialog{

    protected PresetCountLiteDialog(Context context) {
        super(context);
    }

}
