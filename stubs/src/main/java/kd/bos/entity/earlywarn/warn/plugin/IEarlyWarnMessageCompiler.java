/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnMessageCompiler {
    String getSingleMessage(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context);

    String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context);
}
