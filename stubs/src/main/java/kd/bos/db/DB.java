/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;

/**
 * The one database, H2, at the system property fcc.db.url (default a file database under ./fcc-data).
 * The tables of the declared entities are created when missing.
 */
public class DB {
    private static Connection connection;

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(System.getProperty("fcc.db.url", "jdbc:h2:./fcc-data/fcc"));
                try (Statement statement = connection.createStatement()) {
                    statement.execute("CREATE SEQUENCE IF NOT EXISTS fcc_id_seq START WITH 3000000000");
                    for (DynamicObjectType type : EntityMetadataCache.getAll().values()) {
                        createTable(statement, type);
                    }
                }
            } catch (SQLException e) {
                throw new KDBizException("database: " + e.getMessage());
            }
        }
        return connection;
    }

    private static void createTable(Statement statement, DynamicObjectType type) throws SQLException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getTable())
                .append(" (").append(type.getPkColumn()).append(" BIGINT PRIMARY KEY");
        if (type.getParentColumn() != null) {
            sql.append(", ").append(type.getParentColumn()).append(" BIGINT");
        }
        for (Map.Entry<String, String> field : type.getFieldTypes().entrySet()) {
            sql.append(", ").append(type.getColumn(field.getKey())).append(' ').append(sqlType(field.getValue()));
        }
        statement.execute(sql.append(')').toString());
        for (DynamicObjectType child : type.getChildren().values()) {
            createTable(statement, child);
        }
    }

    private static String sqlType(String fieldType) {
        switch (fieldType) {
            case "int":
                return "INT";
            case "bool":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            case "text":
            case "multilang":
                return "VARCHAR";
            default:
                return "BIGINT";
        }
    }

    /** A new id, beyond int range like the platform's. */
    public static long genLongId() {
        List<Map<String, Object>> rows = query("SELECT NEXT VALUE FOR fcc_id_seq AS id");
        return ((Number) rows.get(0).get("id")).longValue();
    }

    /**
     * The algoKey and route are ignored here: the SQL always runs on the single H2 connection, and
     * all rows are read into memory before the DataSet is returned, whereas the platform runs it
     * on the database the route selects.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        Iterator<Map<String, Object>> rows = query(sql).iterator();
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return new Iterator<Row>() {
                    @Override
                    public boolean hasNext() {
                        return rows.hasNext();
                    }

                    @Override
                    public Row next() {
                        Map<String, Object> row = rows.next();
                        return field -> row.get(field.toLowerCase());
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }

    /** The rows of a query, each a map of lower-case column label to value. */
    public static synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = resultSet.getObject(i);
                    row.put(meta.getColumnLabel(i).toLowerCase(), value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new KDBizException("database: " + e.getMessage());
        }
    }

    /**
     * The route is ignored here too, so every update goes to the same H2 database instead of the
     * one the platform would pick for the route.
     */
    public static synchronized int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new KDBizException("database: " + e.getMessage());
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
        }
        return statement;
    }
}
