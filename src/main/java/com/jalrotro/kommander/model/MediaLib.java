package com.jalrotro.kommander.model;

import java.util.List;

/**
 * A media library: type 1 medias, 2 playlist, 8 preset library.
 */
public class MediaLib {
    private String name;
    private int type;
    private List<Media> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public List<Media> getData() {
        return data;
    }
}
