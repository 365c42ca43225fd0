package com.hk.cam.Util;

/**
 * Process-wide state shared between screens and receivers.
 */
public class Global {
    /**
     * Set once MainActivity has logged in to the P2P server.
     */
    public static boolean isLogin = false;
    /**
     * Time in ms of the last alarm notification; MyReceiver drops alarms within 2000 ms of it.
     */
    public static long pushTime = 0;
    /**
     * Set while MainVideo_n has a stream open, so only one is opened until it is cleared.
     */
    public static boolean isChangeSrccen = false;
}
