/*
 * Callbacks for recognition results with a final-result flag, error codes, speech-length and
 * silence timeouts, and the end of recognition.
 */
package cn.gardario.asr;

public interface RecognitionListener {

	/*-
	 * @ Description:语音识别结果回调接口
	 * */
	public void onRecognitionResult(String result, boolean isLast);

	/*-
	 * @ Description:语音识别中断异常回调接口
	 * errorCode为识别错误码
	 * */
	public void onRecognitionError(int errorCode);
	/*-
	 * @ Description:语音识别时长达到上限回调
	 * */
	public void onRecognitionMaxSpeechTimeout();
	/*-
	 * @ Description:语音端点检测静音超时回调
	 * */
	public void onRecognitionVADTimeout();
	/*-
	 * @ Description:语音识别结束回调
	 * */
    public void onRecognitionEnd();

}
