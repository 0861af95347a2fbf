/*
 * Moves engine events onto an Android Handler so that each is handled by an abstract msg* method
 * on that handler's thread. Senders call sendMessage with a code and an optional payload from any
 * thread, and the message is queued. handleMessage then casts the payload to the type its code
 * expects and dispatches it. Codes it does not list fall through to msgOther.
 */
package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

public abstract class RecognizerMessage {
    protected static final int MSG_RECORDING_START = 1;

    protected static final int MSG_RECORDING_STOP = 2;

    protected static final int MSG_RECORDING_ERROR = 3;

    protected static final int MSG_RECOGNITION_RESULT = 11;

    protected static final int MSG_RECOGNITION_STOP = 12;

    protected static final int MSG_RECOGNITION_ERROR = 13;

    protected static final int MSG_RECOGNITION_CANCEL = 14;

    protected static final int MSG_RECOGNITION_EXCEPTION = 15;

    protected static final int MSG_UPDATE_VOLUME = 22;

    protected static final int MSG_VAD_TIMEOUT = 21;

    protected static final int MSG_MAX_SPEECH_TIMEOUT = 23;

    protected static final int MSG_UPLOAD_USER_DATA = 24;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the subclass, so
     * that thread must have one, and every msg* method runs there.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Payload types by code: RECORDING_START needs a Boolean; UPDATE_VOLUME,
            // RECOGNITION_ERROR and UPLOAD_USER_DATA need an Integer; RECOGNITION_RESULT needs a
            // RecognitionResult. A wrong type, or a null that is unboxed, throws on the handler
            // thread.
            switch (msg.what) {
                case MSG_RECORDING_START:
                    msgRecordingStart((Boolean) msg.obj);
                    break;
                case MSG_RECORDING_STOP:
                    msgRecordingStop();
                    break;
                case MSG_RECORDING_ERROR:
                    msgRecordingError();
                    break;
                case MSG_VAD_TIMEOUT:
                    msgVADTimeout();
                    break;
                case MSG_MAX_SPEECH_TIMEOUT:
                    msgMaxSpeechTimeout();
                    break;
                case MSG_UPDATE_VOLUME:
                    msgUpdateVolume((Integer) msg.obj);
                    break;
                case MSG_RECOGNITION_RESULT:
                    msgRecognitionResult((RecognitionResult) msg.obj);
                    break;
                case MSG_RECOGNITION_STOP:
                    msgRecognitionStop();
                    break;
                case MSG_RECOGNITION_ERROR:
                    msgRecognitionError((Integer) msg.obj);
                    break;
                case MSG_RECOGNITION_CANCEL:
                    msgRecognitionCancel();
                    break;
                case MSG_RECOGNITION_EXCEPTION:
                    msgRecognitionException();
                    break;
                case MSG_UPLOAD_USER_DATA:
                    msgUploadUserData((Integer) msg.obj);
                    break;
                // Any other code, such as 4 or 25, is passed to msgOther with the raw Message.
                default:
                    msgOther(msg);
                    break;
            }
        }
    };

    protected void sendMessage(int what, Object obj) {
        if (null != msgHandler) {
            // obtainMessage takes a pooled Message carrying the code and payload, and sendToTarget
            // queues it so it is handled later, in order.
            msgHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    protected void sendMessage(int what) {
        if (null != msgHandler) {
            // An empty message has a null obj, so use it only for codes whose handler reads no
            // payload.
            msgHandler.sendEmptyMessage(what);
        }
    }

    protected abstract void msgRecordingStart(boolean success);

    protected abstract void msgRecordingStop();

    protected abstract void msgRecordingError();

    protected abstract void msgVADTimeout();

    protected abstract void msgMaxSpeechTimeout();

    protected abstract void msgUpdateVolume(int volume);

    protected abstract void msgRecognitionResult(RecognitionResult result);

    protected abstract void msgRecognitionStop();

    protected abstract void msgRecognitionError(int errorCode);

    protected abstract void msgRecognitionCancel();

    protected abstract void msgRecognitionException();
    
    protected abstract void msgUploadUserData(int error);

    protected abstract void msgOther(Message msg);
}
