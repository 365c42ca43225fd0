/*
 * Describes one file in a listing. Name, path, size, length and time are held as strings,
 * alongside an integer attribute and download and lock flags.
 */
package com.obvario.com.bean;

import java.io.Serializable;

/**
 * File Information
 */
public class FileInfo implements Serializable {
    private String fileName, fileSize, fileLangth, filePath, time;

    private boolean isDownload,isLock;

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    /**
     * Set only through setAttr or the five-argument constructor; its values are not interpreted
     * here.
     */
    private int attr;

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public FileInfo() {

    }

    /**
     * Arguments come in the order name, path, size, time, attr. fileLangth stays null and both
     * flags stay false until their setters run.
     */
    public FileInfo(String fileName, String filePath, String fileSize, String time,int attr) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.time = time;
        this.attr = attr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileLangth() {
        return fileLangth;
    }

    public void setFileLangth(String fileLangth) {
        this.fileLangth = fileLangth;
    }

    @Override
    public String toString() {
        // Prints only name and size under the label SdFileInfo, so path, time and flags do not
        // appear in its output.
        return "SdFileInfo [fileName=" + fileName + ", fileSize=" + fileSize
                + "]";
    }

}
