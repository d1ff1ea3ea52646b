package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * Constructing this binder never returns normally; it always ends by throwing a
 * NullPointerException.
 */
public class PresetCountLiteDialog_ViewBinding implements Unbinder {

  public PresetCountLiteDialog_ViewBinding(PresetCountLiteDialog target, View source) {
    // The looked-up view is kept only in a local and then discarded.
    EditText editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    // The dialog has no field to receive the view, so binding always fails here.
    throw null;
  }

  @Override
  public void unbind() {
  }
}
