/*
 * Holds the settings and state of one device in memory: its ID, credentials, name, media types,
 * network type, and online, status and SD flags. Instances are filled either field by field, as
 * Account.GetDevList does with ID, password and name, or through the constructors. Because the
 * class is Serializable, instances can be written out and restored as a whole.
 */
package com.obvario.com.bean;

import java.io.Serializable;

/**
 * customize device Information temporary storage bean class
 *
 */
public class DevInfo implements Serializable {

    private int index;
    private String devid;
    private int hkid;
    private int channel;
    private String audioType;
    private String Name;
    private String remark;
    private String videotype;
    private boolean isOnline;
    private String userName;
    private String password;
    private int netType;
    private String callId;
    private int status;
    private boolean isMove;
    private boolean isHaveSd;
    private String wanPassword;
    /**
     * Defaults to 2; only the seven-argument constructor or setCallNettype changes it, so the
     * six-argument constructor leaves it at 2.
     */
    private int callNettype = 2;

    /**
     * Leaves every field at its Java default (0, false or null) except callNettype, which is 2.
     */
    public DevInfo() { }

    /**
     * Sets only the device ID and remark; every other field keeps its default.
     */
    public DevInfo(String devid,String remark) {
        this.devid = devid;
        this.remark = remark;
    }

    /**
     * Fills ID, hkid, media types, network type and status. Name, credentials and flags stay
     * unset, and callNettype stays at 2.
     */
    public DevInfo(String devid, int hkid, String videotype, String audioType, int netType, int status) {
        this.devid = devid;
        this.hkid = hkid;
        this.videotype = videotype;
        this.audioType = audioType;
        this.status=status;
        this.netType=netType;
    }

    /**
     * Same as the six-argument form, but also sets callNettype, replacing the default 2.
     */
    public DevInfo(String devid, int hkid, String videotype, String audioType, int netType, int status, int callNettype) {
        this.devid = devid;
        this.hkid = hkid;
        this.videotype = videotype;
        this.audioType = audioType;
        this.status=status;
        this.netType=netType;
        this.callNettype=callNettype;
    }

    public int getCallNettype() {
        return callNettype;
    }

    public void setCallNettype(int callNettype) {
        this.callNettype = callNettype;
    }

    public String getWanPassword() {
        return wanPassword;
    }

    public void setWanPassword(String wanPassword) {
        this.wanPassword = wanPassword;
    }

    public boolean isHaveSd() {
        return isHaveSd;
    }

    public void setHaveSd(boolean haveSd) {
        isHaveSd = haveSd;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean move) {
        isMove = move;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHkid() {
        return hkid;
    }

    public void setHkid(int hkid) {
        this.hkid = hkid;
    }

    /**
     * Reads the devid field; Account stores this value in its Did column and restores it through
     * setDevId.
     */
    public String getDevId() {
        return devid;
    }

    public void setDevId(String DevId) {
        this.devid = DevId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    /**
     * Returns the capitalised Name field, which Account stores in and reads from its Name column.
     */
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getVideotype() {
        return videotype;
    }

    public void setVideotype(String videotype) {
        this.videotype = videotype;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
