package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.c_2;

public class EffectSettingDialog_ViewBinding implements Unbinder {
    /**
     * Binding keyed by the title id for the dialog's mTitle field, expected as a TextView.
     */
    public EffectSettingDialog_ViewBinding(EffectSettingDialog effectSettingDialog, View source) {
        c_2.e(source, R.id.title, "field 'mTitle'", TextView.class);
        throw null;
    }

    public void unbind() {
    }
}
