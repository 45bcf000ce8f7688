/*
 * Appends "_id" to a field key, so "view" gives "view_id".
 */
package kd.fi.fcc.common.constant;

public class FCCField {

    /**
     * 基础资料字段的id属性
     */
    public static String id_(String key) {
        return key + "_id";
    }
}
