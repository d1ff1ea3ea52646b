package com.jalrotro.kommander.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.Utils;

/**
 * Constructing this binder never returns normally; it always ends by throwing a
 * NullPointerException.
 */
public class NewVersionDialog_ViewBinding implements Unbinder {

  public NewVersionDialog_ViewBinding(NewVersionDialog target, View source) {
    // The looked-up view is kept only in a local and then discarded.
    RecyclerView recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    // The dialog has no field to receive the view, so binding always fails here.
    throw null;
  }

  @Override
  public void unbind() {
  }
}
