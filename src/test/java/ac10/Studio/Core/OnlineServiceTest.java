/*
 * Exercises the OnlineService singleton through its callback entry points, with a recording
 * Listener installed as its receiver of results. Each test feeds input as the native library
 * would: connectivity broadcasts, encoded H.264 frames or audio packets. It then checks what
 * reached the Listener, or what the shadow logged in ShadowOnlineService.sent. setUp runs first to
 * sync Robolectric's clock and install the Listener, and a test installs it again after anything
 * that may replace it.
 */
package ac10.Studio.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.obvario.com.main.Drive;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    /** A listener as the screens are: a Context that keeps what it is told. */
    static class Listener extends ContextWrapper implements IVideoDataCallCack {
        /**
         * Codes handed to CallbackFunForCmdRecData, in order of arrival.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        /**
         * Written by the decoding side and polled by the test thread, hence volatile; y0 is the
         * first luma byte of the latest frame.
         */
        volatile int frames, width, height, y0;

        Listener(Context base) {
            super(base);
        }

        public void OnCallbackFunForDataServer(String CallId, byte[] Buf, int w, int h, int Size, int mTime) {
            width = w;
            height = h;
            y0 = Buf[0] & 0xFF;
            frames++;
        }

        public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int w, int h, int e, int t, int s) {
        }

        public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
                                            String audioType) {
        }

        public void OnCallbackFunForComData(int Type, int Result, int size, String attach) {
        }

        public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
        }

        public void OnCallbackFunForRegionMonServer(int iFlag) {
        }

        public void CallbackFunForCmdRecData(int value) {
            codes.add(value);
        }
    }

    private Context app;
    private Listener listener;
    private OnlineService ons;

    @Before
    public void setUp() {
        // Aligns Robolectric's SystemClock with wall time, which the tests below then advance to
        // step past time-based dropping of events.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        listener = new Listener(app);
        ons = OnlineService.getInstance();
        // The singleton persists across tests, so the listener is installed afresh for each one.
        ons.setCallBackData(listener);
    }

    @Test
    public void connectivityChangeReachesListenerAs119Then110() {
        // As at a fresh start: the main menu registers the receiver as it adds its handler.
        NetReceiver.ehList.clear();
        Drive.main(false, "P2P-CAM");
        // Opening the main menu may install its own callback, so setting the listener again makes
        // it the receiver of the codes.
        ons.setCallBackData(listener);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Events closer than 1 s to the last one are dropped.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        // A null active network is reported as 110; the connected Wi-Fi network set above was
        // reported as 119.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(119, 110), listener.codes);
    }

    @Test
    public void h264FramesFromTheDeviceReachListenerDecoded() throws Exception {
        // The returned call id ties each frame passed below to this LAN video session.
        String callId = ons.callLanVideo("CAM01", 1, "H264", 0, 0);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        for (int i = 0; i < 3; i++) {
            Picture pic = Picture.create(320, 180, ColorSpace.YUV420J);
            // JCodec keeps samples as value - 128: luma 20, 40, 60.
            Arrays.fill(pic.getPlaneData(0), (byte) (20 * (i + 1) - 128));
            ByteBuffer data = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic))).getData();
            byte[] frame = new byte[data.remaining()];
            data.get(frame);
            // The first frame passes 2 in the sixth argument and the rest pass 0; all three share
            // callId and give their whole length as size.
            ons.CallbackFunForDataServer(callId, frame, frame.length, 0, 0, i == 0 ? 2 : 0, 0, 0);
        }
        // Decoding does not finish on the test thread, so this polls for up to 200 × 50 ms = 10 s
        // until all three frames arrive.
        for (int i = 0; i < 200 && listener.frames < 3; i++)
            Thread.sleep(50);
        assertEquals(0, ons.closeLanVideo(callId));
        assertEquals(3, listener.frames);
        assertEquals(320, listener.width);
        assertEquals(180, listener.height);
        // The last frame was filled with luma 60, and a tolerance of 2 allows for the lossy encode
        // and decode.
        assertEquals(60, listener.y0, 2);
    }

    @Test
    public void wanVideoCalledAgainIsDecodedAndRecordedAtItsFrameSize() throws Exception {
        // Opening, closing and reopening checks that a second call on the same device still gets
        // its frames decoded.
        String callId = ons.callWanVideo("CAM01", "H264", 0, 0);
        ons.closeWanVideo("CAM01", callId);
        callId = ons.callWanVideo("CAM01", "H264", 0, 0);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture pic = Picture.create(320, 180, ColorSpace.YUV420J);
        ByteBuffer data = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic))).getData();
        byte[] frame = new byte[data.remaining()];
        data.get(frame);
        ons.CallbackFunForDataServer(callId, frame, frame.length, 0, 0, 2, 0, 0);
        for (int i = 0; i < 200 && listener.frames < 1; i++)
            Thread.sleep(50);
        assertEquals(1, listener.frames);

        // The recording setup takes its frame size from the decoded stream: 320×180 appears in the
        // logged command, although no size is passed here.
        ons.initAviInfo(0, 25, 0, app.getCacheDir().getPath(), "rec.avi");
        assertTrue(ShadowOnlineService.sent.contains("InitAviInfo 320 180 rec.avi"));
        ons.closeWanVideo("CAM01", callId);
    }

    @Test
    public void g726AudioIsNotPlayedAsG711() {
        final List<byte[]> played = new ArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.add(pcm));
        // The listen call is told the codec is G726.
        ons.callWanAudioListen("CAM01", (AudioManager) app.getSystemService(Context.AUDIO_SERVICE), "G726");
        ons.setMute(false);
        // 40 ms of G726 at 16 kbit/s a packet
        for (int i = 0; i < 3; i++)
            ons.CallbackFunForAudioData(new byte[80], 80, 0);
        ons.setMute(true);
        // At 16 kbit/s, 40 ms is 640 bits, so each packet is 80 bytes; none of the three may reach
        // the AudioTrack as PCM.
        assertEquals(0, played.size());
    }
}
