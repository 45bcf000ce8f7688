/*
 * Renders a single early-warning message. Each dotted field path is resolved against the warned
 * record, and the results are substituted into the expression by StringTemplateParser. The
 * parser's callback looks each value up by its full field path. Merged messages are not supported
 * and yield null.
 */
package kd.fi.fcc.business.message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;

import org.apache.commons.lang3.StringUtils;

public class MessageCompiler implements IEarlyWarnMessageCompiler {
    public String getSingleMessage(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context) {
        if (expression != null && data != null) {
            Map<String, String> map = new HashMap<>(16);

            for (String field : fields) {
                String[] arr = StringUtil.split(field, ".");
                Object objValue = this.getValue(data, arr);
                // A null value is stored as an empty string, so every listed field has an entry in
                // the map.
                String value = objValue == null ? "" : objValue.toString();
                map.put(field, value);
            }

            StringTemplateParser parser = new StringTemplateParser();
            return parser.parse(expression, (name) -> {
                return map.get(name);
            });
        } else {
            return "";
        }
    }

    /**
     * Walks the path one segment at a time. A nested DynamicObject recurses on the remaining
     * segments, and an entry collection reads the rest of the path from every row. Any other value
     * is returned as a string, and any segments left over are ignored. An empty path yields an
     * empty string.
     */
    private String getValue(DynamicObject data, String[] arr) {
        if (null != arr && arr.length != 0) {
            Object obj = data.get(arr[0]);
            if (obj instanceof DynamicObject) {
                return this.getValue((DynamicObject)obj, Arrays.copyOfRange(arr, 1, arr.length));
            } else if (obj instanceof DynamicObjectCollection) {
                // For taskentry.executor.name, each entry row contributes
                // getString("executor.name"). The HashSet drops repeats, so the comma-joined
                // result lists distinct values in no fixed order.
                Set<String> entryList = new HashSet<>(16);

                for (DynamicObject dynamicObject : (DynamicObjectCollection)obj) {
                    String[] strings = Arrays.copyOfRange(arr, 1, arr.length);
                    String string = dynamicObject.getString(StringUtils.join(strings, "."));
                    entryList.add(string);
                }

                return StringUtils.join(entryList, ",");
            } else {
                return StringUtil.toSafeString(obj);
            }
        } else {
            return "";
        }
    }

    public String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context) {
        return null;
    }
}
