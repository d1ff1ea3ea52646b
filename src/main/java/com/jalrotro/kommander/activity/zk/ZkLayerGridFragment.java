package com.jalrotro.kommander.activity.zk;

import androidx.fragment.app.Fragment;

import app.model.Layer;

/**
 * Child fragment of a BaseKSFragment that follows the selected window (layer).
 */
public class ZkLayerGridFragment extends Fragment {

    private Layer selectedLayer;

    public void setSelectedLayer(Layer layer) {
        this.selectedLayer = layer;
    }
}
