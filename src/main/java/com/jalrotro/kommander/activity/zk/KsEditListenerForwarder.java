/*
 * Each created layer is passed, along with the owner fragment, to the static
 * ZkScreenFragment.onScreenSelect. The pre-create check is delegated to
 * EditResultConverterDefaults.
 */
package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import support.EditResultConverterDefaults;

import app.model.Layer;

import io.reactivex.Observable;

/** Forwards layer callbacks to {@link ZkScreenFragment}. */
public final class KsEditListenerForwarder implements KommanderKsEditFragment.LayerCreatedListener {
  public final ZkScreenFragment owner;

  public KsEditListenerForwarder(ZkScreenFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onLayerCreated(Layer layer) {
    ZkScreenFragment.onScreenSelect(owner, layer);
  }

  /**
   * Returns whatever the default pre-create check emits, with this forwarder passed as the
   * listener.
   */
  @Override
  public Observable<Boolean> onBeforeCreate(Layer layer) {
    return EditResultConverterDefaults.defaultOnBeforeCreate(this, layer);
  }
}
