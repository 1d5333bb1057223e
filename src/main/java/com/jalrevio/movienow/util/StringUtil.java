/*
 * Two string helpers: one strips all whitespace from text, the other takes the host part of a
 * link.
 */
package com.jalrevio.movienow.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 过滤文本中的空格与换行符
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        try{
            String dest = "";
            if (str != null) {
                // The \s* alternative already covers tab, CR and LF, so "a b\nc" becomes "abc".
                // Null input yields an empty string.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            return dest;
        }catch (Exception e){
        }
        return str;
    }

    // 获取链接的dom部分
    public static String getDom(String link){
        try {
            link = link.replaceFirst("http://","");
            link = link.replaceFirst("https://","");
            String[] parts = link.split("/");
            if (parts.length>0) return parts[0];
        }catch (Exception e){
            return link;
        }
        return link;
    }
}
