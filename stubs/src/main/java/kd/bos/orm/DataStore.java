/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * The ORM over the H2 tables: loads whole objects (all fields, entry rows, references as whole
 * objects), filters them and saves them. A header matches the conditions on an entry's fields
 * when one of its rows meets them all.
 */
public class DataStore {
    /** Headers already read in this call, by entity and id. */
    private final Map<String, DynamicObject> read = new HashMap<>();

    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<QFilter> conditions = conditions(filters);
        DataStore store = new DataStore();
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : DB.query("SELECT * FROM " + type.getTable() + " ORDER BY fid")) {
            DynamicObject object = store.build(type, row);
            if (matches(type, object, conditions)) {
                found.add(object);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadById(String entity, Object pk) {
        return new DataStore().byId(EntityMetadataCache.getDataEntityType(entity), Long.parseLong(pk.toString()));
    }

    /** Flat rows keyed by the fields as written; one per matching entry row when a field names an entry. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> names = Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
        String entry = names.stream().map(DataStore::head).filter(type.getChildren()::containsKey).findFirst().orElse(null);
        List<QFilter> entryConditions = conditions(filters).stream()
                .filter(c -> head(c.getProperty()).equals(entry)).collect(Collectors.toList());
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : load(entity, filters, null)) {
            List<DynamicObject> entryRows = entry == null ? Arrays.asList((DynamicObject) null)
                    : object.getDynamicObjectCollection(entry).stream()
                    .filter(r -> rowMatches(r, entryConditions)).collect(Collectors.toList());
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(null);
                for (String name : names) {
                    row.set(name, entryRow != null && head(name).equals(entry) ? entryRow.get(rest(name)) : object.get(name));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Inserts or updates a header with its entry and multi-select rows; new rows get new ids. */
    public static void save(DynamicObject object) {
        saveRow(object.getDynamicObjectType(), object, null, 0);
    }

    private static long saveRow(DynamicObjectType type, DynamicObject object, Long parentId, int index) {
        long id = object.getLong("id");
        if (id == 0L) {
            id = DB.genLongId();
            object.set("id", id);
        }
        List<String> columns = new ArrayList<>(List.of(type.getPkColumn()));
        List<Object> values = new ArrayList<>(List.of(id));
        if (parentId != null) {
            columns.add(type.getParentColumn());
            values.add(parentId);
        }
        for (Map.Entry<String, String> field : type.getFieldTypes().entrySet()) {
            if ("seq".equals(field.getKey()) && object.getInt("seq") == 0) {
                object.set("seq", index);
            }
            columns.add(type.getColumn(field.getKey()));
            values.add(toColumn(field.getValue(), object.get(field.getKey())));
        }
        DB.update(null, "MERGE INTO " + type.getTable() + " (" + String.join(",", columns) + ") KEY(" + type.getPkColumn()
                + ") VALUES (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        for (Map.Entry<String, DynamicObjectType> child : type.getChildren().entrySet()) {
            DynamicObjectType rowType = child.getValue();
            List<String> kept = new ArrayList<>();
            int seq = 0;
            for (DynamicObject row : object.getDynamicObjectCollection(child.getKey())) {
                kept.add(String.valueOf(saveRow(rowType, row, id, ++seq)));
            }
            DB.update(null, "DELETE FROM " + rowType.getTable() + " WHERE " + rowType.getParentColumn() + " = ?"
                    + (kept.isEmpty() ? "" : " AND " + rowType.getPkColumn() + " NOT IN (" + String.join(",", kept) + ")"), new Object[]{id});
        }
        return id;
    }

    /** The column value of a field; numbers and flags that were never set are 0 and false, as on the platform. */
    private static Object toColumn(String fieldType, Object value) {
        if (value == null) {
            return "int".equals(fieldType) || "long".equals(fieldType) ? (Object) 0 : "bool".equals(fieldType) ? Boolean.FALSE : null;
        }
        if (fieldType.startsWith("ref:")) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            return value == null || value.toString().isBlank() ? null : Long.valueOf(value.toString().trim());
        }
        switch (fieldType) {
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            case "bool":
                return value instanceof Boolean ? value : Boolean.valueOf("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
            case "date":
                return value;
            default:
                return value.toString();
        }
    }

    private DynamicObject byId(DynamicObjectType type, long id) {
        DynamicObject known = read.get(type.getName() + "#" + id);
        if (known != null) {
            return known;
        }
        List<Map<String, Object>> rows = DB.query("SELECT * FROM " + type.getTable() + " WHERE fid = ?", id);
        return rows.isEmpty() ? null : build(type, rows.get(0));
    }

    private DynamicObject build(DynamicObjectType type, Map<String, Object> row) {
        long id = ((Number) row.get(type.getPkColumn())).longValue();
        String key = type.getName() + "#" + id;
        if (type instanceof MainEntityType && read.containsKey(key)) {
            return read.get(key);
        }
        DynamicObject object = new DynamicObject(type);
        object.set("id", id);
        if (type instanceof MainEntityType) {
            read.put(key, object);
        }
        for (Map.Entry<String, String> field : type.getFieldTypes().entrySet()) {
            Object value = row.get(type.getColumn(field.getKey()));
            String fieldType = field.getValue();
            if (fieldType.startsWith("ref:")) {
                value = value == null || ((Number) value).longValue() == 0L ? null
                        : byId(EntityMetadataCache.getDataEntityType(fieldType.substring(4)), ((Number) value).longValue());
            } else if ("multilang".equals(fieldType) && value != null) {
                value = new OrmLocaleValue(value.toString());
            }
            object.set(field.getKey(), value);
        }
        for (Map.Entry<String, DynamicObjectType> child : type.getChildren().entrySet()) {
            DynamicObjectType rowType = child.getValue();
            DynamicObjectCollection rows = object.getDynamicObjectCollection(child.getKey());
            String order = rowType.getFieldTypes().containsKey("seq") ? "fseq, " : "";
            for (Map<String, Object> childRow : DB.query("SELECT * FROM " + rowType.getTable() + " WHERE "
                    + rowType.getParentColumn() + " = ? ORDER BY " + order + rowType.getPkColumn(), id)) {
                rows.add(build(rowType, childRow));
            }
        }
        return object;
    }

    private static List<QFilter> conditions(QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            all.addAll(filter.getConditions());
        }
        return all;
    }

    private static boolean matches(DynamicObjectType type, DynamicObject object, List<QFilter> conditions) {
        Map<String, List<QFilter>> byEntry = new LinkedHashMap<>();
        for (QFilter condition : conditions) {
            String head = head(condition.getProperty());
            if (type.getChildren().containsKey(head) && !head.equals(condition.getProperty())) {
                byEntry.computeIfAbsent(head, h -> new ArrayList<>()).add(condition);
            } else if (!condition.test(object.get(condition.getProperty()))) {
                return false;
            }
        }
        for (Map.Entry<String, List<QFilter>> entry : byEntry.entrySet()) {
            if (object.getDynamicObjectCollection(entry.getKey()).stream().noneMatch(r -> rowMatches(r, entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean rowMatches(DynamicObject row, List<QFilter> conditions) {
        return conditions.stream().allMatch(c -> c.test(row.get(rest(c.getProperty()))));
    }

    private static String head(String property) {
        int dot = property.indexOf('.');
        return dot < 0 ? property : property.substring(0, dot);
    }

    private static String rest(String property) {
        return property.substring(property.indexOf('.') + 1);
    }
}
