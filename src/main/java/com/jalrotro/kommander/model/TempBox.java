package com.jalrotro.kommander.model;

import android.util.SparseArray;

import java.util.List;

/**
 * The feature parameters of one device (KapolloMsg_GetDeviceListFeatureInfo).
 */
public class TempBox {
    private String guid;
    private List<TempMode> paramList;

    public String getGuid() {
        return guid;
    }

    /**
     * The parameters keyed by paramType.
     */
    public SparseArray<TempMode> toArray() {
        SparseArray<TempMode> array = new SparseArray<>();
        if (paramList != null) {
            for (TempMode mode : paramList) {
                array.put(mode.getParamType(), mode);
            }
        }
        return array;
    }
}
