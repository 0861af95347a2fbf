/*
 * Small stand-in for the speech vendor's SDK part: the error object handed to listeners when a
 * session ends with an error.
 */
package cn.gardario.common;

public class USCError {

    /** 错误码 */
    public final int code;

    /** 错误说明 */
    public final String msg;

    public USCError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
