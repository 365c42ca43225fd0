/*
 * Wraps native camera libraries behind one shared instance: its methods forward LAN and WAN device
 * commands to JNI, and native callbacks go to the single listener set by setCallBackData, which
 * must run first because callbacks use it with no null check and cast it to Context. Video packets
 * are dropped until one arrives with IFrame 2, then queued in VideoQueue for a sendDataThread that
 * decodes H.264 into yuvbuf and hands frames to the listener. Talk-back runs a microphone encoder
 * thread chosen by AudioDecodeType, and StartPlayAudio plays incoming audio through an AudioTrack.
 * Call methods reset the frame gate; close methods join the decode thread first.
 */
package ac10.Studio.Core;

import Studio.Braretro.XLinkService.CDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cam.ac.com.R;

import com.obvario.com.data.Thumbnail;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseXml;
import com.decoder.util.H264Decoder;
import com.hk.cam.Util.FileUtil;
import com.hk.cam.Util.SharedPreferencesMaganger;
import com.microembed.sccodec.AudioDecoder;
import com.microembed.sccodec.AudioEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineService implements NetReceiver.NetEventHandle {
    /**
     * The single instance, created by getInstance on its first call and returned by every later
     * call.
     */
    private static OnlineService ons;
    public static String loglog = "VIDEO";
    private static CDK new_decoders = new CDK();
    private Context context;
    public String HK_VIDEO_MPEG4 = "MPEG4";
    public String HK_VIDEO_H264 = "H264";
    public String HK_VIDEO_MJPEG = "MJPEG";
    public String HK_VIDEO_DVR = "hkdvr";
    private String tag = "OnlioeSerivce";
    /**
     * Set by InitPlayer and cleared by the call and some close methods; while it is false, the
     * next packet that passes the frame gate builds a new decoder and starts a new decode thread.
     */
    private boolean VideoInited = false;
    /**
     * Wraps yuvbuf so capture and thumbnail code can read the last decoded frame through
     * buff.array(); it stays null until InitPlayer runs, and capture then fails with -1.
     */
    private ByteBuffer buff;
    private byte[] mPixel;
    private byte[] DataBuf = null;
    /**
     * Hands encoded video packets from the native callback thread to sendDataThread; setQuene sets
     * its size limit, and the call and close methods clear it so no packets from an earlier
     * session are decoded.
     */
    private QueueOfVideoByte VideoQueue = new QueueOfVideoByte();
    private int decoderType;
    private String mCallId, mAudioCallId;
    /**
     * Ids of discovered LAN devices outside the fixed code set in CallbackFunForLanDate, so each
     * id reaches the listener once per search; refreshLan and refreshLanEX replace the list to
     * report every device again.
     */
    private List devList = new ArrayList();
    /**
     * Loop condition of sendDataThread; volatile so that a write from the thread calling a close
     * method is seen by the decode loop without further locking.
     */
    private volatile boolean isVideoStop = false;
    /**
     * Loop guard of the thumbnail thread, checked before each 5-second wait; the LAN and WAN video
     * close methods clear it so the loop returns at its next check.
     */
    private boolean isCaptureThumbnail = true;
    private Bitmap VideoBit;
    private String devid;
    /**
     * Receives every forwarded native callback; null until setCallBackData, and the forwarding
     * methods call it directly, so a callback arriving before registration throws
     * NullPointerException.
     */
    private IVideoDataCallCack videoDataOfCallBack;
    /**
     * Routes CallbackFunForCmdRecData: while true every result code goes to the listener, while
     * false most codes start a CmdTask instead.
     */
    private boolean isVideoFlag = true;
    /**
     * While true, gated SD packets are written straight to the AVI recorder and RecordDataThread
     * keeps polling recordDataQueue; stopRecordClose clears it.
     */
    private boolean isStartVideo = false;
    private boolean isStartAudio = false;
    private AudioTrack audioTrack;
    private int AudioVolume;
    /**
     * Gates CallbackFunForAudioData; setMute stores its inverse, and the LAN and WAN video close
     * methods clear it so audio stops with the video.
     */
    private boolean isPlayAudio = false;
    private QueueOfVideoByte recordDataQueue = new QueueOfVideoByte();
    private boolean isRtspRecord = false;
    private boolean isStopVideo = false;
    /**
     * When true, netState also opens or closes the device connection on network changes, not just
     * reports them.
     */
    private boolean isRtsp = false;
    private boolean isOnline = true;
    private Thread CaptureThumbnailThread;
    private Thread VideoDecodeThread;
    // 录制视频
    private int mFream;
    private int mTime;
    private int mEncode;
    /**
     * Size of the last frame decoded with a positive width and height; zero until then, and used
     * to size RGB buffers for capture and thumbnails and as the frame size given to initAviInfo.
     */
    private int mFrameWidth, mFrameHeight;
    /**
     * Last result of VideoQueue.adjust(); while it is true, adjust is retried only on packets with
     * IFrame 2, so a lost queue recovers at a key frame.
     */
    private boolean IsLostForVideoQueue;
    /**
     * Frame gate: while 0, SD and WAN video packets are dropped; a packet with IFrame 2 sets it to
     * 1 and lets that packet and all later ones through. Every call method and most close methods
     * reset it to 0.
     */
    private int mIfream;
    /**
     * Shutter-sound player, created on the first capture and only started on later captures.
     */
    private MediaPlayer camear;
    private int mPixelSize;
    private int decodeFailCount = 0;

    // 视频H264数据解码
    private H264Decoder h264Decoder;
    /**
     * Decoder output buffer, allocated once at a fixed size and kept by every later InitPlayer;
     * the decode thread passes its whole length to the listener with each frame.
     */
    public byte[] yuvbuf;

    // 音频Encoder数据
    private boolean isInitAudioEncoder = false;
    /**
     * Selects the codec branch in both StartSendAudio and StartPlayAudio; the audio call methods
     * set it, and it must be non-null before either runs because both compare it with equals.
     */
    private String AudioDecodeType;
    private AudioEncoder audioEncoder = new AudioEncoder();
    /**
     * Loop flag of the encoder thread; StartSendAudio sets it before starting the thread, and the
     * say-close methods clear it so the thread leaves its read loop and releases the microphone.
     */
    private boolean AudioIsEncode = false;
    private Thread AudioEncoderThread = null;

    // 音频Decoder数据
    private boolean isInitAudioDecoder = false;
    AudioDecoder audioDecoder = new AudioDecoder();
    /**
     * Shared between the init and decode steps of StartPlayAudio: the init step sizes it and
     * samplesBuffer, and the G726 decode step reads both.
     */
    int bufferSize;
    short[] samplesBuffer;
    /**
     * Non-null while a heartbeat runs; StartPlayAudio also reads it to choose a 16000 Hz track for
     * non-G726 audio.
     */
    public Timer heartBeatTimer;
    public TimerTask heartBeatTimerTask;
    long time;
    /**
     * Time in milliseconds of the last network event netState acted on, used to drop events that
     * follow within one second.
     */
    long lastNetEventTime = 0;
    File file;
    FileOutputStream fop = null;

    /**
     * Registers this instance with NetReceiver.ehList so netState receives network changes;
     * removeNetState undoes it.
     */
    public void setNetState() {
        NetReceiver.ehList.add(this);
    }

    public void removeNetState() {
        NetReceiver.ehList.remove(this);
    }

    static {
        // Loads the three native libraries when the class is initialised; every native method
        // below is resolved against them, and a missing library makes class initialisation fail.
        System.loadLibrary("chinalink");
        System.loadLibrary("system");
        System.loadLibrary("captetown_ac10");
    }

    /**
     * The listener doubles as the Android Context for toasts, preferences and thumbnails, so it
     * must be a Context or the cast throws ClassCastException; a null listener is logged and the
     * previous one is kept.
     */
    public void setCallBackData(IVideoDataCallCack listener) {
        if (listener != null) {
            videoDataOfCallBack = listener;
            context = (Context) listener;
        } else
            Log.e("IVideoDataCallCack", "is null");
    }

    public static OnlineService getInstance() {
        if (ons == null)
            ons = new OnlineService();
        return ons;
    }

    /**
     * Static, so the choice between decoding packets and passing them on raw applies to the whole
     * process.
     */
    private static boolean isDecode_ = true;

    public void setDecode(boolean isDecode) {
        // The log shows the value before this call changes it.
        Log.e("setDecode", "isDecode_=" + isDecode_);
        isDecode_ = isDecode;
    }

    // 初始化接口
    public int initConnect() {
        return sccDoInitCmd();
    }

    public int openConnect() {
        isOnline = true;
        // Marks the service online before the native connect to a fixed local address and port;
        // the native result is returned as is, so isOnline stays true even if the connect fails.
        return sccConnectDev("192.168.1.254", 3333);
    }

    /**
     * Also used by CallbackFunForCmdRecData and netState to drop the device connection.
     */
    public int closeConnect() {
        isOnline = false;
        return sccCloseConnectDev();
    }

    public void setIsStopVideo(boolean flag) {
        isVideoFlag = flag;
    }

    /**
     * Turns the XML reply into one integer, -1 if parsing fails. Codes 3, 6 and -10 first close
     * the device connection. With isVideoFlag set every code goes to the listener; otherwise only
     * -18, -24, -11, -25 and -35 do, and any other code starts a CmdTask 2001.
     */
    public void CallbackFunForCmdRecData(String buff, int arg1, int arg2) {
        int result = parseXml(buff);
        System.out.println("CallbackFunForCmdRecData=" + result);
        if (result == 3)
            closeConnect();
        if (result == 6) {
            closeConnect();
        }
        if (result == -10) {
            closeConnect();
        }
        // For example, with isVideoFlag false a result of 1 runs CmdTask, which requests
        // RecordStart in the background and parses that reply; a result of 7 also starts a
        // CmdTask, but it does nothing because only 1 and 2 are handled.
        if (isVideoFlag) {
            videoDataOfCallBack.CallbackFunForCmdRecData(result);
        } else if (result == -18 || result == -24 || result == -11 || result == -25 || result == -35) {
            videoDataOfCallBack.CallbackFunForCmdRecData(result);
        } else {
            new CmdTask(2001).execute(result);
        }
    }

    public void CallbackFunForRegionMonServer(int iFlag) {
        videoDataOfCallBack.OnCallbackFunForRegionMonServer(iFlag);
    }

    /**
     * Type 102 shows a toast and is still forwarded below. Type 107 is never forwarded as common
     * data: a 6-byte attachment starts push through MyReceiver, and any other size goes to the
     * listener as LAN data under device id 302 with every ";(null)" removed.
     */
    public void CallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

        if (Type == 102) {
            xToast.makeText(context, R.string.DeviceManager_add_exist).show();
        }
        if (Type == 115) {
            System.out.println("115...................");
        }
        Log.e("CallbackFunForComData", Type + "..." + Result + "..." + AttachValueBufSize);
        if (Type == 107) {
            if (AttachValueBufSize == 6) {
                MyReceiver.getInstance().startPush(context, AttachValueBuf);
            } else {
                videoDataOfCallBack.OnCallbackFunForLanDate("302", AttachValueBuf.replace(";(null)", ""), Result,
                        AttachValueBufSize, 0, AttachValueBuf.replace(";(null)", ""));
            }

        } else {
            videoDataOfCallBack.OnCallbackFunForComData(Type, Result, AttachValueBufSize, AttachValueBuf);
        }
    }

    /**
     * Ids in the fixed code set always go to the listener. For id 302 on channel 1120, hkid 0 and
     * 1 are also sent as a command result, and hkid 2 makes the listener get the LAN callback
     * twice: once from the switch and once after it. Any other id is passed on only the first time
     * it appears after a refresh.
     */
    public void CallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String auioType) {

        if (devid.equals("301") || devid.equals("210") || devid.equals("302") || devid.equals("304")
                || devid.equals("305") || devid.equals("307") || devid.equals("308"))
        {
            if (devid.equals("302") && channal == 1120) {
                switch (hkid) {
                    case 0:
                        videoDataOfCallBack.CallbackFunForCmdRecData(hkid);
                        break;
                    case 1:
                        videoDataOfCallBack.CallbackFunForCmdRecData(hkid);
                        break;
                    case 2:
                        videoDataOfCallBack.OnCallbackFunForLanDate(devid, devType, hkid, channal, stats, auioType);
                        break;

                }
            }
            videoDataOfCallBack.OnCallbackFunForLanDate(devid, devType, hkid, channal, stats, auioType);
        } else {
            // Linear scan of devList; for example, a second report of the same camera id finds it,
            // sets Exist, and is dropped.
            boolean Exist = false;
            for (int i = 0; i < devList.size(); i++) {
                String temp = (String) devList.get(i);
                if (temp.equals(devid)) {
                    Exist = true;
                    break;
                }
            }

            if (!Exist) {
                devList.add(devid);
                videoDataOfCallBack.OnCallbackFunForLanDate(devid, devType, hkid, channal, stats, auioType);
            }
        }
    }

    public void CallbackFunForGetItem(byte[] byteArray, int result) {
        videoDataOfCallBack.OnCallbackFunForGetItem(byteArray, result);
    }

    /**
     * Stores the address the native rate check reports as the app's host in shared preferences,
     * through the registered listener as Context.
     */
    public void CallbackFunForIPRateData(String Ip, int arg1, int arg2) {
        SharedPreferencesMaganger.setHost(context, Ip);
    }

    /**
     * Gated like the WAN path: nothing is processed until a packet with IFrame 2 arrives. The
     * buffer goes only to the AVI recorder while isStartVideo is set; unlike the WAN path, it is
     * not added to VideoQueue here.
     */
    public void CallbackFunForSdData(byte[] Buf, int Size, int Encode, int Resolution, int IFrame, int TurnType) {

        if (IFrame == 2) {
            mIfream = 1;
        }
        if (mIfream == 1) {
            if (isStartVideo)
                sccAviRecordVideo(Buf, Size);
            // After adjust reports true, later packets without IFrame 2 skip adjust until a key
            // frame calls it again; while it reports false, every packet calls it.
            if (IsLostForVideoQueue) {
                if (IFrame == 2)
                    IsLostForVideoQueue = VideoQueue.adjust();
            } else {
                IsLostForVideoQueue = VideoQueue.adjust();
            }

            // InitPlayer reads none of its arguments; it only builds the decoder and starts the
            // decode thread once per session.
            if (!VideoInited)
                InitPlayer(null, Encode, Resolution, TurnType, 0);

        }

    }

    /**
     * 广域网视频数据回调接口
     *
     */
    public void CallbackFunForDataServer(String CallId, byte[] Buf, int Size, int Encode, int Resolution, int IFrame,
                                         int TurnType, int Time) {

        // A packet with IFrame 2 opens the gate for itself and for every later packet, whatever
        // their IFrame value, until a call or close method resets mIfream.
        if (IFrame == 2) {
            mIfream = 1;
        }
        if (mIfream == 1) {
            // With decoding off, the raw buffer goes straight to the listener, tagged with the
            // call id, which decoded frames carry as well.
            mCallId = CallId;
            if (isDecode_) {
                VideoQueue.add(Buf);
                if (!VideoInited)
                    InitPlayer(CallId, Encode, Resolution, IFrame, Time);
            } else {
                videoDataOfCallBack.OnCallbackFunForUnDecodeDataServer(mCallId, Buf, 0, 0, 0, 0, Size);
            }
        }

    }

    /**
     * Opens FileUtil.root plus testFile for writing into fop, creating the directory first; errors
     * are printed and leave fop as it was.
     */
    private void writeFile() {
        try {
            FileUtil.CheckDir(FileUtil.root);
            file = new File(FileUtil.root + "testFile");
            fop = new FileOutputStream(file);

            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs an earlier successful writeFile; with fop still null, close throws
     * NullPointerException.
     */
    private void stopWriteFile() {
        try {
            fop.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setMute(boolean isMute) {
        isPlayAudio = !isMute;
    }

    /**
     * Splits incoming audio into 320-byte pieces for StartPlayAudio. An 80-byte packet is played
     * whole, a size that is a multiple of 320 is cut into Size/320 chunks played in order, and any
     * other size is played whole. For example, Size 960 gives three chunks from offsets 0, 320 and
     * 640, while Size 0 counts as a multiple and plays nothing.
     */
    public void CallbackFunForAudioData(byte[] AudioData, int Size, int ncid) {
        if (isPlayAudio) {
            if (Size == 80) {
                StartPlayAudio(AudioData);
            } else if (Size % 320 == 0) {
                int result = Size / 320;
                int data;
                for (int j = 0; j < result; j++) {
                    data = j * 320;
                    byte[] databuf = new byte[320];
                    System.arraycopy(AudioData, data, databuf, 0, 320);
                    StartPlayAudio(databuf);
                }
            } else {
                StartPlayAudio(AudioData);
            }
        }
    }

    /**
     * Builds a fresh decoder for each session but keeps yuvbuf once allocated; VideoInited is set
     * before the thread starts so that the next packet does not start a second thread.
     */
    private void InitPlayer(String CallId, int Encode, int Resolution, int IFrame, int Time) {

        h264Decoder = new H264Decoder(0);
        if (yuvbuf == null)
            yuvbuf = new byte[3110400];
        buff = ByteBuffer.wrap(yuvbuf);
        Log.i(tag, "initPlay/////");
        VideoInited = true;
        VideoDecodeThread = new sendDataThread();
        VideoDecodeThread.start();
    }

    /**
     * Waits for any earlier encoder thread to end before starting a new one, so only one thread
     * reads the microphone; the calling thread blocks while it waits.
     */
    private void StartSendAudio() {

        Log.v(tag, "InitializedToSayAudio...!" + AudioDecodeType);

        if (AudioEncoderThread != null && AudioEncoderThread.isAlive()) {
            try {
                AudioEncoderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Set before the thread starts so the read loop runs from the first check; the say-close
        // methods clear it to end the loop.
        AudioIsEncode = true;
        AudioEncoderThread = new Thread(new Runnable() {
            public void run() {

                // AudioDecodeType is read when the thread runs; an unset value throws
                // NullPointerException and ends only this thread.
                if (AudioDecodeType.equals("G726")) {

                    int status = 0;
                    int audio_samplerate = 8000;
                    int audio_channel = 1;
                    int audio_bits = 16;
                    AudioEncoder audioEncoder = new AudioEncoder();
                    int encoderType = 3;
                    int emp_audio_frame_size = 640;
                    // G726 setup: codec rate is twice the 8000 Hz sample rate, giving 16000, with
                    // one 16-bit channel and 640-byte frames; if init fails the thread returns
                    // before touching the microphone.
                    status = audioEncoder.init(encoderType, audio_samplerate * 2, audio_samplerate, audio_channel,
                            audio_bits, emp_audio_frame_size);
                    if (-1 == status) {
                        Log.v(tag, "init audio encoder fail.");
                        return;
                    }

                    // AudioRecord parameters
                    int audio_source_type = MediaRecorder.AudioSource.MIC;
                    int audio_source_sample_rate = audio_samplerate;
                    int audio_source_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    int audio_source_bits = AudioFormat.ENCODING_PCM_16BIT;

                    int bufferSize = AudioRecord.getMinBufferSize(audio_source_sample_rate, audio_source_channel,
                            audio_source_bits);
                    AudioRecord audioRecord = new AudioRecord(audio_source_type, audio_source_sample_rate,
                            audio_source_channel, audio_source_bits, bufferSize * 10);
                    audioRecord.startRecording();

                    // Each frame is 640 bytes of PCM, 320 shorts, encoded into 640/8 = 80 bytes of
                    // bitstream.
                    short[] samplesBuffer = new short[emp_audio_frame_size / 2];
                    byte[] bitstream = new byte[emp_audio_frame_size / 8];
                    ShortBuffer sbuf;
                    int sbufSize;
                    // Sizes the staging buffer from the recorder's minimum size B in bytes, though
                    // sbuf counts shorts. B = 640 gives 640; a smaller B rounds 640 up to a
                    // multiple of B, so B = 512 gives ((640 + 511) / 512) * 512 = 1024; a larger B
                    // gives 2B - 640, so B = 1024 gives 1408.
                    if (bufferSize == emp_audio_frame_size) {
                        sbufSize = emp_audio_frame_size;
                    } else if (bufferSize < emp_audio_frame_size) {
                        sbufSize = ((emp_audio_frame_size + bufferSize - 1) / bufferSize) * bufferSize;
                    } else {
                        sbufSize = bufferSize * 2 - emp_audio_frame_size;
                    }
                    sbuf = ShortBuffer.allocate(sbufSize);
                    int samplesBufferSize = emp_audio_frame_size;
                    int bitstreamLength = emp_audio_frame_size / 8;
                    try {
                        while (AudioIsEncode) {
                            // Reads up to one frame of shorts and appends it to sbuf; once at
                            // least 320 are buffered, one frame is taken out and compact moves the
                            // rest to the front. A negative error code from read makes put throw,
                            // which ends the loop through the catch and releases the recorder.
                            int readSizeInShort = audioRecord.read(samplesBuffer, 0, emp_audio_frame_size / 2);
                            sbuf.put(samplesBuffer, 0, readSizeInShort);
                            if (emp_audio_frame_size / 2 <= sbuf.position()) {
                                sbuf.flip();
                                sbuf.get(samplesBuffer, 0, emp_audio_frame_size / 2);
                                sbuf.compact();
                                // A failed encode drops only this frame; the loop goes on reading.
                                status = audioEncoder.encode(samplesBuffer, samplesBufferSize, bitstream,
                                        bitstreamLength);
                                if (-1 == status) {
                                    Log.v(tag, "audio encode fail.");
                                    continue;
                                }
                                // Sends each 80-byte G726 packet to the device through the native
                                // link with ncid 0.
                                AudioData(bitstream, bitstreamLength, 0, "G726");
                            }
                        }
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    } finally {
                        // Runs on every exit from the loop, so the microphone and native encoder
                        // are released even after an exception.
                        audioRecord.stop();
                        audioRecord.release();
                        audioEncoder.destroy();
                    }

                } else if (AudioDecodeType.equals("G711")) {

                    // G711 setup: encoder type 1 with 320-byte frames; the channel and bit counts
                    // below are then turned into AudioFormat constants for the recorder.
                    int status = 0;
                    int audio_samplerate = 8000;
                    int audio_channel = 1;
                    int audio_bits = 16;
                    AudioEncoder audioEncoder = new AudioEncoder();
                    int encoderType = 1;
                    int emp_audio_frame_size = 320;
                    status = audioEncoder.init(encoderType, 1,
                            audio_samplerate, audio_channel, audio_bits, emp_audio_frame_size);

                    if (-1 == status) {
                        Log.v(tag, "init audio encoder fail.");
                        return;
                    }

                    // AudioRecord parameters
                    if (audio_channel == 1) {
                        audio_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    } else if (audio_channel == 2) {
                        audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                    }

                    if (audio_bits == 8) {
                        audio_bits = AudioFormat.ENCODING_PCM_8BIT;
                    } else if (audio_bits == 16) {
                        audio_bits = AudioFormat.ENCODING_PCM_16BIT;
                    }

                    int bufferSize = AudioRecord.getMinBufferSize(audio_samplerate, audio_channel, audio_bits);
                    Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);

                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audio_samplerate,
                            audio_channel, audio_bits, bufferSize * 10);

                    audioRecord.startRecording();

                    // One G711 step covers 4 frames: 1280 bytes of PCM, 640 shorts, encoded into a
                    // 640-byte bitstream.
                    int samplesBufferSize = emp_audio_frame_size * 4;
                    short[] samplesBuffer = new short[samplesBufferSize / 2];
                    int bitstreamLength = samplesBufferSize / 2;
                    byte[] bitstream = new byte[bitstreamLength];
                    ShortBuffer sbuf;
                    int sbufSize;
                    // Same staging rule as the G726 branch, with 1280 as the frame size; for
                    // example B = 640 gives ((1280 + 639) / 640) * 640 = 1280.
                    if (bufferSize == samplesBufferSize) {
                        sbufSize = samplesBufferSize;
                    } else if (bufferSize < samplesBufferSize) {
                        sbufSize = ((samplesBufferSize + bufferSize - 1) / bufferSize) * bufferSize;
                    } else {
                        sbufSize = bufferSize * 2 - samplesBufferSize;
                    }
                    sbuf = ShortBuffer.allocate(sbufSize);

                    InputStream in = null;
                    try {
                        while (AudioIsEncode) {
                            int readSizeInShort = audioRecord.read(samplesBuffer, 0, samplesBufferSize / 2);
                            sbuf.put(samplesBuffer, 0, readSizeInShort);
                            if (samplesBufferSize / 2 <= sbuf.position()) {
                                sbuf.flip();
                                sbuf.get(samplesBuffer, 0, samplesBufferSize / 2);
                                sbuf.compact();
                                status = audioEncoder.encode(samplesBuffer, samplesBufferSize, bitstream, bitstreamLength);
                                if (-1 == status) {
                                    Log.v(tag, "audio encode fail.");
                                    continue;
                                }
                                AudioData(bitstream, bitstreamLength, 0, "G711");
                            }
                        }
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    } finally {
                        audioRecord.stop();
                        audioRecord.release();
                        audioEncoder.destroy();
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                } else if (AudioDecodeType.equals("PCM")) {

                    // PCM sends raw microphone bytes with no encoder: each read of up to the
                    // minimum buffer size is sent as it comes, and an empty or failed read waits
                    // 500 ms before trying again.
                    int audio_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    int audio_bits = AudioFormat.ENCODING_PCM_16BIT;
                    int bufferSize = AudioRecord.getMinBufferSize(8000, audio_channel, audio_bits);
                    Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);

                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, audio_channel,
                            audio_bits, bufferSize * 10);

                    audioRecord.startRecording();
                    try {

                        byte[] bitstream = new byte[bufferSize];
                        while (AudioIsEncode) {
                            int readSize = audioRecord.read(bitstream, 0, bufferSize);
                            if (readSize > 0) {
                                AudioData(bitstream, readSize, 0, "PCM");
                            } else {
                                Thread.sleep(500);
                            }

                        }
                        Log.v(tag, "AudioEncoderThread, finally...");

                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    } finally {
                        audioRecord.stop();
                        audioRecord.release();
                    }

                } else {
                    // With an unknown type the thread ends here, but the calling method still goes
                    // on to the native invite.
                    Log.v(tag, "init audio encode fail...audiotype is undefined");
                    return;
                }

            }
        });

        AudioEncoderThread.start();

    }

    // 初始化AUDIO
    private void StartPlayAudio(byte[] audioData) {

        // Non-G726 playback uses 8000 Hz, or 16000 Hz while a heartbeat timer exists; outByte
        // holds up to 2000 bytes of decoded G711 output per packet.
        int sampleRate = 8000;
        byte[] outByte = new byte[2000];
        if (heartBeatTimer != null) {
            sampleRate = 16000;

        }
        // The first packet after start-up only creates the AudioTrack and is not played. G726
        // data skips this G711 path: the G726 branch below runs its own init and decode.
        if (!isInitAudioDecoder && !AudioDecodeType.equals("G726")) {

            bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
            audioTrack.play();
            samplesBuffer = new short[bufferSize / 2];
            isInitAudioDecoder = true;
        } else if (!AudioDecodeType.equals("G726")) {
            // G711XDecode writes the decoded PCM into outByte and returns its length, which is
            // written to the track as is.
            int length = G711XDecode(audioData, audioData.length, outByte, 0);
            audioTrack.write(outByte, 0, length);
        }

        // G726 packets take this branch only: the first one sets up the decoder and a track at the
        // listening volume without being played, and each later one is decoded and written.
        if (AudioDecodeType.equals("G726")) {
            int sampsize = 16;
            int sampleRate_726 = 8000;
            int codecRate_726 = sampleRate_726 * 2;
            if (!isInitAudioDecoder) {
                audioDecoder.init(3, codecRate_726, sampleRate_726, 1, sampsize);
                bufferSize = 640;
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate_726,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2,
                        AudioTrack.MODE_STREAM);
                audioTrack.setStereoVolume(AudioVolume, AudioVolume);
                audioTrack.play();
                samplesBuffer = new short[bufferSize / 2];
                isInitAudioDecoder = true;
                Log.v(tag, "init audio decoder fail.");
            } else {
                // Decodes one packet into samplesBuffer; a failed decode drops the packet.
                int status = audioDecoder.decode(audioData, audioData.length, samplesBuffer, bufferSize);
                if (-1 == status) {
                    Log.v(tag, "726 audio decode fail.");
                    return;
                }

                // Resumes a track that something else paused before writing, so the write is
                // heard.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    audioTrack.play();
                }
                // Writes 320 shorts, which is the whole samplesBuffer created for a bufferSize of
                // 640.
                audioTrack.write(samplesBuffer, 0, 320);
            }

        }

    }

    public int initLan() {
        return LanInit();
    }

    public int refreshLan() {
        // A new empty list means devices already reported are reported again by the coming search.
        devList = new ArrayList();
        return LanPresent();
    }

    public int refreshLanEX() {
        devList = new ArrayList();
        return LanPresentEX(1);
    }

    public int regionVideoDataServer() {
        return RegionDataServer();
    }

    public int regionAudioDataServer() {
        return RegionAudioServer();
    }

    /**
     * Resets the frame gate, the decoder state and the queue before the native invite, so the
     * first packet with IFrame 2 of the new session builds a new decoder; devid is kept for
     * thumbnail storage. Returns the native call id string.
     */
    public String callLanVideo(String devid, int hkid, String DevType, int Channel, int StreamType) {

        mIfream = 0;
        decodeFailCount = 0;
        VideoInited = false;
        isVideoStop = false;
        this.devid = devid;
        VideoQueue.clear();
        return DoLanInvite(hkid, DevType, Channel, StreamType);
    }

    /**
     * Same session reset as callLanVideo, then the WAN invite.
     */
    public String callWanVideo(String Devid, String DevType, int Channel, int StreamType) {
        devid = Devid;
        VideoInited = false;
        isVideoStop = false;
        VideoQueue.clear();
        mIfream = 0;
        return DoInvite(Devid, DevType, Channel, StreamType);
    }

    /**
     * Same session reset, then the extended WAN call with an access code and annex 0.
     */
    public String callWanVideoEx(String jsDevid, String SAccCode, String jsDevType, int nStreamType) {
        VideoInited = false;
        isVideoStop = false;
        mIfream = 0;
        VideoQueue.clear();
        decodeFailCount = 0;
        devid = jsDevid;
        return sccWANDevidCalling(nStreamType, jsDevid, SAccCode, jsDevType, 0);
    }

    /**
     * Only prepares G711 listening and saves the music-stream volume; no native call is made and
     * an empty string is returned.
     */
    public String callLanAudioListen(AudioManager am) {
        AudioDecodeType = "G711";
        AudioVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return "";

    }

    /**
     * The encoder thread starts before the native invite, so the microphone is already being read
     * while the invite runs.
     */
    public String callLanAudioSay(int hkid, String audioType) {
        AudioDecodeType = audioType;
        StartSendAudio();
        return DoLanAudioSayInvite(hkid, "", 0, 0);
    }

    /**
     * The decode thread is stopped and waited for, then the decoder is destroyed but the
     * reference is kept. The next InitPlayer replaces it.
     */
    public int closeLanVideo(String callId) {
        StopDecodeVideo();
        if (h264Decoder != null) {
            h264Decoder.nativeDestroy();
        }

        mIfream = 0;
        VideoQueue.clear();
        // The thumbnail loop returns at its next check once this is false.
        isCaptureThumbnail = false;
        isVideoStop = true;
        VideoInited = false;
        isPlayAudio = false;
        return DoLanClose(callId);
    }

    /**
     * Only closes the native call; the playback flags and the AudioTrack are left as they are.
     */
    public int closeLanAudio(String callId) {
        return DoLanClose(callId);
    }

    public int doCheckAccessPwd(String localPwd, String wanPwd) {
        return sccCheckAccessPwd(localPwd, wanPwd);
    }

    /**
     * Clears the encoder flag before the native close, then waits for the encoder thread to finish
     * and release the microphone.
     */
    public void closeLanAudioSay(String CallId) {
        AudioIsEncode = false;
        DoLanClose(CallId);
        StopSayAudio();
    }

    /**
     * Outside AP mode a LooperThread starts the server rate check in the background; the login
     * call does not wait for it.
     */
    public int login(String userName, String password, String host, boolean isAP) {
        if (!isAP) {
            LooperThread thread = new LooperThread();
            thread.start();
        }
        return sccLogin(userName, password, host);
    }

    public int getWanListItem() {
        return GetItem(0);
    }

    public int quitSysm() {
        return QuitSysm();
    }

    public String callWanSdData(String Devid, String fileName, int Channel) {
        return DoMonDowSdData(Devid, fileName, Channel);
    }

    public String callLanSdData(int hkid, String jsFileName, int Channel) {
        return DoLanDowSdData(hkid, jsFileName, Channel);
    }

    public String callWanAudioListen(String Devid, AudioManager am, String audioType) {
        AudioDecodeType = audioType;
        AudioVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        return DoWanAudioInvite(Devid, "", 0, 0);
    }

    public String callWanAudioSay(String Devid, String audioType) {

        AudioDecodeType = audioType;

        StartSendAudio();
        return DoWanAudioSayInvite(Devid, "", 0, 0);
    }

    /**
     * Stops and joins the decode thread before destroying the decoder. Unlike closeLanVideo it
     * leaves VideoInited and the queue alone; the next call method resets them. The native close
     * runs only for a non-blank device id and a non-empty call id, so a null or "" call id returns
     * -1 without a native call.
     */
    public int closeWanVideo(String Devid, String CallId) {
        StopDecodeVideo();
        if (h264Decoder != null) {
            h264Decoder.nativeDestroy();
        }
        isCaptureThumbnail = false;
        isVideoStop = true;
        isPlayAudio = false;
        mIfream = 0;
        int status = -1;
        Log.e(tag, "closeWanVideo:" + Devid + ".." + CallId);
        if (Devid != null && CallId != null)
            if (Devid.trim().length() > 0 && CallId.length() > 0) {
                status = DoMonCloseDialog(Devid, CallId);
                Log.e(tag, "closeWanVideo:" + status);
            }
        return status;
    }

    /**
     * Returns 0 whenever the native close was called, whatever that call returned, and -1 when
     * either id is missing or empty.
     */
    public int closeWanAudio(String Devid, String CallId) {
        int status = -1;
        if (Devid != null && CallId != null)
            if (Devid.trim().length() > 0 && CallId.length() > 0) {
                DoMonCloseDialog(Devid, CallId);
                status = 0;
            }
        return status;
    }

    /**
     * Same order as closeLanAudioSay: clear the flag, close the WAN dialog, then join the encoder
     * thread.
     */
    public void closeWanAudioSay(String Devid, String CallID) {
        AudioIsEncode = false;
        DoMonCloseDialog(Devid, CallID);
        StopSayAudio();
    }

    public int setWanPTZ(String Devid, int Direction, int Channel) {
        return SetPTZ(Devid, Direction, Channel);
    }

    public int setWanPTZAutoControl(String Devid, int Direction, int Channel) {
        return AutoControl(Devid, Direction, Channel);
    }

    public int setWanPreset(String Devid, int Preset, int CallOrSet) {
        return Preset(Devid, Preset, CallOrSet);
    }

    public int setLanPTZ(int hkid, int Direction, int Channel) {
        return LanSetPTZ(hkid, Direction, Channel);
    }

    public int setLanPTZAutoControl(int hkid, int Direction, int Channel) {
        return LanAutoControl(hkid, Direction, Channel);
    }

    public int setLanPreset(int hkid, int Direction, int Preset) {
        return LanPreset(hkid, Direction, Preset);
    }

    public int exitLan() {
        return QuitLan();
    }

    /**
     * Only clears the stop flag; the decode thread is started by InitPlayer when gated packets
     * arrive.
     */
    public int callRtspVideo(String host) {
        isVideoStop = false;
        return OpenRtspVideo(host, 1);
    }

    /**
     * Does not join the decode thread; the thread ends at its next isVideoStop check.
     */
    public int closeRtspVideo() {
        isVideoStop = true;
        mIfream = 0;
        VideoInited = false;
        VideoQueue.clear();
        return CloseRtspVideo();
    }

    public int setLanIP(int flag, String cIPInfo) {
        return SetLanDevIP(flag, 0, cIPInfo);
    }

    public int setLanAlarmSensitivity(String devid, int hkid, int values, int nChannel) {
        return DoLocalAlarmSensitivity(devid, hkid, values, nChannel);
    }

    public int setWanAlarmSensitivity(String devid, int values, int nChannel) {
        return DoMonAlarmSensitivity(devid, values, nChannel);
    }

    public int getLanGetWifiSid(int hkid, String cMac, int ulParam) {
        return DoLanGetWifiSid(hkid, cMac, ulParam);
    }

    public int setLanWifi(int flag, int isopen, String cWifi) {
        return SetLanWifi(flag, isopen, 0, cWifi);
    }

    public String getLanSysInfo(int nType, String jsDevid) {
        return GetLanSysInfo(nType, jsDevid);
    }

    public int getLanSysDevInfo(int ihkid, String cDevid) {
        return GetLanSysDevInfo(ihkid, cDevid, 0);
    }

    public int setLanSysInfo(int ihkid, int nType, String cBufInfo) {
        return SetLanSysInfo(ihkid, nType, cBufInfo, 0);
    }

    public int getWanSysDevInfo(String jsDevid, int nType) {
        return GetWanSysDevInfo(jsDevid, nType);
    }

    public String getWanSysInfo(int nType, String jsDevid) {
        return GetWanSysInfo(nType, jsDevid);
    }

    public int setWanSysInfo(String jsDevid, int nType, String cBufInfo) {
        return SetWanSysInfo(nType, jsDevid, cBufInfo, 0);
    }

    /**
     * Passes a fixed attach value of 200 to the native add, just as doWanDeleteDev passes 203.
     */
    public int doWanAddDev(String cDevid, String jsAlias, String cAccessPwd) {
        return DoWanAddDev(cDevid, jsAlias, cAccessPwd, 200);
    }

    public int setLanSdParam(int hkid, String cParam) {
        return SetLanSdParam(hkid, cParam);
    }

    public int doRegistrationUser(String cName, String cPwd, String cEmail, String cCode) {
        return DoRegistrationUser(cName, cPwd, cEmail, cCode);
    }

    public int doWanVideoReversal(String jsDevid, short iFlag) {
        return DoWanVideoReversal(jsDevid, iFlag, 0);
    }

    public int doLanVideoReversal(int hkid, short iFlag) {
        return DoLocalVideoReversal(hkid, iFlag, 0);
    }

    public int sysUpdatePasswd(String jsPasswd) {
        return SysUpdatePasswd(jsPasswd);
    }

    public int setAccessPswd(String jsCode, String jsPswd) {
        return DoSetAccessPswd(jsCode, jsPswd, 3, 0);
    }

    public int setAccessPswdEX(String jsCode, String op, String jsPswd) {
        return DoSetAccessPswdEX(jsCode, jsPswd, op, 3, 0);
    }

    public int doWanDeleteDev(String jsDevid) {
        return DoWanDeleteDev(jsDevid, 203);
    }

    public int doWanUpdateDev(String jsDevid, String jsAliasName) {
        return DoWanUpdateDev(jsDevid, jsAliasName, 0);
    }

    public int doLanReadSdData(int hkid, int currentPage, int pageSize) {
        Log.e(".....", "doLanReadSdData:" + hkid + "." + currentPage);
        return DoLanReadSdData(hkid, currentPage, pageSize, 0);
    }

    public int doWanSDReadData(String jsDevid, int currentPage, int pageSize) {
        return DoMonSDReadData(jsDevid, currentPage, pageSize, 0);
    }

    public int setLanResolution(String Devid, int hkid, int nResolu, int iStream, int iRate) {
        return DoLocalMonUpdateResolution(Devid, hkid, nResolu, iStream, iRate);
    }

    public int setWanResolution(String jsDevid, int nResolu, int iStream, int iRate) {
        return DoMonUpdateResolution(jsDevid, nResolu, iStream, iRate);
    }

    public int setLanAlarmEmail(int hkid, String cJson) {
        return DoLocalMonSetAlarmEmail(hkid, cJson, 0);
    }

    public int setWanAlarmEmail(String jsDevid, String cJson) {
        return DoMonSetAlarmEmail(jsDevid, cJson, 0);
    }

    public int getLanAlarmEmail(int hkid) {
        return DoLocalMonGetAlarmEmail(hkid, 0);
    }

    public int getWanAlarmEmail(String jsDevid) {
        return DoMonGetAlarmEmail(jsDevid, 0);
    }

    public int doLanFormatSD(int hkid) {
        return DoLocalMonFormatSD(hkid, 0);
    }

    public int doWanFormatSD(String jsDevid) {
        return DoMonFormatSD(jsDevid, 0);
    }

    public int doLanDeleteSdFile(int hkid, int flag, String cFileName) {
        return DoLocalMonDeletePhoto(hkid, flag, cFileName);
    }

    public int doWanDeleteSdFile(String jsDevid, int flag, String cFileName) {
        return DoMonDeletePhoto(jsDevid, 0, cFileName);
    }

    public int regionSdDataServer() {
        return RegionSdDataServer();
    }

    //服务器连接
    public void doCheckIP() {
        // Runs checkIPAdd on an AsyncTask so the native rate check stays off the calling thread.
        new CheckIPTask().execute();
    }

    /**
     * Prepares a Looper so a Handler can be built on this thread; its one empty message runs
     * doCheckIP, and Looper.loop then keeps this thread running.
     */
    class LooperThread extends Thread {
        public Handler mHandler;

        public void run() {
            Looper.prepare();

            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    doCheckIP();
                }
            };

            mHandler.sendEmptyMessage(0);
            Looper.loop();
        }
    }

    /**
     * Resets the native rate test, registers each listed server name in order, repeats included,
     * then starts the check with an empty argument.
     */
    private void checkIPAdd() {
        sccInitIPRate();
        String[] ip = {"nasc1.scc21.net", "nasc1.l040z.com", "nasc1.l040z.com", "nasc1.l040z.com",
                "nasc1.l040z.com"};

        for (int i = 0; i < ip.length; i++)
            sccAddTestSrvIP(ip[i]);
        sccStartCheckRate("");
    }

    class CheckIPTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            checkIPAdd();
            return null;
        }
    }

    public void capture(String path, String fileName, Context context) {
        new CaptureAsyncTask(path, fileName, context).execute();
    }

    /**
     * Saves the last decoded frame as a PNG file and reports the outcome by toast on the UI
     * thread.
     */
    private class CaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        String path;
        String fileName;
        Context context;

        public CaptureAsyncTask(String path, String fileName, Context context) {
            this.path = path;
            this.fileName = fileName;
            this.context = context;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Integer doInBackground(Integer... params) {
            int result = 0;
            // The first capture only creates the shutter player at the system-stream volume; the
            // sound is played on the second and later captures.
            if (camear != null) {
                System.out.println("camear Play");
                camear.start();
            } else {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int NotificationVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
                camear = MediaPlayer.create(context, R.raw.camera);
                camear.setVolume(NotificationVolume, NotificationVolume);
                camear.setLooping(false);
            }
            try {
                // Converts the YUV frame to RGB in native code, then fills an RGB_565 bitmap from
                // that buffer. For example, a 640x480 frame gives a 921600-byte buffer, of which
                // the bitmap reads 614400 bytes. Before any frame is decoded, buff is null or the
                // size is 0, the exception is caught, and the result is -1.
                byte[] rebuff = new byte[mFrameWidth * mFrameHeight * 3];
                sccYuv2Rgb(buff.array(), rebuff, mFrameWidth, mFrameHeight);
                Bitmap VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
                VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(rebuff));
                Bitmap VideoBitmap = Bitmap.createBitmap(VideoBit);
                FileUtil.CheckDir(path);
                FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
                if (VideoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                    fos.close();
                }

            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0)
                xToast.makeText(context, R.string.Video_captrue_success).show();
            else
                xToast.makeText(context, R.string.App_setting_fail).show();
        }
    }

    /**
     * Background command for a result code: command 2001 with value 1 requests RecordStart, value
     * 2 requests RecordStop, and each reply is parsed to an integer; any other value returns -1.
     */
    private class CmdTask extends AsyncTask<Integer, String, Integer> {
        int cmd = 0;
        int value = 0;

        public CmdTask(int cmd) {
            this.cmd = cmd;
        }

        @Override
        protected Integer doInBackground(Integer... param) {
            int result = -1;
            value = param[0];
            switch (cmd) {
                case 2001:
                    switch (value) {
                        case 1:
                            result = parseXml(HttpUtils.submitGetData(HttpUtils.RecordStart));
                            break;
                        case 2:
                            result = parseXml(HttpUtils.submitGetData(HttpUtils.RecordStop));
                            break;
                    }
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
            }
        }

    }

    public int SetLanLevel(int iFlag, String devid, int hkid, int level, int nChannel) {
        return DoLanMonSetLevel(iFlag, devid, hkid, level, nChannel);
    }

    public int setWanLevel(int iFlag, String jsDevid, int level, int nChannel) {
        return DoMonSetLevel(iFlag, jsDevid, level, nChannel);
    }

    /**
     * Uses the size of the last decoded frame, so it should follow at least one decoded frame;
     * before that both dimensions are 0.
     */
    public int initAviInfo(int videoType, int iRate, int audioType, String RecPath, String FileName) {
        return InitAviInfo(videoType, iRate, mFrameWidth, mFrameHeight, audioType, RecPath, FileName);
    }

    /**
     * Sets the recording flag, which also turns on direct AVI writes in CallbackFunForSdData, and
     * starts a thread that keeps polling recordDataQueue until stopRecordClose clears the flag.
     */
    public void aviRecordVideo() {
        isStartVideo = true;
        new RecordDataThread().start();
    }

    class RecordDataThread extends Thread {
        public void run() {
            try {
                // Polls without waiting; any exception ends the thread silently.
                while (isStartVideo) {
                    byte[] buf = recordDataQueue.poll();
                    if (buf != null) {
                        sccAviRecordVideo(buf, buf.length);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only sets the audio flag; no audio is written by this method.
     */
    public void aviRecordAudio() {
        isStartAudio = true;
    }

    /**
     * Clearing isStartVideo ends RecordDataThread at its next check, and resetting the gate means
     * the next session waits for a key frame again before the native recorder is closed.
     */
    public int stopRecordClose() {
        mIfream = 0;
        isStartAudio = false;
        isStartVideo = false;
        recordDataQueue.clear();
        return sccRecordClose();
    }

    public int doRegWanService() {
        return RegionMonServer();
    }

    /**
     * Waits on the caller's thread until the encoder thread's finally block has released the
     * recorder.
     */
    private void StopSayAudio() {
        AudioIsEncode = false;
        if (AudioEncoderThread != null && AudioEncoderThread.isAlive()) {
            try {
                AudioEncoderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the caller until the decode thread has finished the frame it is decoding.
     */
    private void StopDecodeVideo() {
        isVideoStop = true;
        if (VideoDecodeThread != null && VideoDecodeThread.isAlive()) {
            try {
                VideoDecodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getState(String devid) {
        return sccGetDevStatus(devid);
    }

    public int sendWanData(String devid, String data) {
        return sccWanSendData(devid, data, 0);
    }

    public int sendLanData(int hkid, String data) {
        return sccLanSendData(hkid, data, 0);
    }

    public int getDevStatusEx(String devid, int count) {
        return sccGetDevStatusEX(devid, count);
    }

    public int chongDian(int hkid, int Flag, int Channel) {
        return LanAperture(hkid, Flag, Channel);
    }

    public int syncTime(int hkid, String time) {
        return DoSetMrsServerTime(hkid, 0, time);
    }

    public int chongDianWan(String Devid, int Flag, int Channel) {
        return Aperture(Devid, Flag, Channel);
    }

    /**
     * Number of packets waiting to be decoded.
     */
    public int getQueueSize() {
        return VideoQueue.size();
    }

    public void setQuene(int Max) {
        VideoQueue.setMax(Max);
    }

    /**
     * Native entry points from the libraries loaded in the static block; the wrappers above return
     * their codes and call ids unchanged.
     */
    private native int LanInit();

    private native int LanPresent();

    private native int LanPresentEX(int iSearchFlag);

    private native String DoLanInvite(int hkid, String cUserPwd, int Channel, int StreamType);

    private native String DoLanAudioInvite(int hkid, String cUserPwd, int Channel, int StreamType);

    private native String DoLanAudioSayInvite(int hkid, String cUserPwd, int Channel, int StreamType);

    private native int DoLanClose(String CallId);

    private native int RegionDataServer();

    private native int RegionAudioServer();

    private native String DoInvite(String Devid, String DevType, int Channel, int StreamType);

    private native String DoMonDowSdData(String Devid, String Cmd, int Channel);

    private native String DoLanDowSdData(int hkid, String Cmd, int Channel);

    private native String DoWanAudioInvite(String Devid, String DevType, int Channel, int StreamType);

    private native String DoWanAudioSayInvite(String Devid, String DevType, int Channel, int StreamType);

    private native int SetPTZ(String Devid, int Direction, int Channel);

    private native int AutoControl(String Devid, int Direction, int Channel);

    private native int LanSetPTZ(int hkid, int Direction, int Channel);

    private native int LanAutoControl(int hkid, int Direction, int Channel);

    private native int LanPreset(int hkid, int CallOrSet, int Preset);

    private native int Preset(String Devid, int Preset, int CallOrSet);

    private native int OpenRtspVideo(String host, int flag);

    private native int CloseRtspVideo();

    private native int sccDoInitCmd();

    private native int sccConnectDev(String ip, int port);

    private native int sccCloseConnectDev();

    private native int sccOpenHttpVideo();

    private native int sccCloseHttpVideo();

    private native int sccInitIPRate();

    private native int sccAddTestSrvIP(String ip);

    private native int sccStartCheckRate(String ip);

    private native int sccLogin(String userName, String password, String host);

    private native int DoMonCloseDialog(String Devid, String CallId);

    private native int QuitLan();

    private native int QuitSysm();

    private native int SysUpdatePasswd(String NewPasswd);

    private native int DoLanGetWifiSid(int hkid, String cUserPwd, int Param);

    private native int SetLanWifi(int iFlag, int iWifiWpsFlag, int ulParam, String cInfo);

    private native String GetLanSysInfo(int nType, String DevId);

    private native int GetLanSysDevInfo(int hkid, String cUserPwd, int Channel);

    private native int SetLanDevIP(int ietSys, int iEnCcDHCP, String cIPInfo);

    private native int GetWanSysDevInfo(String DevId, int Channel);

    private native int SetLanSysInfo(int hkid, int nType, String cUserPwd, int Port);

    private native String GetWanSysInfo(int nType, String DevId);

    private native int SetWanSysInfo(int nType, String DevId, String cUserPwd, int Port);

    private native int DoWanAddDev(String cDevid, String jsAlias, String cAccessPwd, int AttachValue);

    private native int sccCheckAccessPwd(String cUserPwd, String cAccessPwd);

    private native int SetLanSdParam(int hkid, String JsLanInfo);

    private native int DoRegistrationUser(String Name, String Pswd, String Email, String Code);

    private native int DoWanVideoReversal(String DevId, short iFlag, int AttachValue);

    private native int DoLocalVideoReversal(int hkid, short iFlag, int AttachValue);

    private native int DoSetAccessPswd(String DevId, String AccessPswd, int iNVRflag, int AttachValue);

    private native int DoSetAccessPswdEX(String DevId, String newPswd, String op, int iNVRflag, int AttachValue);

    private native int DoWanDeleteDev(String DevId, int AttachValue);

    private native int DoWanUpdateDev(String DevId, String cAliaName, int AttachValue);

    private native int DoLanReadSdData(int hkid, int PageVal, int PageCount, int AttachValue);

    private native int DoMonSDReadData(String DevId, int PageVal, int PageCount, int AttachValue);

    private native int DoLocalAlarmSensitivity(String DevId, int hkid, int ipalfamanage, int AttachValue);

    private native int DoMonAlarmSensitivity(String DevId, int ipalfamanage, int AttachValue);

    private native int DoLocalMonUpdateResolution(String DevId, int hkid, int iResolutionFlag, int iLevel,
                                                  int AttachValue);

    private native int DoMonUpdateResolution(String DevId, int iResolutionFlag, int iLevel, int AttachValue);

    private native int DoLocalMonSetAlarmEmail(int hkid, String cInfo, int AttachValue);

    private native int DoMonSetAlarmEmail(String DevId, String cInfo, int AttachValue);

    private native int DoLocalMonGetAlarmEmail(int hkid, int AttachValue);

    private native int DoMonGetAlarmEmail(String DevId, int AttachValue);

    private native int DoLocalMonFormatSD(int hkid, int AttachValue);

    private native int DoMonFormatSD(String DevId, int AttachValue);

    private native int DoLocalMonDeletePhoto(int hkid, int AttachValue, String cFileName);

    private native int DoMonDeletePhoto(String DevId, int AttachValue, String cFileName);

    private native int RegionSdDataServer();

    private native int InitAviInfo(int vFormat, int vFrameRate, int vColor, int vStrip, int audioType,
                                   String RecPath, String vFileName);

    private native int sccAviRecordVideo(byte[] frameBuffer, int length);

    private native int sccAviRecordAudio(byte[] frameBuffer, int length);

    private native int sccRecordClose();

    private native int RegionMonServer();

    private native int DoLanMonSetLevel(int iFlag, String DevId, int hkid, int iLevel, int AttachValue);

    private native int DoMonSetLevel(int hkid, String UserPwd, int iResolutionFlag, int iLevel);

    private native int GetItem(int iCameraType);

    private native int DoSetMrsServerTime(int hkid, int AttachValue, String dwTime);

    private native int Aperture(String Devid, int Flag, int Channel);

    private native int LanAperture(int hkid, int Flag, int Channel);

    /**
     * Returns the integer read from the reply XML, or -1 on any exception, including null input or
     * non-numeric text; for example "abc" gives -1, which callers cannot tell apart from a real -1
     * code.
     */
    private int parseXml(String xml) {
        int v = -1;
        try {
            ParseXml p = new ParseXml();
            v = Integer.parseInt(p.readStringXmlOut(xml));
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Starts the thumbnail thread only if none was created before. Every 5 seconds it converts the
     * current frame to a bitmap and stores it under devid, stopping when isCaptureThumbnail is
     * false before a wait or when interrupted.
     */
    private void CaptureThumbnail() {
        if (CaptureThumbnailThread == null) {
            CaptureThumbnailThread = new Thread() {
                public void run() {
                    Log.i(tag, "CaptureThumbnail Thread Is Start");
                    try {
                        while (true) {
                            if (!isCaptureThumbnail) {
                                return;
                            }
                            Thread.sleep(5000);
                            byte[] rebuff = new byte[mFrameWidth * mFrameHeight * 3];
                            sccYuv2Rgb(buff.array(), rebuff, mFrameWidth, mFrameHeight);
                            Bitmap VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
                            VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(rebuff));
                            Bitmap VideoBitmap = Bitmap.createBitmap(VideoBit);
                            System.out.println(VideoBitmap.getWidth() + "..");
                            CaptureThumbnail(VideoBitmap, devid);
                            if (VideoBitmap != null && !VideoBitmap.isRecycled()) {
                                VideoBitmap.recycle();
                            }
                            if (isInterrupted()) {
                                break;
                            }
                        }

                    } catch (InterruptedException e) {
                        Log.e(tag, "CaptureThumbnail Thread Is Error");
                    } finally {
                        System.gc();
                    }
                }
            };
            CaptureThumbnailThread.start();
        }
    }

    /**
     * Stores a copy of the frame as the thumbnail for the id through Thumbnail.Set, then recycles
     * the copy; a null bitmap or id does nothing.
     */
    private void CaptureThumbnail(Bitmap SourceBitmap, String Id) {
        if (null == SourceBitmap || null == Id) {
            return;
        }
        Bitmap TargetBitmap = Bitmap.createBitmap(SourceBitmap);
        Thumbnail Operator = new Thumbnail(context);
        try {
            Operator.Set(Id, TargetBitmap);
        } catch (Exception e) {
            Log.e("", "CaptureThumbnail is Error");
        } finally {
            if (TargetBitmap != null && !TargetBitmap.isRecycled()) {
                TargetBitmap.recycle();
            }
            System.gc();
        }
    }

    /**
     * Native send of encoded talk-back audio; the four-argument form used by the encoder thread
     * also names the codec.
     */
    private native int AudioData(byte[] AudioData, int Size, int ncid);

    private native int AudioData(byte[] AudioData, int Size, int ncid, String audioType);

    /**
     * Decodes G711 bytes into outbuffer and returns the number of bytes written; isalaw 0 is what
     * StartPlayAudio passes.
     */
    public native int G711XDecode(byte[] alaw, int size, byte[] outbuffer, int isalaw);

    /**
     * Decode loop: while not stopped, it takes packets from VideoQueue, feeds each to the H.264
     * decoder, and when a frame comes out with status 0 and a positive size, records the size and
     * hands yuvbuf to the listener. It keeps checking even when the queue is empty.
     */
    class sendDataThread extends Thread {
        public void run() {
            try {
                while (!isVideoStop) {
                    if (!VideoQueue.isEmpty()) {
                        byte[] DataBuf = VideoQueue.poll();
                        if (DataBuf != null && DataBuf.length > 0) {
                            // A negative return means this packet failed to decode; it is logged
                            // and skipped, and the loop goes on with the next one.
                            int len = h264Decoder.consumeNalUnitsFromDirectBuffer(DataBuf, DataBuf.length, 0L);
                            if (len < 0) {
                                Log.i(tag, "decode fail");
                            } else {
                                if (yuvbuf != null) {
                                    long b = h264Decoder.getYUVData(yuvbuf, yuvbuf.length);
                                    int width = h264Decoder.getWidth();
                                    int height = h264Decoder.getHeight();
                                    if (b == 0 && width > 0 && height > 0) {
                                        mFrameWidth = width;
                                        mFrameHeight = height;
                                        // The length passed is the whole buffer's, not the
                                        // frame's, so the listener must use width and height to
                                        // know how much of yuvbuf is valid.
                                        videoDataOfCallBack.OnCallbackFunForDataServer(mCallId, yuvbuf, width, height,
                                                yuvbuf.length, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private native int sccWanSendData(String DevId, String Data, int Port);

    private native int sccLanSendData(int hkid, String Data, int Port);

    private native int sccGetDevStatus(String DevId);

    private native int sccGetDevStatusEX(String DevId, int Access);

    private native int sccYuv2Rgb(byte[] src, byte[] dst, int width, int height);

    private native String sccWANDevidCalling(int StreamType, String DevId, String AccCode, String UserPwd, int Annex);


    /**
     * Acts on at most one network event per second: for example, after an event at 5000 ms one at
     * 5800 ms is dropped and one at 6000 ms is handled. WiFi reports 119 to the listener; no
     * network or any other state reports 110; with isRtsp set, the connection is also opened or
     * closed.
     */
    @Override
    public void netState(NetReceiver.NetState netCode) {
        System.out.println("netCode=" + netCode);
        long when = System.currentTimeMillis();
        if (when - lastNetEventTime >= 1000) {
            switch (netCode) {
                case NET_WIFI:
                    if (isRtsp) {
                        openConnect();
                    }
                    videoDataOfCallBack.CallbackFunForCmdRecData(119);
                    break;
                case NET_NO:
                    if (isRtsp) {
                        closeConnect();
                    }
                    videoDataOfCallBack.CallbackFunForCmdRecData(110);
                    break;
                default:
                    if (isRtsp) {
                        closeConnect();
                    }
                    videoDataOfCallBack.CallbackFunForCmdRecData(110);
                    break;
            }
            lastNetEventTime = when;
        }
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsRtsp(boolean flag) {
        isRtsp = flag;
    }

    /**
     * Sends one heartbeat at once, then, if no heartbeat timer exists and mac is not empty,
     * repeats it every 3000 ms starting immediately. While a timer runs, a call for another hkid
     * sends only its single heartbeat, and the timer keeps beating for the first one.
     */
    public void heartBeatLan(int hkid, String mac) {
        SetLanSysInfo(hkid, 201, mac, 0);
        if (heartBeatTimer == null) {
            if (!mac.equals("")) {
                heartBeatTimer = new Timer();
                heartBeatTimerTask = new TimerTask() {
                    public void run() {
                        System.out.println("heartBeatLan:hkid:" + hkid + ",mac:" + mac);
                        SetLanSysInfo(hkid, 201, mac, 0);
                    }
                };
                heartBeatTimer.schedule(heartBeatTimerTask, 0, 3000);
            }

        }

    }

    /**
     * Sends command 1137 to the device at once and, if no heartbeat timer exists, every 3000 ms
     * after that; this shares the single timer with heartBeatLan.
     */
    public void heartBeatWan(String devid) {
        sendWanData(devid, "cmd=1137;");
        if (heartBeatTimer == null) {
            heartBeatTimer = new Timer();
            heartBeatTimerTask = new TimerTask() {
                public void run() {
                    System.out.println("heartBeatWan:devid:" + devid);
                    sendWanData(devid, "cmd=1137;");
                }
            };
            heartBeatTimer.schedule(heartBeatTimerTask, 0, 3000);
        }

    }

    /**
     * Cancels and clears both the timer and its task, so a later heartbeat call can start a new
     * timer and a new AudioTrack would be created at 8000 Hz again.
     */
    public void stopHeartBeat() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
        if (heartBeatTimerTask != null) {
            heartBeatTimerTask.cancel();
            heartBeatTimerTask = null;
        }

    }
}
