/*
 * Null-safe string checks for blank text, blank-or-"null" text, and phone numbers matched against
 * HttpConfig.MATCHPHONE.
 */
package com.calterel.chargingpile.utils;

import com.calterel.chargingpile.config.HttpConfig;

/**
 * 字符串判断
 */
public class StringUtil {

    /**
     * null 或去掉空格后为空
     */
    public static boolean empty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 同 empty，另把文字 "null" 也当作空（网页标题）
     */
    public static boolean emptyAll(String str) {
        return empty(str) || "null".equals(str.trim());
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // A null input returns false instead of throwing, and String.matches requires the whole
        // string to match the pattern.
        return mobiles != null && mobiles.matches(HttpConfig.MATCHPHONE);
    }
}
