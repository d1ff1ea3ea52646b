package com.jalrotro.kommander.activity.zk;

import app.model.Layer;

/**
 * A splicer screen page on BaseKSFragment; layers created on its canvas are selected.
 */
public class ZkScreenFragment extends BaseKSFragment {

    /**
     * A layer created on the edit canvas becomes the selected window of owner.
     */
    public static void onScreenSelect(ZkScreenFragment owner, Layer layer) {
        owner.onWindowSelected(layer);
    }
}
