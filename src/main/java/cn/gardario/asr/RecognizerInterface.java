/*
 * Wraps a Recognizer engine, setting its server, service key, sample rate, VAD timeouts and model,
 * and relays its events to an OnlineRecognizerListener. Engine callbacks arrive through the
 * private recognizerListener, which forwards each one to a protected do* hook that subclasses may
 * override. When in-memory capture is enabled, start() resets the chunk list, doRecordingData
 * appends each chunk, and doRecordingStop prepends a WAV header sized to their total. The
 * recordingEnabled flag decides whether start() lets the engine record itself or expects PCM
 * pushed through writePcmData.
 */
package cn.gardario.asr;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecognizerInterface {

    public static final int GET_OPTION_WAVE_DATA = 20;

    protected static final int OPTION_SET_TIMEOUT = 10;

    /* 开启录音数据 */
    public static final int OPTION_SET_SAVE_WAVE_DATA = 20;

    /* 使能录音 */
    protected static final int OPTION_SET_RECORDING_ENABLED = 30;
    /* 录音数据添加Wav头 */
    protected static final int OPTION_SET_RECORDING_DATA_WAVE_HEAD = 40;

    /** 16000采样率 */
    public static final int RATE_16K = 16000;

    /** 8000采样率 */
    public static final int RATE_8K = 8000;

    /** 默认前端静音超时时间 */
    public static final int DEFAULT_FRONT_SIL = 3000;

    /** 默认后端静音超时时间 */
    public static final int DEFAULT_BACK_SIL = 1000;

    /**
     * Audio chunks in arrival order; after a stop with the header flag on, index 0 holds the WAV
     * header.
     */
    protected List<byte[]> recordingData = new ArrayList<byte[]>();

    /**
     * Read at start, on every chunk and at stop, so changing it mid-session affects only the later
     * steps.
     */
    private boolean isRecordingDataEnable = false;

    protected OnlineRecognizerListener listener;

    protected Recognizer recognizer;

    protected Context context;

    protected ErrorCode errorCode = new ErrorCode();

    /**
     * True lets the engine record on its own; false means the caller pushes PCM through
     * writePcmData.
     */
    private boolean recordingEnabled = true;

    private boolean addRecordingDataWavHeader = true;

    /**
     * A null serviceKey leaves the engine's key untouched, and port 80 is used until
     * setServerAddress changes it.
     */
    public RecognizerInterface(Context context, String serviceKey) {
        this.context = context;
        recognizer = new Recognizer(context);
        // The callback is registered before any other setup so that every engine event reaches the
        // do* hooks.
        recognizer.setListener(recognizerListener);
        recognizer.setServer("asr.example", (short) 80);
        if (null != serviceKey) {
            recognizer.setServiceKey(serviceKey);
        }
    }

    

	public void setServerAddress(String domain, short port) {
        recognizer.setServer(domain, port);
    }

    /**
     * 设置采样率
     * 
     * @param rate
     */
    public void setSampleRate(int rate) {
        recognizer.getParams().setSampleRate(rate);
    }

    /**
     * 设置前端vad
     * 
     * @param enabled
     */
    protected void setFrontVADEnabled(boolean enabled) {
        recognizer.setFrontVADEnabled(enabled);
    }

    /**
     * 写入录音数据
     * 
     * @param buf
     * @param offset
     * @param size
     */
    protected void writePcmData(byte[] buf, int offset, int size) {

        // PCM is forwarded only while built-in recording is off, and a null buffer or non-positive
        // size is ignored. The bytes are copied out: offset 320 and size 640 copy buf[320..959]
        // into a new 640-byte array, which is passed with offset 0.
        if (!recordingEnabled && null != buf && size > 0) {
            byte[] data = new byte[size];
            System.arraycopy(buf, offset, data, 0, size);
            recognizer.onRecordingData(true, data, 0, size);
        }
    }

    /**
     * 获取选项的值
     * 
     * @param id 选项
     * @return 选项的值，未知选项返回null
     */
    protected Object getOptionValue(int id) {
        if (id == GET_OPTION_WAVE_DATA) {
            return recognizer.getSessionId();
        } else if (id == GET_OPTION_WAVE_DATA) {
            return recordingData;
        } else if (OPTION_SET_RECORDING_DATA_WAVE_HEAD == id) {
            return Boolean.valueOf(addRecordingDataWavHeader);
        }
        
        return null;
    }

    /**
     * 设置选项
     * 
     * @param id
     * @param value
     */
    protected boolean setOption(int id, Object value) {
        // The value is cast to Boolean, so a null or non-Boolean value throws instead of being
        // ignored.
        if (id == OPTION_SET_RECORDING_ENABLED)
            this.recordingEnabled = (Boolean) value;
        else if (OPTION_SET_RECORDING_DATA_WAVE_HEAD == id) {
            addRecordingDataWavHeader = (Boolean) value;
        }
        return false;
    }

	protected void setTimeout(int millis) {
		recognizer.setTimeout(millis);
		
	}
    
    protected int getTimeout() {
		return recognizer.getTimeout();
	}

    /**
     * 设置引擎模型
     * 
	 * @param engine 模型名称
     * @return 是否设置成功
     */
    public boolean setEngine(String engine) {
        // Asks the shared RecognizerParams instance to accept the model name; a rejected name is
        // logged and false is returned.
        if (RecognizerParams.getInstance().setModelType(engine))
            return true;

        LogUtil.e("setEngine error: unkown param " + engine);
        return false;
    }

    /**
     * SDK版本号
     * 
     * @return
     */
    public static String getVersion() {
        return "1.3.18";
    }

    /**
     * 设置前后端静音超时时间
     * 
     * @param front
     * @param back
     */
    public void setVADTimeout(int front, int back) {
        recognizer.setVADTimeout(front, back);
    }

    /**
     * 是否打开录音数据保存到内存
     * 
     * @param enable
     */
    public void setRecordingDataEnable(boolean enable) {
        isRecordingDataEnable = enable;
    }

    protected void setListener(OnlineRecognizerListener l) {
        this.listener = l;
    }

    protected void start() {
        // Chooses the engine's full record-and-recognize start or recognition only, depending on
        // the recording flag.
        if (recordingEnabled) {
            recognizer.start();
        } else {
	        recognizer.startRecognition();
        }

        if (isRecordingDataEnable)
            recordingData = new ArrayList<byte[]>();
    }

    protected void stop() {
        recognizer.stop();
    }

    public void cancel() {
        recognizer.cancel();
    }

    protected void doResult(String result, boolean isLast) {
        // Each forwarding hook checks for a listener, so events before setListener are silently
        // dropped.
        if (null != listener)
            listener.onResult(result, isLast);
    }

    protected void doEnd(int error) {
    }

    protected void doVADTimeout() {
        if (null != listener)
            listener.onVADTimeout();
    }

    protected void doUpdateVolume(int volume) {
        if (null != listener)
            listener.onUpdateVolume(volume);
    }

    protected void doUploadUserData(int error) {
    }

    protected void doRecordingStop() {
        // With three 640-byte chunks the size is 1920, and a header for 1920 bytes is built with
        // the arguments 1 and RATE_16K. With no chunks nothing is added.
        if (isRecordingDataEnable && addRecordingDataWavHeader) {
            int size = 0;
            for (byte[] data : recordingData)
                size += data.length;

            if (size > 0) {
            	byte[] waveHeader = WaveHeader.getHeader(size,
            			1, RATE_16K);
            	// A null header leaves the list unchanged.
            	if( waveHeader!=null )
            		recordingData.add(0, waveHeader);
            }
        }
    }

    protected void doCancel() {
    }

    protected void doRecordingStart() {
        if (null != listener)
            listener.onRecognizerStart();
    }

    protected void doRecordingData(boolean success, byte[] buf, int offset, int size) {
        // The whole array is stored as it is; offset and size are not applied.
        if (isRecordingDataEnable)
            recordingData.add(buf);
    }

    protected void doRecognizerStart() {
        if (null != listener)
            listener.onRecognizerStart();
    }

    /**
     * Each engine callback forwards to the matching hook; results first pass through a new
     * AsrResultFormat.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        public void onResult(String result, boolean isLast) {
            AsrResultFormat arf = new AsrResultFormat();
            String resultOutput = arf.partial(result);
            doResult(resultOutput, isLast);
        }

        public void onEnd(int error) {
            doEnd(error);
        }

        public void onVADTimeout() {
            doVADTimeout();
        }

        public void onUpdateVolume(int volume) {
            doUpdateVolume(volume);
        }

        public void onUploadUserData(int error) {
            doUploadUserData(error);
        }

        public void onRecordingStop() {
            doRecordingStop();
        }

        public void onCancel() {
            doCancel();
        }

        public void onRecordingStart() {
            doRecordingStart();
        }

        public void onRecordingData(boolean success, byte[] buf, int offset, int size) {
            doRecordingData(success, buf, offset, size);

        }

        public void onRecognizerStart() {
            doRecognizerStart();
        }

        public void onSpeakBegin() {
            // The qualified call reaches the outer instance's overridable hook from the anonymous
            // class.
            RecognizerInterface.this.doSpeakBegin();

        }
    };

    protected void doSpeakBegin() {
    }
}
