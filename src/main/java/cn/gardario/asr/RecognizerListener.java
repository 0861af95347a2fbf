package cn.gardario.asr;

/**
 * Engine-side events added to OnlineRecognizerListener. RecognizerInterface implements this
 * interface and passes each event to its do* hook.
 */
public interface RecognizerListener extends OnlineRecognizerListener {
	
    /**
     * 结束时的回调函数
     * 
     */
    void onEnd(int error);

    /**
     * 上传用户词典时的回调函数
     * 
     * @param error
     */
    void onUploadUserData(int error);

    /**
     * 停止录音时的回调函数
     * 
     */
    void onRecordingStop();

    /**
     * 取消识别时的回调函数
     * 
     */
    void onCancel();

    /**
     * 正式开始录音时的回调函数
     * 
     */
    void onRecordingStart();

    /**
     * 录音数据的回调函数
     * 
     * @param success
     * @param buf
     * @param offset
     * @param size
     */
    void onRecordingData(boolean success, byte[] buf, int offset, int size);

    /**
     * 说话开始的回调函数
     * 
     */
    void onSpeakBegin();

}
