/*
 * Converts 16-bit samples to and from little-endian byte order and measures a chunk's peak level.
 */
package com.zaltatro.framework.audiorecord;

public class PcmUtils {

    /**
     * short转为byte[]
     *
     * @param val
     * @return byte[]数组
     */
    public static byte[] shortToBytes(short val) {
        // Low byte first: -2 becomes {0xFE, 0xFF}.
        byte[] bs = new byte[2];
        short a = val;
        for (int i = 0; i < bs.length; i++) {
            bs[i] = (byte) (a & 0xff);
            a = (short) (a >> 8);
        }
        return bs;
    }

    /**
     * 两个byte转为short
     *
     * @param b0 低位
     * @param b1 高位
     * @return short
     */
    public static short bytePairToShort(byte b0, byte b1) {
        // b1 supplies the high byte with its sign, and b0 is masked so its sign does not spill
        // into the high byte.
        short s = ((short)((b1 << 8) | (b0 & 0xff)));
        return s;
    }

    /**
     * 电平检测
     *
     * @param buffer
     * @param size
     * @return 音量大小
     */
    public static int peakAmplitude(short[] buffer, int size) {
        // size must be at least buffer.length, since the copy writes two bytes per element of
        // buffer.
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < buffer.length; i++) {
            byte[] temp = shortToBytes(buffer[i]);
            bytes[i * 2] = temp[0];
            bytes[i * 2 + 1] = temp[1];
        }

        int peakAmplitude = 0;
        // Round-trips through bytes and keeps the largest absolute value. {-300, 120} gives 300,
        // and -32768 gives 32768 because abs works on int.
        for (int i = 0; i < (bytes.length / 2); i++) {
            short val = bytePairToShort(bytes[i * 2], bytes[i * 2 + 1]);
            if (Math.abs(val) > peakAmplitude) {
                peakAmplitude = Math.abs(val);
            }
        }
        return peakAmplitude;
    }
    public static short bytesToShort(byte[] b)
    {
       short result = (short)((short)(b[0] & 0xFF) | (short)((b[1] & 0xFF) << 8));
                return result;
    }
    /**
     * byte[]转为short[]
     *
     * @param b
     * @return short[]数组
     */
    public static short[] bytesToShorts(byte[] b) {
        // Null or empty input yields null, not an empty array.
        if (b == null || b.length <= 0) {
            return null;
        }
        // Odd lengths round up and the last sample gets a zero high byte, so {0x34, 0x12, 0x7F}
        // gives {0x1234, 0x007F}.
        int outLength = (b.length + 1) / 2;
        short out[] = new short[outLength];

        // 因为short是2个字节表示, 所以2个byte合并成一个short
        for(int i=0; i<outLength; i++){
            byte[] bytes = new byte[2];
            bytes[0] = b[i * 2];
            bytes[1] = (i * 2 + 1 < b.length) ? b[i * 2 + 1] : 0;
            short val = bytesToShort(bytes);
            out[i] = val;
        }
        return out;
    }

    /**
     * short[]转为byte[]
     *
     * @param s
     * @return byte[]数组
     */
    public static byte[] shortsToBytes(short[] s) {
        // Null or empty input yields null.
        if (s == null || s.length <= 0) {
            return null;
        }
        byte[] bytes = new byte[s.length * 2];

        for (int i = 0; i < s.length; i++) {
            byte[] temp = shortToBytes(s[i]);
            bytes[i * 2] = temp[0];
            bytes[i * 2 + 1] = temp[1];
        }
        return bytes;
    }

}
