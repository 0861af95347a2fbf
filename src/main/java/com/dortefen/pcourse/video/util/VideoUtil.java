/*
 * Stateless static helpers for the video screens: they convert clock text to milliseconds, test
 * for digit-and-dot strings, shorten text to a width budget, and round doubles to two decimals.
 */
package com.dortefen.pcourse.video.util;

import com.tools.EmptyUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class VideoUtil {
	/**
	 * Splits on ':' and '.' and reads the fields by position as hours, minutes, seconds and
	 * milliseconds; e.g. "01:02:03.4" gives 3600000 + 120000 + 3000 + 4 = 3723004. A fifth field
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int changVideoTime(String time) {
		int result = 0;
		if (time == null || "".equals(time)) {
			return result;
		}
		StringTokenizer token = new StringTokenizer(time,
				":.");
		String[] array = new String[4];
		int i = 0;
		while (token.hasMoreTokens()) {
			array[i] = token.nextToken();
			i++;
		}

		if (EmptyUtils.isNotEmpty(array[0])) {
			result = result + Integer.parseInt(array[0]) * 60 * 60 * 1000;
		}

		if (EmptyUtils.isNotEmpty(array[1])) {
			result = result + Integer.parseInt(array[1]) * 60 * 1000;
		}

		if (EmptyUtils.isNotEmpty(array[2])) {
			result = result + Integer.parseInt(array[2]) * 1000;
		}

		if (EmptyUtils.isNotEmpty(array[3])) {
			result = result + Integer.parseInt(array[3]);
		}

		return result;
	}
	
	   /**
     * 判断是否为浮点数，包括double和float
     * 
     * @param str
     *            传入的字符窜
     * @return 是浮点数返回true,否则返回false
     */
    public static boolean isNumeric(String str) {
            // Allows digits and dots only, so "" and "1.2.3" both pass while "-1" fails; a null
            // str throws NullPointerException.
            Pattern pattern = Pattern.compile("[0-9.]*");
            return pattern.matcher(str).matches(); 
    } 
    /**
     * Chars above 255 count as two units. "..." is added when characters were cut. "ab中文" with 4
     * gives "ab中...".
     * null gives "".
     */
    public static String truncate(String str, int byteLength) { 
        if (str == null) { 
            str = ""; 
        } else { 
            try { 
                if (str.length() != 0) { 
                    char[] item = str.toCharArray(); 
                    int i = 0; 
                    int len = 0; 
                    // 大于0xFF的字符按两个字节计算
                    while (len < byteLength && i < item.length) { 
                        if (item[i] > 255) { 
                            len += 2; 
                        } else { 
                            len += 1; 
                        } 
                        i++; 
                    } 
                    // In that case the step back drops the overflowing char, giving "ab...".
                    if (len > byteLength) { 
                        i--; 
                    } 
                    if (i < item.length) { 
                        str = new String(item, 0, i) + "..."; 
                    } else { 
                        str = new String(item, 0, i); 
                    } 
                } 
            } catch (Exception e) { 
                e.printStackTrace(); 
            } 
        } 
        return str; 
    } 

    /**
     * 格式化double只要小数点两位
     */
    public static double formatDou(double dou) {
        // Rounds half-even to two decimals, e.g. 3.14159 gives 3.14.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // 需要格式化的数字
        return Double.parseDouble(df.format(dou));
    }
}
