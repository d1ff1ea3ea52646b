/*
 * Plain holder for one command package: its guid and name, the guid of the device it addresses,
 * its commands, extra device parameter configs and a per-row count. Only the command list has a
 * setter, so it is the one field callers can replace after the object is filled.
 */
package com.jalrotro.kommander.model;

import java.util.List;

/**
 * A named package of commands sent together (one button), with the parameters of the device it
 * addresses.
 */
public class CommandPackages {
    private String guid;
    private String packageName;
    private String devGuid;
    private List<CommonCommand> commands;
    private List<TempMode> deviceParamAdditionConfigList;
    private int eachRowShowCount;

    public CommandPackages() {
    }

    public String getGuid() {
        return guid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public List<CommonCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<CommonCommand> commands) {
        this.commands = commands;
    }

    public List<TempMode> getDeviceParamAdditionConfigList() {
        return deviceParamAdditionConfigList;
    }

    public int getEachRowShowCount() {
        return eachRowShowCount;
    }
}
