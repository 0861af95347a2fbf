package cn.gardario.asr;

/**
 *   类说明：录音声音识别监听
 */

public interface VADListener {

    /**
     * 检测到开始说话时回调函数
     *
     */
    void onSpeakBegin();

    /**
     * 识别时间超时时回调函数
     *
     */
    void onVADTimeout();

    /**
     * 声音识别反馈的音量变化时回调函数
     *
     */
    void onUpdateVolume(int volume);

    /**
     * 声音识别在记录时回调函数
     *
     */
    void onRecordingData(boolean endpoint, byte[] data, int offset, int length);
}
