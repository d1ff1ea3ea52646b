/*
 * Forwards layer-editor callbacks to a KsDeviceFragment: a newly created layer goes to
 * KsDeviceFragment.onLayerSelect with the stored owner, and the pre-create check is left to
 * EditResultConverterDefaults.
 */
package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import support.EditResultConverterDefaults;

import app.model.Layer;

import io.reactivex.Observable;

public final class KommanderEditListener implements KommanderKsEditFragment.LayerCreatedListener {
    /**
     * Set once in the constructor and passed back on every onLayerCreated call.
     */
    public final KsDeviceFragment owner;

    public KommanderEditListener(KsDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayerCreated(Layer layer) {
        KsDeviceFragment.onLayerSelect(this.owner, layer);
    }

    @Override
    public Observable<Boolean> onBeforeCreate(Layer layer) {
        return EditResultConverterDefaults.defaultOnBeforeCreate(this, layer);
    }
}
