/*
 * Small stand-in for the speech vendor's SDK part: the public listener of an online recognition
 * session. RecognizerListener adds the engine-side events.
 */
package cn.gardario.asr;

public interface OnlineRecognizerListener {

    /**
     * 识别结果回调，isLast 为 true 表示本次识别的最后一段结果
     */
    void onResult(String result, boolean isLast);

    /**
     * 静音超时回调
     */
    void onVADTimeout();

    /**
     * 音量回调，范围 0-100
     */
    void onUpdateVolume(int volume);

    /**
     * 识别开始回调
     */
    void onRecognizerStart();
}
