/*
 * Adapts a Recognizer for oral evaluation. It builds and configures the engine, forwards start,
 * stop, cancel and evaluation parameters to it, and registers itself as the engine's listener.
 * Engine callbacks are translated into calls on the USCRecognizerListener set by setListener. Each
 * forward is skipped while that listener is null, and several engine events have no counterpart
 * and are dropped here.
 */
package cn.gardario.oral;

import android.content.Context;

import cn.gardario.asr.ErrorCode;
import cn.gardario.asr.Recognizer;
import cn.gardario.asr.RecognizerListener;

/**
 *   类说明：口语评测识别实现类
 */

public class USCRecognizer implements RecognizerListener{
    private Recognizer recognizer;
    private USCRecognizerListener listener;

    /**
     * 设置监听函数
     *
     */
    public void setListener(USCRecognizerListener listener) {
        this.listener = listener;

    }

    /**
     * 初始化分配识别引擎
     *
     */
    public USCRecognizer(Context context) {
        this.recognizer = new Recognizer(context);
        // Sets the default service key and a default server on port 80; setServerAddress can
        // replace the server later.
        this.recognizer.setServiceKey("YOUR_SERVICE_KEY");
        // Registering this object routes every engine callback through the overrides below.
        this.recognizer.setListener(this);
        this.recognizer.setServer("eval.speech.example", (short)80);
    }

    /**
     * 开始识别
     *
     */
    public void start() {
        recognizer.start();
    }

    /**
     * 停止识别
     *
     */
    public void stop() {
        recognizer.stop();
    }

    public void cancel() {
        recognizer.cancel();
    }

    /**
     * 设置口语评测文本
     *
     */
    public void setOralText(String oralText) {
        recognizer.setOralText(oralText);
    }

    /**
     * 设置口语评测服务地址
     *
     */
    public void setServerAddress(String host, short port) {
        recognizer.setServer(host, port);
    }

    /**
     * 设置口语评测体系参数
     *
     */
    public void setOralTask(String oralTask) {
        recognizer.setOralTask(oralTask);
    }

    /**
     * 设置口语评测Ext1参数
     *
     */
    public void setOralExt1(String oralExt1) {
        recognizer.setOralExt1(oralExt1);
    }

    /**
     * 设置口语评测Ext2参数
     *
     */
    public void setOralExt2(String oralExt2) {
        recognizer.setOralExt2(oralExt2);
    }


    @Override
    public void onResult(String results, boolean isLast) {
        if (listener != null) {
            listener.onResult(results, isLast);
        }
    }


    @Override
    public void onRecordingStart() {
        // The engine's recording start is reported to the client as the start of oral evaluation.
        if (listener != null) {
            listener.onBeginOral();
        }
    }


    /**
     * The recording stop is not forwarded; the client learns of the end through onEndOral.
     */
    @Override
    public void onRecordingStop() {
    }

    @Override
    public void onVADTimeout() {
        if(listener != null) {
            listener.onVADTimeout();
        }
    }


    @Override
    public void onUpdateVolume(int volume) {
        if(listener != null) {
            listener.onUpdateVolume(volume);
        }
    }


    @Override
    public void onEnd(int error) {
        if(listener != null) {
            // Error code 0 means success and yields onEndOral(null). Any other code is wrapped by
            // ErrorCode.createOralError, so the client checks the error object for null instead of
            // reading a number.
            if(error == 0) {
                listener.onEndOral(null);
            } else {
                listener.onEndOral(ErrorCode.createOralError(error));
            }
        }
    }


    @Override
    public void onRecordingData(boolean endpoint, byte[] data, int offset,
                                int length) {
        if (listener != null) {
            // Only the array is forwarded. Offset, length and the endpoint flag are dropped, so
            // the client receives the whole array as the engine passed it.
            listener.onRecordingBuffer(data);
        }

    }

    /**
     * Speech-begin, cancel, recognizer-start and upload events are not passed on to the client.
     */
    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRecognizerStart() {

    }

    @Override
    public void onUploadUserData(int error) {

    }
}
