/*
 * Wraps a native video decoder and codec helpers. The static block loads the FFmpeg libraries and
 * xffcode, and init creates a decoder and keeps its handle. decode and the frame size getters pass
 * that handle to native code, and destroy releases it. Call init first and destroy last; the XMSG
 * and G711X methods do not use the handle.
 */
package Studio.Braretro.XLinkService;

public class CDK {

    static {
        System.loadLibrary("avutil-52");
        System.loadLibrary("swscale-2");
        System.loadLibrary("avcodec-55");
        System.loadLibrary("avformat-55");
        System.loadLibrary("xffcode");
    }

    public static final int DecoderTypeH264 = 1;
    public static final int DecoderTypeMPEG4 = 2;
    public static final int DecoderTypeMJPEG = 3;

    /**
     * Holds -1 while no decoder exists; init sets it and destroy resets it.
     */
    private int _handle = -1;

    public int init(int type, int width, int height) {
        _handle = CreateVideoDecoder(type, width, height);
        // Maps the native handle to a status: any value other than -1 gives 0, and -1 gives -1.
        return _handle != -1 ? 0 : -1;
    }

    public int frameHeight() {
        return GetVideoHeight(_handle);
    }

    public int frameWidth() {
        return GetVideoWidth(_handle);
    }

    public int decode(byte[] data, int length, byte[] pixel) {
        return (VideoDecode(_handle, data, length, pixel));
    }

    public void destroy() {
        DestoryVideoDecode(_handle);
        _handle = -1;
    }

    public native int XMSGEncode(byte[] src, int src_length, byte[] dst);

    public native int XMSGDecode(byte[] src, int src_length, byte[] dst);

    public native int G711XEncode(byte[] src, int src_length, byte[] dst, int dst_length);

    public native int G711XDecode(int type, byte[] src, int src_length);

    public native int CreateVideoDecoder(int type, int width, int height);

    public native int DestoryVideoDecode(int handle);

    public native int VideoDecode(int handle, byte[] data, int length, byte[] pixel);

    public native int GetVideoWidth(int handle);

    public native int GetVideoHeight(int handle);

}
