package com.jalrotro.kommander.widget;

import android.app.Dialog;

public class YujianDialog extends Dialog  {


    /**
     * Protected, so only subclasses or this package can construct it.
     */
    protected YujianDialog() {
        super(null);
    }

}
