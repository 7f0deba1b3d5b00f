package com.calberia.juxian.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** Milliseconds (as text) to "yyyy年MM月dd日 HH:mm", the form the date pickers write. */
    public static String getStrTime2(String millis) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }
}
