/*
 * Small stand-in for the speech vendor's SDK part: the recognition engine. It records through
 * RecordingThread and VAD and reports recording, volume, VAD and end events to its listener. The
 * recognition itself needs the vendor's server, so here it gives one empty final result and ends
 * without error; the server, key and oral evaluation settings are only stored.
 */
package cn.gardario.asr;

import android.content.Context;
import android.os.Message;

import java.util.UUID;

/**
 * Events from the recording thread are posted through RecognizerMessage, so the listener gets
 * them on the thread that created the Recognizer, which must have a Looper. Recording data is
 * the exception: it is passed on at once, on the thread that delivers it.
 */
public class Recognizer extends RecognizerMessage implements RecordingListener {

    private static final int MSG_SPEAK_BEGIN = 31;

    /** 16-bit mono at RecordingThread's 16 kHz. */
    private static final int BYTES_PER_MS = RecordingThread.FREQUENCY_16K * 2 / 1000;

    private Context context;
    private RecognizerListener listener;

    private String serverHost;
    private short serverPort;
    private String serviceKey;
    private String oralText;
    private String oralTask;
    private String oralExt1;
    private String oralExt2;

    private int frontSil = RecognizerInterface.DEFAULT_FRONT_SIL;
    private int backSil = RecognizerInterface.DEFAULT_BACK_SIL;
    private boolean frontVadEnabled = false;
    /** Longest audio, in milliseconds, taken in one session. */
    private int timeout = 60000;

    /** Only used on the listener's thread. Null when this session does not record. */
    private RecordingThread recordingThread;
    private boolean recognizing = false;
    private boolean finishing = false;
    private String sessionId;

    /** Only used on the thread that delivers recording data. */
    private long recordedBytes;
    private boolean maxSpeechSent;

    public Recognizer(Context context) {
        this.context = context;
    }

    public void setListener(RecognizerListener listener) {
        this.listener = listener;
    }

