/*
 * Small stand-in for the speech vendor's SDK part: an energy-based voice activity detector for
 * 16-bit little-endian mono PCM. It cuts the audio into 20 ms frames and reports each frame's
 * volume and data, the start of speech, and front and back silence timeouts.
 */
package cn.gardario.asr;

public class VAD {

    /** Frame length in milliseconds. At 16 kHz a frame is 320 samples, 640 bytes. */
    private static final int FRAME_MS = 20;

    /** Consecutive loud frames needed for speech begin: 5 frames, 100 ms. */
    private static final int SPEECH_BEGIN_FRAMES = 5;

    /** A frame is loud when its level is this many dB above the noise floor... */
    private static final double SPEECH_MARGIN_DB = 10;

    /** ...and at least this level. 16-bit full scale is about 90 dB. */
    private static final double MIN_SPEECH_DB = 50;

    /** Fraction of the gap by which the noise floor rises on each quiet frame. */
    private static final double NOISE_RISE = 0.05;

    /** Level reported as volume 100. */
    private static final double FULL_SCALE_DB = 90.3;

    private VADListener listener;
    private int frontSil = RecognizerInterface.DEFAULT_FRONT_SIL;
    private int backSil = RecognizerInterface.DEFAULT_BACK_SIL;
    private boolean frontVadEnabled = false;

    private byte[] frame;
    private int framePos = 0;

    /** Negative until the first frame sets it. */
    private double noiseDb = -1;
    private int loudFrames = 0;
    private boolean speaking = false;
    private boolean timeoutSent = false;
    /** Milliseconds of audio before speech begin, then of silence since the last loud frame. */
    private int silenceMs = 0;

    public VAD(int sampleRate, VADListener listener) {
        this.listener = listener;
        frame = new byte[sampleRate * FRAME_MS / 1000 * 2];
    }

    /**
     * frontSil: milliseconds without speech before a timeout, applied only when front VAD is
     * enabled. backSil: milliseconds of silence after speech before a timeout.
     */
    public void setTimeout(int frontSil, int backSil) {
        this.frontSil = frontSil;
        this.backSil = backSil;
    }

    public void setFrontVadEnabled(boolean enabled) {
        this.frontVadEnabled = enabled;
    }

    /**
     * Buffers the bytes and processes every complete frame. A frame's data goes to the listener
     * as a new array, so the caller may reuse buf.
     */
    public void write(byte[] buf, int offset, int length) {
        while (length > 0) {
            int n = Math.min(length, frame.length - framePos);
            System.arraycopy(buf, offset, frame, framePos, n);
            framePos += n;
            offset += n;
            length -= n;
            if (framePos == frame.length) {
                processFrame();
                framePos = 0;
            }
        }
    }

    /**
     * Passes on the bytes of an incomplete last frame, without analysing them.
     */
    public void flush() {
        if (framePos > 0) {
            byte[] data = new byte[framePos];
            System.arraycopy(frame, 0, data, 0, framePos);
            listener.onRecordingData(speaking && !timeoutSent, data, 0, data.length);
        }
        framePos = 0;
    }

    public void destory() {
        listener = null;
        frame = null;
    }

    private void processFrame() {
        double db = levelDb(frame, frame.length);
        if (noiseDb < 0)
            noiseDb = db;
        boolean loud = db > Math.max(MIN_SPEECH_DB, noiseDb + SPEECH_MARGIN_DB);
        if (!loud) {
            // The floor drops at once to a quieter frame and rises slowly towards louder ones.
            if (db < noiseDb)
                noiseDb = db;
            else
                noiseDb += (db - noiseDb) * NOISE_RISE;
        }

        int volume = (int) Math.round(db * 100 / FULL_SCALE_DB);
        listener.onUpdateVolume(Math.min(100, Math.max(0, volume)));

        // After a timeout, detection stops; volume and data are still passed on.
        if (!timeoutSent) {
            if (!speaking) {
                loudFrames = loud ? loudFrames + 1 : 0;
                if (loudFrames >= SPEECH_BEGIN_FRAMES) {
                    speaking = true;
                    silenceMs = 0;
                    listener.onSpeakBegin();
                } else {
                    silenceMs += FRAME_MS;
                    if (frontVadEnabled && silenceMs >= frontSil) {
                        timeoutSent = true;
                        listener.onVADTimeout();
                    }
                }
            } else {
                silenceMs = loud ? 0 : silenceMs + FRAME_MS;
                if (silenceMs >= backSil) {
                    timeoutSent = true;
                    listener.onVADTimeout();
                }
            }
        }

        byte[] data = new byte[frame.length];
        System.arraycopy(frame, 0, data, 0, data.length);
        // endpoint is true for frames inside detected speech.
        listener.onRecordingData(speaking && !timeoutSent, data, 0, data.length);
    }

    /**
     * RMS level in dB relative to one sample step, from 0 for silence to about 90.3 for a full
     * scale square wave.
     */
    private static double levelDb(byte[] pcm, int length) {
        int samples = length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }
}
