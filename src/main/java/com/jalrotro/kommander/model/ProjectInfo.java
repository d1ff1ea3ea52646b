package com.jalrotro.kommander.model;

import java.util.List;

/**
 * Everything DeviceSocket loads from the media server after login (or reads from the demo
 * asset kommander/project.json).
 */
public class ProjectInfo {
    private String projectName;
    private List<MediaLib> mediaLibs;
    private String outPutingPrePlanId;
    private String editingPrePlanId;
    private boolean blackScreen;
    private boolean mute;
    private int volume;
    private CanvasPosition canvasPosition;
    private List<ProgramFile> programFiles;
    private List<ProgramFile> screens;
    private List<Monitor> monitors;
    private boolean realMode;
    private int lotteryState;
    private String selectFile;

    public ProjectInfo() {
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<MediaLib> getMediaLibs() {
        return mediaLibs;
    }

    public void setMediaLibs(List<MediaLib> mediaLibs) {
        this.mediaLibs = mediaLibs;
    }

    public String getOutPutingPrePlanId() {
        return outPutingPrePlanId;
    }

    public void setOutPutingPrePlanId(String outPutingPrePlanId) {
        this.outPutingPrePlanId = outPutingPrePlanId;
    }

    public void setEditingPrePlanId(String editingPrePlanId) {
        this.editingPrePlanId = editingPrePlanId;
    }

    public boolean isBlackScreen() {
        return blackScreen;
    }

    public void setBlackScreen(boolean blackScreen) {
        this.blackScreen = blackScreen;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public CanvasPosition getCanvasPosition() {
        return canvasPosition;
    }

    public void setCanvasPosition(CanvasPosition canvasPosition) {
        this.canvasPosition = canvasPosition;
    }

    public List<ProgramFile> getProgramFiles() {
        return programFiles;
    }

    public void setProgramFiles(List<ProgramFile> programFiles) {
        this.programFiles = programFiles;
    }

    public List<ProgramFile> getScreens() {
        return screens;
    }

    public void setScreens(List<ProgramFile> screens) {
        this.screens = screens;
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    public void setMonitors(List<Monitor> monitors) {
        this.monitors = monitors;
    }

    public boolean isRealMode() {
        return realMode;
    }

    public void setRealMode(boolean realMode) {
        this.realMode = realMode;
    }

    public void setLotteryState(int lotteryState) {
        this.lotteryState = lotteryState;
    }

    public String getSelectFile() {
        return selectFile;
    }

    public void setSelectFile(String selectFile) {
        this.selectFile = selectFile;
    }
}
