/*
 * Binding helper for EffectSettingDialog; its constructor looks up the required TextView with id
 * title in the source view.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class EffectSettingDialog_ViewBinding implements Unbinder {
    public EffectSettingDialog_ViewBinding(EffectSettingDialog effectSettingDialog, View source) {
        Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        throw null;
    }

    public void unbind() {
    }
}
