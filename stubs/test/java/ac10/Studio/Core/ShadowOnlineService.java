// Stand-in for the camera's native SDK (libchinalink, libsystem, libcaptetown_ac10 loaded by
// OnlineService), a device vendor's library that is not rebuilt. OnlineService is instrumented by
// Robolectric (robolectric.properties), so its natives answer 0/null/false; this shadow gives a value
// to the natives whose callers need one. It never calls back: the device's answers are
// OnlineService's Callback* methods, which a test or a run calls as the device would.
package ac10.Studio.Core;

import com.microembed.sccodec.AudioDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(OnlineService.class)
public class ShadowOnlineService {
    /**
     * What the SDK learnt of the LAN device from its search; a test or a run sets them. The
     * device's address points at this machine.
     */
    public static String ip = "127.0.0.1", mac = "", ver = "", size = "0", leftsize = "0";

    /**
     * What the app sent to the device, one entry a command: the native's name, then its
     * arguments, space-separated (e.g. "sccLanSendData 3 cmd=1117;").
     */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static int send(Object... call) {
        StringBuilder b = new StringBuilder();
        for (Object o : call)
            b.append(b.length() == 0 ? "" : " ").append(o);
        sent.add(b.toString());
        return 0;
    }

    @Implementation
    protected int sccLanSendData(int hkid, String Data, int Port) {
        return send("sccLanSendData", hkid, Data);
    }

    @Implementation
    protected int sccWanSendData(String DevId, String Data, int Port) {
        return send("sccWanSendData", DevId, Data);
    }

    @Implementation
    protected int SetLanWifi(int iFlag, int iWifiWpsFlag, int ulParam, String cInfo) {
        return send("SetLanWifi", iFlag, iWifiWpsFlag, cInfo);
    }

    @Implementation
    protected int SetLanSysInfo(int hkid, int nType, String cUserPwd, int Port) {
        return send("SetLanSysInfo", hkid, nType, cUserPwd);
    }

    @Implementation
    protected int DoLanGetWifiSid(int hkid, String cUserPwd, int Param) {
        return send("DoLanGetWifiSid", hkid, cUserPwd);
    }

    @Implementation
    protected int DoSetAccessPswdEX(String DevId, String newPswd, String op, int iNVRflag, int AttachValue) {
        return send("DoSetAccessPswdEX", DevId, newPswd, op);
    }

    @Implementation
    protected int DoLanReadSdData(int hkid, int PageVal, int PageCount, int AttachValue) {
        return send("DoLanReadSdData", hkid, PageVal, PageCount);
    }

    @Implementation
    protected int DoLocalMonFormatSD(int hkid, int AttachValue) {
        return send("DoLocalMonFormatSD", hkid);
    }

    @Implementation
    protected int DoLocalMonDeletePhoto(int hkid, int AttachValue, String cFileName) {
        return send("DoLocalMonDeletePhoto", hkid, AttachValue, cFileName);
    }

    @Implementation
    protected int DoSetMrsServerTime(int hkid, int AttachValue, String dwTime) {
        return send("DoSetMrsServerTime", hkid, dwTime);
    }

    @Implementation
    protected int InitAviInfo(int vFormat, int vFrameRate, int vColor, int vStrip, int audioType, String RecPath, String vFileName) {
        return send("InitAviInfo", vColor, vStrip, vFileName);
    }

    @Implementation
    protected int sccGetDevStatus(String DevId) {
        return send("sccGetDevStatus", DevId);
    }

    private static final Set<String> calls = Collections.synchronizedSet(new HashSet<String>());
    private static final AtomicInteger nextCall = new AtomicInteger();

    private static String openCall() {
        String id = String.valueOf(nextCall.incrementAndGet());
        calls.add(id);
        return id;
    }

    @Implementation
    protected String DoLanInvite(int hkid, String cUserPwd, int Channel, int StreamType) {
        send("DoLanInvite", hkid, cUserPwd);
        return openCall();
    }

    @Implementation
    protected String DoInvite(String Devid, String DevType, int Channel, int StreamType) {
        return openCall();
    }

    @Implementation
    protected String sccWANDevidCalling(int StreamType, String DevId, String AccCode, String UserPwd, int Annex) {
        return openCall();
    }

    /**
     * 0 when CallId is an open call, -1 otherwise.
     */
    @Implementation
    protected int DoLanClose(String CallId) {
        send("DoLanClose", CallId);
        return calls.remove(CallId) ? 0 : -1;
    }

    @Implementation
    protected int DoMonCloseDialog(String Devid, String CallId) {
        return calls.remove(CallId) ? 0 : -1;
    }

    /**
     * 1 when the two passwords match.
     */
    @Implementation
    protected int sccCheckAccessPwd(String cUserPwd, String cAccessPwd) {
        return cUserPwd != null && cUserPwd.equals(cAccessPwd) ? 1 : 0;
    }

    /**
     * 201 address, mac and version (nothing while no address is known); 202 card size and free
     * space (MB); 204 Wi-Fi mac.
     */
    @Implementation
    protected String GetLanSysInfo(int nType, String DevId) {
        switch (nType) {
            case 201:
                return ip.isEmpty() ? "" : "ip=" + ip + ";mac=" + mac + ";ver=" + ver;
            case 202:
                return "size=" + size + ";leftsize=" + leftsize;
            case 204:
                return "mac=" + mac;
            default:
                return "";
        }
    }

    /**
     * G.711 (A-law when isalaw is not 0, else u-law) to 16-bit little-endian PCM. Returns the
     * bytes written.
     */
    @Implementation
    public int G711XDecode(byte[] alaw, int size, byte[] outbuffer, int isalaw) {
        AudioDecoder decoder = new AudioDecoder();
        decoder.init(isalaw != 0 ? 1 : 2, 64000, 8000, 1, 16);
        short[] pcm = new short[Math.min(size, outbuffer.length / 2)];
        int len = decoder.decode(alaw, size, pcm, pcm.length * 2);
        for (int i = 0; i < len / 2; i++) {
            outbuffer[2 * i] = (byte) pcm[i];
            outbuffer[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return len;
    }
}
