package cn.gardario.asr;

/**
 *   类说明：录音回调函数
 */

public interface RecordingListener extends VADListener {
    /**
     * 录音启动时回调函数
     *
     */
    void onRecordingStart(boolean result);

    /**
     * 录音出错时回调函数
     *
     */
    void onRecordingError();

    /**
     * 录音结束时回调函数
     *
     */
    void onRecordingStop();
}
