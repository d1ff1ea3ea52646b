/*
 * Binding helper for InputLiteDialog; its constructor looks up the required EditText with id
 * edit_text in the source view, like the InputDialog one.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

public class InputLiteDialog_ViewBinding implements Unbinder {
    public InputLiteDialog_ViewBinding(InputLiteDialog inputLiteDialog, View source) {
        Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
        throw null;
    }

    public void unbind() {
    }
}
