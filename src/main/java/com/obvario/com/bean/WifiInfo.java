/*
 * The three Strings are set and read separately; nothing here splits the "ssid;safetype;enctype"
 * text, so each field stays null until its setter runs.
 */
package com.obvario.com.bean;

/**
 * One network from a device Wi-Fi scan: "ssid;safetype;enctype".
 */
public class WifiInfo {
    private String SSID, SafeType, EncryType;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getSafeType() {
        return SafeType;
    }

    public void setSafeType(String safeType) {
        SafeType = safeType;
    }

    public String getEncryType() {
        return EncryType;
    }

    public void setEncryType(String encryType) {
        EncryType = encryType;
    }
}
