/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a property: = != < <= > >= in; and() adds conditions that must hold too. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nest.add(filter);
        return this;
    }

    public String getProperty() {
        return property;
    }

    /** This condition and all that were added to it. */
    public List<QFilter> getConditions() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        for (QFilter filter : nest) {
            all.addAll(filter.getConditions());
        }
        return all;
    }

    /** Whether a property's value meets this condition alone. */
    public boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return actual != null && value != null && !same(actual, value);
            case "in":
                for (Object one : values()) {
                    if (same(actual, one)) {
                        return true;
                    }
                }
                return false;
            case "<":
                return actual != null && value != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && value != null && compare(actual, value) <= 0;
            case ">":
                return actual != null && value != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && value != null && compare(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("unknown compare type: " + cp);
        }
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        }
        return list;
    }

    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    /** Compares two values as the conditions do: references by id, dates by time, numbers by value, the rest as text. */
    public static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            value = ((Date) value).getTime();
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nest.isEmpty() ? "" : " and " + nest);
    }
}
