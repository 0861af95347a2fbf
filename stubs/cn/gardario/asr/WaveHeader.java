/*
 * Small stand-in for the speech vendor's SDK part: builds the 44-byte RIFF/WAVE header for 16-bit
 * PCM data.
 */
package cn.gardario.asr;

public class WaveHeader {

    private static final short BITS_PER_SAMPLE = 16;

    /**
     * Header for dataSize bytes of 16-bit little-endian PCM with the given channels and sample
     * rate. All numbers in the header are little-endian.
     */
    public static byte[] getHeader(int dataSize, int channels, int sampleRate) {
        int byteRate = sampleRate * channels * BITS_PER_SAMPLE / 8;
        short blockAlign = (short) (channels * BITS_PER_SAMPLE / 8);

        byte[] header = new byte[44];
        writeString(header, 0, "RIFF");
        // RIFF chunk size: the whole file minus the 8 bytes of "RIFF" and this field.
        writeInt(header, 4, 36 + dataSize);
        writeString(header, 8, "WAVE");
        writeString(header, 12, "fmt ");
        writeInt(header, 16, 16);
        // Format 1 is uncompressed PCM.
        writeShort(header, 20, (short) 1);
        writeShort(header, 22, (short) channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, BITS_PER_SAMPLE);
        writeString(header, 36, "data");
        writeInt(header, 40, dataSize);
        return header;
    }

    private static void writeString(byte[] buf, int pos, String s) {
        for (int i = 0; i < s.length(); i++) {
            buf[pos + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] buf, int pos, int v) {
        buf[pos] = (byte) v;
        buf[pos + 1] = (byte) (v >> 8);
        buf[pos + 2] = (byte) (v >> 16);
        buf[pos + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] buf, int pos, short v) {
        buf[pos] = (byte) v;
        buf[pos + 1] = (byte) (v >> 8);
    }
}
