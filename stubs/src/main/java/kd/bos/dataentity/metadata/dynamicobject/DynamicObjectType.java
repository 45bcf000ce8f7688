/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shape of an object: its table, key column, owner column (for entry and multi-select rows),
 * fields (name to type: text, multilang, int, long, bool, date, ref:ENTITY) and child collections.
 */
public class DynamicObjectType {
    private final String name;
    private final String table;
    private final String pkColumn;
    private final String parentColumn;
    private final boolean mulBasedata;
    private final Map<String, String> fieldTypes = new LinkedHashMap<>();
    private final Map<String, String> columns = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> children = new LinkedHashMap<>();

    public DynamicObjectType(String name, String table, String pkColumn, String parentColumn, boolean mulBasedata) {
        this.name = name;
        this.table = table;
        this.pkColumn = pkColumn;
        this.parentColumn = parentColumn;
        this.mulBasedata = mulBasedata;
    }

    public void addField(String field, String type, String column) {
        fieldTypes.put(field, type);
        columns.put(field, column);
    }

    public void addChild(String field, DynamicObjectType type) {
        children.put(field, type);
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public boolean isMulBasedata() {
        return mulBasedata;
    }

    public Map<String, String> getFieldTypes() {
        return fieldTypes;
    }

    public String getColumn(String field) {
        return columns.get(field);
    }

    public Map<String, DynamicObjectType> getChildren() {
        return children;
    }
}
