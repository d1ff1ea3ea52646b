package com.jalrotro.kommander.activity.zk;

import app.model.Layer;

/**
 * The splicer (KS) tab of module type 2: BaseKSFragment as it is, made by
 * BaseKSFragment.newInstance.
 */
public class KsDeviceFragment extends BaseKSFragment {

    /**
     * A layer created on the edit canvas becomes the selected window of owner.
     */
    public static void onLayerSelect(KsDeviceFragment owner, Layer layer) {
        owner.onWindowSelected(layer);
    }
}
