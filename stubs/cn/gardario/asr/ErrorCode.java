/*
 * Small stand-in for the speech vendor's SDK part: the error codes the stand-in Recognizer reports
 * through onEnd, and their conversion to USCError.
 */
package cn.gardario.asr;

import cn.gardario.common.USCError;

public class ErrorCode {

    /** 成功 */
    public static final int NO_ERROR = 0;

    /** 录音设备启动失败 */
    public static final int RECORDING_START_FAILED = -1;

    /** 录音过程出错 */
    public static final int RECORDING_EXCEPTION = -2;

    /** 识别过程出错 */
    public static final int RECOGNITION_EXCEPTION = -3;

    /**
     * Wraps a non-zero onEnd code. Codes this class does not know get a generic message.
     */
    public static USCError createOralError(int code) {
        String msg;
        switch (code) {
            case RECORDING_START_FAILED:
                msg = "recording start failed";
                break;
            case RECORDING_EXCEPTION:
                msg = "recording error";
                break;
            case RECOGNITION_EXCEPTION:
                msg = "recognition error";
                break;
            default:
                msg = "error " + code;
                break;
        }
        return new USCError(code, msg);
    }
}
