package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Audio-matrix routing of a KS module: which matrix input ids carry a video source, and which
 * matrix output ids belong to a window. Keys are the three numbers joined by "_", e.g. "0_3_1".
 */
public class AudioMatrixInfo {
    private Map<String, List<String>> sourceInput;
    private Map<String, List<String>> windowOutput;

    private static List<String> find(Map<String, List<String>> map, int a, int b, int c) {
        List<String> ids = map == null ? null : map.get(a + "_" + b + "_" + c);
        return ids == null ? new ArrayList<>() : ids;
    }

    /**
     * Matrix input ids of input inputIndex of source sourceId in group groupId; empty if none.
     */
    public List<String> getSourceInput(int groupId, int sourceId, int inputIndex) {
        return find(sourceInput, groupId, sourceId, inputIndex);
    }

    /**
     * Matrix output ids of a window (screen winId, layer flag, audio id); empty if none.
     */
    public List<String> getWindowOutput(int winId, int flag, int audioId) {
        return find(windowOutput, winId, flag, audioId);
    }
}
