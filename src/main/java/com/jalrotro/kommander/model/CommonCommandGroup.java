package com.jalrotro.kommander.model;

import java.util.List;

/**
 * A group of command packages of a module; groups may nest (floors of a hall map, cards of a
 * sender-card module...).
 */
public class CommonCommandGroup {
    private String guid;
    private String groupName;
    private String devGuid;
    private String imageGuid;
    private int lineMaxNum;
    private int orientation;
    private List<CommonCommandGroup> commandGroups;
    private List<CommandPackages> commandPackages;

    public String getGuid() {
        return guid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public int getLineMaxNum() {
        return lineMaxNum;
    }

    public int getOrientation() {
        return orientation;
    }

    public List<CommonCommandGroup> getCommandGroups() {
        return commandGroups;
    }

    public List<CommandPackages> getCommandPackages() {
        return commandPackages;
    }
}
