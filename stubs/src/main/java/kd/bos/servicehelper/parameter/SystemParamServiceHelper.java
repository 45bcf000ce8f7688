/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** App parameters, read from the platform entity bos_app_param; "true" and "false" come back as Boolean. */
public class SystemParamServiceHelper {
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("bos_app_param", "value", new QFilter[]{
                new QFilter("appid", "=", param.getAppId()), new QFilter("org", "=", param.getOrgId()), new QFilter("key", "=", key)});
        String value = row == null ? null : row.getString("value");
        return "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value;
    }
}
