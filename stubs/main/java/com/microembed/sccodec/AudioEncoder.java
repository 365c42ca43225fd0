// Stand-in for the SCCodec audio library's com.microembed.sccodec.AudioEncoder (a JNI codec no
// registry serves). It encodes G.711 A-law (type 1) and u-law (type 2); G.726 (type 3) is not
// in this stand-in, so init answers -1 for it.
package com.microembed.sccodec;

public class AudioEncoder {
    private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    private static final int[] SEG_UEND = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
    private int type;

    /**
     * Returns 0, or -1 for a type other than G.711.
     */
    public int init(int type, int bitRate, int sampleRate, int channels, int sampleBits, int frameSize) {
        this.type = type;
        return type == 1 || type == 2 ? 0 : -1;
    }

    /**
     * pcmBytes is the input size in bytes. Returns the bytes written (one per sample), or -1.
     */
    public int encode(short[] pcm, int pcmBytes, byte[] out, int outLen) {
        if (type != 1 && type != 2)
            return -1;
        int n = Math.min(Math.min(pcmBytes / 2, pcm.length), Math.min(outLen, out.length));
        for (int i = 0; i < n; i++)
            out[i] = (byte) (type == 1 ? linear2alaw(pcm[i]) : linear2ulaw(pcm[i]));
        return n;
    }

    public void destroy() {
        type = 0;
    }

    private static int segment(int value, int[] table) {
        for (int i = 0; i < table.length; i++)
            if (value <= table[i])
                return i;
        return table.length;
    }

    static int linear2alaw(int pcm) {
        int mask;
        pcm >>= 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = segment(pcm, SEG_AEND);
        if (seg >= 8)
            return 0x7F ^ mask;
        int aval = seg << 4;
        aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
        return aval ^ mask;
    }

    static int linear2ulaw(int pcm) {
        int mask;
        pcm >>= 2;
        if (pcm < 0) {
            pcm = -pcm;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        if (pcm > 8159)
            pcm = 8159;
        pcm += 0x84 >> 2;
        int seg = segment(pcm, SEG_UEND);
        if (seg >= 8)
            return 0x7F ^ mask;
        return ((seg << 4) | ((pcm >> (seg + 1)) & 0x0F)) ^ mask;
    }
}
