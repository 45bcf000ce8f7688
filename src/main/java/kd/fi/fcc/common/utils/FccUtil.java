/*
 * Compares two dates by their text in a caller-chosen format.
 */
package kd.fi.fcc.common.utils;

import java.text.DateFormat;
import java.util.Date;

public class FccUtil {

    /**
     * 按给定格式判断两个日期是否同一天
     */
    public static boolean isSameDay(DateFormat format, Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // Either date null returns false earlier; with "yyyy-MM-dd", 09:00 and 23:00 on one day
        // match.
        return format.format(date1).equals(format.format(date2));
    }
}
