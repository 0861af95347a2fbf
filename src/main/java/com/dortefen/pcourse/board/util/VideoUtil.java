/*
 * Small static helpers for the board: parsing a clock-style time into milliseconds, checking that
 * a string holds only digits and dots, shortening text by display width, and rounding a double to
 * two decimals.
 */
package com.dortefen.pcourse.board.util;

import com.tools.EmptyUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtil {
	
	/**
	 * Splits on ':' and '.' and fills the fields from hours onward. "01:02:03.5" gives 3600000 +
	 * 120000 + 3000 + 5 = 3723005, so the last field is taken as raw milliseconds. "02:03" counts
	 * as 2 h 3 min. More than four tokens overflow the array, and a non-numeric token throws
	 * NumberFormatException.
	 */
	public static int changVideoTime(String time) {
		int times = 0;
		if(time == null || "".equals(time)) return times;
		StringTokenizer token = new StringTokenizer(time,":.");
		
		String timeItem[] = new String[4];
		int k = 0;
		while(token.hasMoreTokens()) {
			timeItem[k] = token.nextToken();
			k++;
		}
		if(EmptyUtils.isNotEmpty(timeItem[0])){
			times += Integer.parseInt(timeItem[0]) * 60 * 60 * 1000;
		}
		if(EmptyUtils.isNotEmpty(timeItem[1])){
			times += Integer.parseInt(timeItem[1]) * 60 * 1000;
		}
		if(EmptyUtils.isNotEmpty(timeItem[2])){
			times += Integer.parseInt(timeItem[2]) * 1000;
		}
		if(EmptyUtils.isNotEmpty(timeItem[3])){
			times += Integer.parseInt(timeItem[3]);
		}
		return times;
	}

	/**
	 * Accepts any mix of digits and dots, including "" and "1.2.3". A null argument throws from
	 * matcher.
	 */
	public static boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9.]*"); 
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false; 
		   } 
		   return true; 
	}
	
	/**
	 * Counts characters above 255 as two units. For example, "ab中文" with len 3 keeps "ab", and
	 * since characters were cut, it returns "ab...".
	 */
	public static String truncate(String s, int len) {       
	    if (s == null) {       
	        s = "";       
	    } else {       
	        try {       
	            if (s.length() != 0) {       
	                char[] charr = s.toCharArray();       
	                int count = 0;       
	                int i = 0;       
	                // 非单字节字符按两个长度计算
	                for (; count < len && i < charr.length; i++) {       
	                    if (charr[i] > 255) {       
	                        count += 2;       
	                    } else {       
	                        count++;       
	                    }       
	                }       
	
	                // The loop can overshoot by one when a double-width character pushes count
	                // past len, so i steps back to drop it. For "中文" with len 3, count goes 2,
	                // then 4, i becomes 2 and then 1, and the result is "中...". The appended "..."
	                // is not counted in len.
	                if (count > len) {       
	                    i--;       
	                }       
	
	                if (i < charr.length) {       
	                    s = new String(charr, 0, i) + "...";       
	                } else {       
	                    s = new String(charr, 0, i);       
	                }       
	            }       
	        } catch (Exception e) {       
	            e.printStackTrace();       
	        }       
	    }       
	
	    return s;       
	}
	
	/**
	 * 格式化小数点
	 * @param dou
	 * @return
	 */
	 public static double formatDou(double dou){
		 // Locale.US fixes '.' as the separator so parseDouble can read it back. DecimalFormat
		 // rounds half-even by default, so 3.14159 becomes "3.14" and then 3.14.
		 DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		 return Double.parseDouble(df.format(dou)) ;
	 }
}
