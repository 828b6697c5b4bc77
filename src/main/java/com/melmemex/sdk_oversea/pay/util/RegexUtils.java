/*
 * Returns, for the first match of a regular expression in a string, its first capture group, or
 * the whole match when the pattern has no groups. Compiled patterns are cached by their source
 * text in a concurrent map that only grows. Null, empty or unmatched input gives an empty string.
 */
package com.melmemex.sdk_oversea.pay.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则匹配工具
 */

public final class RegexUtils {
	private static final ConcurrentHashMap<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<String, Pattern>()/*已缓存正则*/;

	public static String extractGroup(String regexp, String str) {
        // 1.字符串为空时直接返回""
        String result = "";
        if (!isEmpty(str)) {
        	// 2.从缓存中获取正则，没有则编译并缓存
            Pattern pattern;
            // On a miss the pattern is compiled and stored; two threads missing on the same text
            // each compile it and the later put wins.
            if (PATTERN_CACHE.containsKey(regexp)) {
                pattern = PATTERN_CACHE.get(regexp);
            } else {
                pattern = Pattern.compile/*将给定的正则表达式编译到模式中*/(regexp);
                PATTERN_CACHE.put(regexp, pattern);
            }
            // 3.使用模式和给定的输入数据构造匹配器——将一个字符序列和一个表达式匹配
            Matcher matcher = pattern.matcher(str);
            // 4.尝试查找字符串中下一个与正则匹配的子串,如果找到
            if (matcher.find()) {
            	// 5.如果存在捕获组
                if (matcher.groupCount() > 0) {
                	// 6.取第一个捕获组的匹配
                    result = matcher.group(1);
                } else {
                    result = matcher.group();
                }
            }
        }
        return result;
    }

    /**
     * 检测字符串是否为空
     * @param str 待检测的字符串
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings are not empty here.
        return str == null || str.length() == 0;
    }
}
