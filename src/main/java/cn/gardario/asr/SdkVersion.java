/*
 * Holds the SDK version string and prints it, without a newline, when run directly.
 */
package cn.gardario.asr;

/**
 *   类说明：SDK的版本号说明
 *
 */
public class SdkVersion {

    /**
     * SDK版本号
     */
    public static final String version = "1.3.18";

    /**
     * 主函数输出SDK的版本号
     *
     */
    public static void main(String[] args) {
        System.out.print(version);
    }

}
