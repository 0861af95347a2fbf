/*
 * Turns raw recognizer output into punctuated Chinese text: partialNoSave strips tokens and turns
 * break and silence markers into commas, partial streams fragments while withholding a trailing
 * comma, and sentence closes with a question mark or full stop. lastText and lastSymbol carry
 * state between calls until reset clears them.
 */
package cn.gardario.asr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 语音识别结果格式化工具
 */

public class AsrResultFormat {
    static final Pattern headSymbol = Pattern.compile("^，");
    static final Pattern tailedSymbol = Pattern.compile("，$");
    /**
     * Comma withheld from the previous partial result, prepended to the next fragment so a
     * streamed fragment does not end on a comma.
     */
    public String lastSymbol = "";
    public String lastText = "";

    public String partial(String text) {
        String s = "";
        if (text != null && !"".equals(text)) {
            String ret = partialNoSave(text);
            // With nothing accumulated yet or a comma already pending, a leading comma is dropped
            // so output neither starts with one nor doubles it.
            if ("".equals(lastText) || !"".equals(lastSymbol))
                ret = headSymbol.matcher(ret).replaceAll("");
            lastText += ret;

            // E.g. "你好</s>" returns "你好" and withholds "，"; a following "世界" then returns "，世界".
            if (existTailedSymbol(ret)) {
                Pattern pt4 = Pattern.compile("，$");
                s = pt4.matcher(ret).replaceAll("");
                lastSymbol = "，";
            } else {
                s = lastSymbol + ret;
                lastSymbol = "";
            }
        }
        return s;
    }

    public String partialNoSave(String text) {
        String ret = "";
        if (text != null && !"".equals(text)) {
            Pattern pt1 = Pattern.compile("<s>|<unk>|\\s+");
            Pattern pt2 = Pattern.compile("(</s>)+|<SIL>");
            Pattern pt3 = Pattern.compile("，，");

            String ret1 = pt1.matcher(text).replaceAll("");
            // Runs of </s> and <SIL> become one comma, then adjacent comma pairs are merged.
            ret1 = pt2.matcher(ret1).replaceAll("，");
            ret = pt3.matcher(ret1).replaceAll("，");
            // If accumulated text already ends in a comma, a trailing comma on the new text is
            // dropped.
            if (existTailedSymbol(lastText))
                ret = tailedSymbol.matcher(ret).replaceAll("");
        }
        return ret;
    }

    public boolean existHeadSymbol(String text) {
        boolean result;
        if ("".equals(text))
            result = false;
        else {
            Pattern pt = Pattern.compile("^，");
            Matcher m = pt.matcher(text);
            result = m.find();
        }
        return result;
    }

    public boolean existTailedSymbol(String text) {
        boolean result;
        if ("".equals(text))
            result = false;
        else {
            Pattern pt = Pattern.compile("，$");
            Matcher m = pt.matcher(text);
            result = m.find();
        }
        return result;
    }

    public String sentence(String text) {
        Pattern pt1 = Pattern.compile("(，$)");
        Pattern pt2 = Pattern.compile("([吗呢]$)|(^(请问)|(为(什么|啥))|(怎么))");

        String ret = partialNoSave(text);
        ret = pt1.matcher(ret).replaceAll("");

        if (!"".equals(ret) || !"".equals(lastText)) {
            if ("".equals(lastText) || !"".equals(lastSymbol))
                ret = headSymbol.matcher(ret).replaceAll("");
            if (!"".equals(lastText)) {
                ret = lastSymbol + ret;
                lastSymbol = "";
            }

            // Question mark for text ending in 吗 or 呢, starting with 请问, or containing 为什么, 为啥 or
            // 怎么; e.g. "你好吗" becomes "你好吗？".
            Matcher m = pt2.matcher(ret);
            if (m.find())
                ret += "？";
            else
                ret += "。";

        }
        return ret;
    }

    public void reset() {
        lastText = "";
        lastSymbol = "";
    }

}
