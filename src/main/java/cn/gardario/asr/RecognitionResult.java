/*
 * Holds recognized text with a flag marking the final result.
 */
package cn.gardario.asr;

public class RecognitionResult {

	/*-
	 * @ Description:语音识别结果
	 * */
	public String text;
	public boolean isLast;
}
