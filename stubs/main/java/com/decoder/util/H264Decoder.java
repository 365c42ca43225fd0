// Stand-in for the H.264 decoder library's com.decoder.util.H264Decoder (a JNI decoder the
// vendor ships with its app; no registry serves it). It hands the work on to JCodec's pure-Java
// H.264 decoder.
package com.decoder.util;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.nio.ByteBuffer;

public class H264Decoder {
    private org.jcodec.codecs.h264.H264Decoder decoder = new org.jcodec.codecs.h264.H264Decoder();
    private byte[][] buffer = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
    private Picture picture;

    public H264Decoder(int type) {
    }

    /**
     * Decodes one Annex-B frame (SPS/PPS may come with it). Returns len, or -1 when it cannot be
     * decoded.
     */
    public synchronized int consumeNalUnitsFromDirectBuffer(byte[] data, int len, long pts) {
        if (decoder == null)
            return -1;
        try {
            Picture p = decoder.decodeFrame(ByteBuffer.wrap(data, 0, len), buffer);
            if (p == null)
                return -1;
            picture = p;
            return len;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Copies the last picture into out as YUV420 planar (Y, then U, then V). Returns 0, or -1
     * when there is no picture or out is too small.
     */
    public synchronized long getYUVData(byte[] out, int outLen) {
        if (picture == null)
            return -1;
        Rect crop = picture.getCrop();
        int x = crop == null ? 0 : crop.getX();
        int y = crop == null ? 0 : crop.getY();
        int w = getWidth(), h = getHeight();
        if (w * h * 3 / 2 > Math.min(outLen, out.length))
            return -1;
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int stride = picture.getPlaneWidth(plane);
            byte[] src = picture.getPlaneData(plane);
            for (int row = 0; row < h >> shift; row++) {
                int from = ((y >> shift) + row) * stride + (x >> shift);
                // JCodec keeps samples as value - 128.
                for (int col = 0; col < w >> shift; col++)
                    out[pos++] = (byte) (src[from + col] + 128);
            }
        }
        return 0;
    }

    public synchronized int getWidth() {
        return picture == null ? 0 : picture.getCroppedWidth();
    }

    public synchronized int getHeight() {
        return picture == null ? 0 : picture.getCroppedHeight();
    }

    public synchronized void nativeDestroy() {
        decoder = null;
        picture = null;
    }
}
