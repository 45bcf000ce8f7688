/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fills each ${name} of a template with the value given for the name. */
public class StringTemplateParser {
    private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]+)}");

    public String parse(String template, Function<String, String> values) {
        Matcher matcher = FIELD.matcher(template);
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            String value = values.apply(matcher.group(1));
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
        }
        return matcher.appendTail(text).toString();
    }
}
