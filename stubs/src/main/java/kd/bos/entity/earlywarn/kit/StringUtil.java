/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.earlywarn.kit;

import java.util.regex.Pattern;

public class StringUtil {
    /** Splits on the literal separator. */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator), -1);
    }

    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }
}
