/*
 * Captures 16 kHz mono 16-bit PCM from the default microphone on its own thread and feeds it,
 * block by block, into a VAD that reports to the attached listener. Set the listener, VAD timeouts
 * and front-VAD flag before start(), since run() reads them once at the beginning. stopRecording()
 * or cancel(), called from another thread, ends the read loop. run() then flushes the VAD, reports
 * the stop, and releases the AudioRecord in a finally block.
 */
package cn.gardario.asr;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 *   类说明：录音线程
 */

public class RecordingThread extends Thread {
    /**
     * 16K采样率
     */
    public static final int FREQUENCY_16K = 16000;

    /**
     * Bytes per audio block; the capture buffer is eight blocks (19200 bytes) and each read takes
     * half a block.
     */
    private static final int BLOCK_SIZE = 2400;
    private static int FREQUENCY = FREQUENCY_16K;
    private static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int bufferSizeInBytes = BLOCK_SIZE * 8;

    static {
        // Raises the capture buffer to the platform minimum when 19200 bytes is too small for 16
        // kHz mono 16-bit; a negative error result from getMinBufferSize leaves 19200 in place.
        int minbufsize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        if (bufferSizeInBytes < minbufsize) {
            bufferSizeInBytes = minbufsize;

        }
    }

    /**
     * Volatile because stopRecording() is called from another thread while run() polls this flag
     * in its read loop.
     */
    private volatile boolean setToStopped = false;
    private RecordingListener listener = null;
    /**
     * Silence timeouts handed to the VAD at the start of run(); changing them after the thread has
     * started has no effect.
     */
    private int frontSil = 3000;
    private int backSil = 1000;
    private boolean frontVadEnabled = false;

    private AudioRecord audioRecord = null;

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    /** 通知录音停止 */
    public void stopRecording() {
        LogUtil.d("recording is asked to stop");
        setToStopped = true;
    }

    /** 取消录音 */
    public void cancel() {
        stopRecording();
        // Clearing the listener also ends the read loop, which checks it, and suppresses the stop
        // and error callbacks.
        this.listener = null;
    }

    @SuppressLint("MissingPermission")
    private boolean startRecording() {
        RecordingListener l = this.listener;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, FREQUENCY, CHANNEL, ENCODING,
                bufferSizeInBytes);

        boolean result = false;
        // A recorder that failed to initialize is reported as onRecordingStart(false), and run()
        // skips capture; the finally block in run() still releases it.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            l = this.listener;
            if (l != null)
                l.onRecordingStart(true);
            result = true;
        } else {
            l = this.listener;
            if (l != null)
                l.onRecordingStart(false);
        }

        return result;
    }

    @Override
    public void run() {
        boolean error = false;

        RecordingListener l = this.listener;

        VAD vad = new VAD(FREQUENCY, this.listener);
        vad.setTimeout(frontSil, backSil);
        vad.setFrontVadEnabled(frontVadEnabled);

        try {
            if (startRecording()) {
                // 1200 bytes is 600 16-bit mono samples, which is 37.5 ms of audio at 16000 Hz.
                byte[] recordBuffer = new byte[BLOCK_SIZE / 2];// 1200 字节
                while (!setToStopped && listener != null) { //按下无停止，收音退出
                        if (audioRecord.read(recordBuffer, 0, recordBuffer.length) > 0) {
                            vad.write(recordBuffer, 0, recordBuffer.length);
                        }
                }

                // Flushes whatever the VAD still holds before the listener hears that recording
                // stopped.
                vad.flush();
                l = this.listener;
                if (l != null) {
                    l.onRecordingStop();
                }
                LogUtil.d("recording stopped");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        } finally {
            if (audioRecord != null) {
                // stop() is only called on an initialized recorder, so it is skipped after a
                // failed start; release() runs either way.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                    audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            vad.destory();
        }

        // The error callback comes after cleanup, so the recorder is already released when the
        // listener is told.
        if (error) {
            l = this.listener;
            if (l != null) {
                l.onRecordingError();
            }
        }
    }

    public void setVADTimeout(int frontSil, int backSil) {
        this.frontSil = frontSil;
        this.backSil = backSil;
    }

    public void setFrontVADEnabled(boolean enabled) {
        this.frontVadEnabled = enabled;
    }

}
