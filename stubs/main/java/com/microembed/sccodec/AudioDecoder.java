// Stand-in for the SCCodec audio library's com.microembed.sccodec.AudioDecoder (a JNI codec no
// registry serves). It decodes G.711 A-law (type 1) and u-law (type 2); G.726 (type 3) is not
// in this stand-in, so init and decode answer -1 for it.
package com.microembed.sccodec;

public class AudioDecoder {
    private int type;

    /**
     * Returns 0, or -1 for a type other than G.711.
     */
    public int init(int type, int bitRate, int sampleRate, int channels, int sampleBits) {
        this.type = type;
        return type == 1 || type == 2 ? 0 : -1;
    }

    /**
     * outLen is the output size in bytes. Returns the bytes written (two per sample), or -1.
     */
    public int decode(byte[] in, int inLen, short[] out, int outLen) {
        if (type != 1 && type != 2)
            return -1;
        int n = Math.min(Math.min(inLen, in.length), Math.min(outLen / 2, out.length));
        for (int i = 0; i < n; i++)
            out[i] = (short) (type == 1 ? alaw2linear(in[i] & 0xFF) : ulaw2linear(in[i] & 0xFF));
        return n * 2;
    }

    static int alaw2linear(int a) {
        a ^= 0x55;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0)
            t += 8;
        else if (seg == 1)
            t += 0x108;
        else
            t = (t + 0x108) << (seg - 1);
        return (a & 0x80) != 0 ? t : -t;
    }

    static int ulaw2linear(int u) {
        u = ~u;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }
}
