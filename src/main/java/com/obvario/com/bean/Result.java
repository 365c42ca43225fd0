/*
 * Camera state is carried as a plain bean: each setter stores its value as given and each getter
 * returns it unchanged, with no checks or conversions. All fields are ints, a boolean or Strings,
 * so default Java serialization covers the whole object. Fields start at 0, false or null, which
 * cannot be told apart from a value the camera reported as 0.
 */
package com.obvario.com.bean;

import java.io.Serializable;

/**
 * Device settings and state read from the camera and passed between screens under "result".
 * The P2P and the dash-cam screens keep their own encodings in the same fields.
 */
public class Result implements Serializable {
    /**
     * Switch-like ints such as this one are stored as whatever number the caller passes; no
     * mapping to on or off happens in this class.
     */
    private int isRecord;
    private int isShowOsd;
    private int resolution;
    private int detectTime;
    /**
     * The frame-rate value is kept as given; nothing here bounds it to a range.
     */
    private int fps;
    private int isHaveSd;
    private int mode;
    private int isShowSsid;
    private int cycleRecord;
    private int isMic;
    private int motionLevel;
    private int ver;
    private int power;
    private int isSignal;
    private int isDetect;
    private int motionTime;
    /**
     * Holds false until setFull is called, so a state never read and a card that is not full look
     * the same.
     */
    private boolean full;
    /**
     * Both are kept as text in whatever form the caller gives; nothing here parses them or adds a
     * unit, and each is null until its setter runs.
     */
    private String freeMemory, totalMemory;

    public int getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(int isRecord) {
        this.isRecord = isRecord;
    }

    public int getIsShowOsd() {
        return isShowOsd;
    }

    public void setIsShowOsd(int isShowOsd) {
        this.isShowOsd = isShowOsd;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(int detectTime) {
        this.detectTime = detectTime;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getIsHaveSd() {
        return isHaveSd;
    }

    public void setIsHaveSd(int isHaveSd) {
        this.isHaveSd = isHaveSd;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIsShowSsid() {
        return isShowSsid;
    }

    public void setIsShowSsid(int isShowSsid) {
        this.isShowSsid = isShowSsid;
    }

    public int getCycleRecord() {
        return cycleRecord;
    }

    public void setCycleRecord(int cycleRecord) {
        this.cycleRecord = cycleRecord;
    }

    public int getIsMic() {
        return isMic;
    }

    public void setIsMic(int isMic) {
        this.isMic = isMic;
    }

    public int getMotionLevel() {
        return motionLevel;
    }

    public void setMotionLevel(int motionLevel) {
        this.motionLevel = motionLevel;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getIsSignal() {
        return isSignal;
    }

    public void setIsSignal(int isSignal) {
        this.isSignal = isSignal;
    }

    public void setIsDetect(int isDetect) {
        this.isDetect = isDetect;
    }

    public int getMotionTime() {
        return motionTime;
    }

    public void setMotionTime(int motionTime) {
        this.motionTime = motionTime;
    }

    /**
     * Set while the SD card is full.
     */
    public void setFull(boolean full) {
        this.full = full;
    }

    /**
     * Returns null when setFreeMemory has not been called yet.
     */
    public String getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }
}
