/*
 * Small stand-in for the speech vendor's SDK part: the shared recognition parameters. They are
 * only stored; the recognition itself needs the vendor's server.
 */
package cn.gardario.asr;

public class RecognizerParams {

    /** 支持的引擎模型 */
    private static final String[] MODEL_TYPES = { "general", "poi", "song", "movietv", "medical" };

    private static RecognizerParams instance = new RecognizerParams();

    private String modelType = "general";

    private int sampleRate = RecognizerInterface.RATE_16K;

    /**
     * One instance is shared by every Recognizer.
     */
    public static RecognizerParams getInstance() {
        return instance;
    }

    /**
     * Returns false and keeps the current model for a name not in MODEL_TYPES.
     */
    public boolean setModelType(String type) {
        for (String t : MODEL_TYPES) {
            if (t.equals(type)) {
                modelType = type;
                return true;
            }
        }
        return false;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }
}
