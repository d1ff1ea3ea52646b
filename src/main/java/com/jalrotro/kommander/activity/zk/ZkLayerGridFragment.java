package com.jalrotro.kommander.activity.zk;

import androidx.fragment.app.Fragment;

import app.model.Layer;

/**
 * Child fragment of a BaseKSFragment that would follow the selected window (layer). Nothing in
 * this project adds one or shows a layer grid, so it keeps nothing.
 */
public class ZkLayerGridFragment extends Fragment {

    public void setSelectedLayer(Layer layer) {
    }
}
