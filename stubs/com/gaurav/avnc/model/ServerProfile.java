// Stand-in for the VNC client's server profile (com.gaurav.avnc, not served): the values the app sets.
package com.gaurav.avnc.model;

import java.io.Serializable;

public class ServerProfile implements Serializable {
    private String host;
    private String password;
    private int securityType;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }
}
