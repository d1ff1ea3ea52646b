/*
 * Holds the guids of the devices the home page shows: one guid each for the commander, the server
 * and the splicer, and lists for camera, env, power and send-card devices. The three single guids
 * and the camera list have setters; the env, power and send-card lists have only getters.
 */
package com.jalrotro.kommander.model;

import java.util.List;

/**
 * Which devices the home page shows (KapolloMsg_GetHomePageConfig).
 */
public class HomePageConfig {
    private String strCommanderGuid;
    private String strServerGuid;
    private String strSplicerGuid;
    /**
     * None of the lists is initialised here, so each may be null until set and callers must check
     * before iterating.
     */
    private List<String> listCamera;
    private List<String> listEnv;
    private List<String> listPower;
    private List<String> listSendCard;

    public HomePageConfig() {
    }

    public String getStrCommanderGuid() {
        return strCommanderGuid;
    }

    public void setStrCommanderGuid(String strCommanderGuid) {
        this.strCommanderGuid = strCommanderGuid;
    }

    public String getStrServerGuid() {
        return strServerGuid;
    }

    public void setStrServerGuid(String strServerGuid) {
        this.strServerGuid = strServerGuid;
    }

    public String getStrSplicerGuid() {
        return strSplicerGuid;
    }

    public void setStrSplicerGuid(String strSplicerGuid) {
        this.strSplicerGuid = strSplicerGuid;
    }

    public List<String> getListCamera() {
        return listCamera;
    }

    public void setListCamera(List<String> listCamera) {
        this.listCamera = listCamera;
    }

    public List<String> getListEnv() {
        return listEnv;
    }

    public List<String> getListPower() {
        return listPower;
    }

    public List<String> getListSendCard() {
        return listSendCard;
    }
}
