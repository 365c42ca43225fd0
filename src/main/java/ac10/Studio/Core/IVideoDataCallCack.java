package ac10.Studio.Core;

/**
 * Listener of OnlineService. The native library's answers reach it through OnlineService's
 * Callback* methods; only the latest listener given to setCallBackData is called.
 */
public interface IVideoDataCallCack {

    /**
     * A decoded YUV420 frame, called from the decode thread. Size is the whole buffer length.
     */
    void OnCallbackFunForDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int Size,
                                    int mTime);

    /**
     * Raw stream data, used when decoding is off.
     */
    void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
                                            int mEncode, int mTime, int Size);

    /**
     * LAN answers: a found device, or devid "301" (Wi-Fi list), "302" (command reply), "304" (SD file).
     */
    void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType);

    /**
     * Server answers: 0 login, 101 register, 105 video call, 115 password set, 119 device state.
     */
    void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

    void OnCallbackFunForGetItem(byte[] byteArray, int result);

    void OnCallbackFunForRegionMonServer(int iFlag);

    /**
     * Device and network events: SD state 0/1/2, 110 network lost, 119 Wi-Fi back, dash-cam codes.
     */
    void CallbackFunForCmdRecData(int value);
}