    public void setServer(String host, short port) {
        this.serverHost = host;
        this.serverPort = port;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public void setOralText(String oralText) {
        this.oralText = oralText;
    }

    public void setOralTask(String oralTask) {
        this.oralTask = oralTask;
    }

    public void setOralExt1(String oralExt1) {
        this.oralExt1 = oralExt1;
    }

    public void setOralExt2(String oralExt2) {
        this.oralExt2 = oralExt2;
    }

    public RecognizerParams getParams() {
        return RecognizerParams.getInstance();
    }

    /**
     * Applies from the next start.
     */
    public void setVADTimeout(int frontSil, int backSil) {
        this.frontSil = frontSil;
        this.backSil = backSil;
    }

    public void setFrontVADEnabled(boolean enabled) {
        this.frontVadEnabled = enabled;
    }

    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Id of the current or last session, null before the first start.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Starts a session that records from the microphone. The session ends after recording stops,
     * whether through stop, a VAD timeout or the maximum length.
     */
    public void start() {
        beginSession();
        recordingThread = new RecordingThread();
        recordingThread.setVADTimeout(frontSil, backSil);
        recordingThread.setFrontVADEnabled(frontVadEnabled);
        recordingThread.setListener(this);
        recordingThread.start();
    }

    /**
     * Starts a session without recording; audio comes through onRecordingData and the session ends
     * on stop.
     */
    public void startRecognition() {
        beginSession();
        listener.onRecognizerStart();
    }

    public void stop() {
        if (recordingThread != null)
            recordingThread.stopRecording();
        else if (recognizing)
            finishRecognition();
    }

    /**
     * Ends the session at once with onCancel; no result or onEnd follows.
     */
    public void cancel() {
        if (recordingThread != null) {
            recordingThread.cancel();
            recordingThread = null;
        }
        recognizing = false;
        sendMessage(MSG_RECOGNITION_CANCEL);
    }

    private void beginSession() {
        sessionId = UUID.randomUUID().toString();
        recognizing = true;
        finishing = false;
        recordedBytes = 0;
        maxSpeechSent = false;
    }

    /**
     * Stand-in for the server's answer: one empty final result, then the end without error.
     */
    private void finishRecognition() {
        if (finishing)
            return;
        finishing = true;
        RecognitionResult result = new RecognitionResult();
        result.text = "";
        result.isLast = true;
        sendMessage(MSG_RECOGNITION_RESULT, result);
        sendMessage(MSG_RECOGNITION_STOP);
    }

    /* RecordingListener, called on the recording thread */

    public void onRecordingStart(boolean result) {
        sendMessage(MSG_RECORDING_START, Boolean.valueOf(result));
    }

    public void onRecordingError() {
        sendMessage(MSG_RECORDING_ERROR);
    }

    public void onRecordingStop() {
        sendMessage(MSG_RECORDING_STOP);
    }

    public void onSpeakBegin() {
        sendMessage(MSG_SPEAK_BEGIN);
    }

    public void onVADTimeout() {
        sendMessage(MSG_VAD_TIMEOUT);
    }

    public void onUpdateVolume(int volume) {
        sendMessage(MSG_UPDATE_VOLUME, Integer.valueOf(volume));
    }

    /**
     * Also called by RecognizerInterface with audio it was given. Past the timeout length, the
     * session is asked to stop once.
     */
    public void onRecordingData(boolean endpoint, byte[] data, int offset, int length) {
        listener.onRecordingData(endpoint, data, offset, length);
        recordedBytes += length;
        if (!maxSpeechSent && recordedBytes >= (long) timeout * BYTES_PER_MS) {
            maxSpeechSent = true;
            sendMessage(MSG_MAX_SPEECH_TIMEOUT);
        }
    }

    /* RecognizerMessage, run on the listener's thread. Events after the session ended are dropped. */

    @Override
    protected void msgRecordingStart(boolean success) {
        if (!recognizing)
            return;
        if (success) {
            listener.onRecordingStart();
        } else {
            recordingThread = null;
            msgRecognitionError(ErrorCode.RECORDING_START_FAILED);
        }
    }

    @Override
    protected void msgRecordingStop() {
        if (!recognizing)
            return;
        recordingThread = null;
        listener.onRecordingStop();
        finishRecognition();
    }

    @Override
    protected void msgRecordingError() {
        if (!recognizing)
            return;
        recordingThread = null;
        msgRecognitionError(ErrorCode.RECORDING_EXCEPTION);
    }

    @Override
    protected void msgVADTimeout() {
        if (!recognizing)
            return;
        listener.onVADTimeout();
        stop();
    }

    @Override
    protected void msgMaxSpeechTimeout() {
        if (!recognizing)
            return;
        LogUtil.d("max speech time reached: " + timeout + " ms");
        stop();
    }

    @Override
    protected void msgUpdateVolume(int volume) {
        if (recognizing)
            listener.onUpdateVolume(volume);
    }

    @Override
    protected void msgRecognitionResult(RecognitionResult result) {
        if (recognizing)
            listener.onResult(result.text, result.isLast);
    }

    @Override
    protected void msgRecognitionStop() {
        if (!recognizing)
            return;
        recognizing = false;
        listener.onEnd(ErrorCode.NO_ERROR);
    }

    @Override
    protected void msgRecognitionError(int errorCode) {
        if (!recognizing)
            return;
        recognizing = false;
        LogUtil.e("recognition error " + errorCode);
        listener.onEnd(errorCode);
    }

    @Override
    protected void msgRecognitionCancel() {
        listener.onCancel();
    }

    @Override
    protected void msgRecognitionException() {
        msgRecognitionError(ErrorCode.RECOGNITION_EXCEPTION);
    }

    @Override
    protected void msgUploadUserData(int error) {
        listener.onUploadUserData(error);
    }

    @Override
    protected void msgOther(Message msg) {
        if (msg.what == MSG_SPEAK_BEGIN && recognizing)
            listener.onSpeakBegin();
    }
}
