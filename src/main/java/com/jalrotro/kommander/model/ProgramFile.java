package com.jalrotro.kommander.model;

/**
 * A program file (a media placed on the canvas) or a screen. Also posted on the EventBus for the
 * KommanderMsg_filePositionChanged push.
 */
public class ProgramFile {
    private String id;
    private String name;
    private Media media;
    private PointRect position;
    private boolean bMute;
    private int volume;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public PointRect getPosition() {
        return position;
    }

    public boolean isbMute() {
        return bMute;
    }

    public void setbMute(boolean bMute) {
        this.bMute = bMute;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Takes the state of a pushed copy of this file. Name and media are kept when the copy has
     * none.
     */
    public void update(ProgramFile other) {
        if (other.name != null) {
            this.name = other.name;
        }
        if (other.media != null) {
            this.media = other.media;
        }
        this.position = other.position;
        this.bMute = other.bMute;
        this.volume = other.volume;
    }
}
