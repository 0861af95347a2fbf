package cn.gardario.oral;

import cn.gardario.common.USCError;

/**
 *   类说明：口语评测回调函数
 */

public interface USCRecognizerListener {

    /**
     * 识别结果回调函数
     *
     */
    void onResult(String results, boolean isLast);

    /**
     * 开始识别录音时回调函数
     *
     */
    void onBeginOral();

    /**
     * 结束识别录音时回调函数
     *
     */
    void onEndOral(USCError error);

    /**
     * 识别时间超时时回调函数
     *
     */
    void onVADTimeout();

    /**
     * 识别反馈的音量变化时回调函数
     *
     */
    void onUpdateVolume(int volume);

    /**
     * 识别时录音回调函数
     *
     */
    void onRecordingBuffer(byte[] buffer);
}
