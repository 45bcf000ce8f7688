/*
 * Gives each test a known database: reset truncates every PUBLIC-schema table, exec runs setup
 * statements in order, and rows and value read results back for assertions.
 */
package kd.fi.fcc.business;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** The tests' in-memory database: emptied before each test, filled with SQL. */
public final class TestDb {
    private TestDb() {
    }

    public static void reset() {
        for (Map<String, Object> table : DB.query("SELECT table_name FROM information_schema.tables WHERE table_schema = 'PUBLIC'")) {
            DB.update(null, "TRUNCATE TABLE " + table.get("table_name"), new Object[0]);
        }
    }

    public static void exec(String... statements) {
        for (String statement : statements) {
            DB.update(null, statement, new Object[0]);
        }
    }

    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return DB.query(sql, params);
    }

    public static Object value(String sql, Object... params) {
        // Returns the first value that the first row's map yields; an empty result makes get(0)
        // throw IndexOutOfBoundsException.
        return rows(sql, params).get(0).values().iterator().next();
    }
}
