package com.jalrotro.kommander.model;

/**
 * An output monitor of the media server. position holds the four corner points as eight
 * comma-separated integers.
 */
public class Monitor {
    private String guid;
    private String position;

    public String getGuid() {
        return guid;
    }

    public String getPosition() {
        return position;
    }
}
