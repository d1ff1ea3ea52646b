package com.jalrotro.kommander.model;

/**
 * Reply of startVideoRecord/stopVideoRecord: {"res":0|1}.
 */
public class RecordVideoResult {
    private int res;

    public int getRes() {
        return res;
    }
}
