/*
 * Data access for the `property_value` table over one JDBC connection. It covers single-column
 * updates, upsert of a whole `PropertyValue`, deletion, lookup by id, and paged listing with or
 * without an equality filter. Every read maps the same five columns onto a new `PropertyValue`.
 * Column names from callers pass through the `COLUMNS` whitelist before being concatenated into
 * SQL, while values are always bound as parameters. The paged methods run a second count query so
 * callers get both one page and the overall total.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.PropertyValue;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PropertyValueDao {
    /**
     * Shared by every method here and by subclasses; statements and result sets are closed per
     * call, but the connection itself is never closed here.
     */
    protected Connection conn;

    /**
     * Whitelist of the only column names allowed to be spliced into SQL text.
     */
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList(
            "id", "property_value_group_id", "value", "type", "name"));

    public  PropertyValueDao(Connection conn) {
        this.conn = conn;
    }

    /**
     * Lowercases only for the lookup and returns the name unchanged, so "Name" passes and is used
     * as "Name"; null or unknown names throw before any SQL is built.
     */
    private static String column(String name) {
        if (name == null || !COLUMNS.contains(name.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Unknown column: " + name);
        }
        return name;
    }

    @SneakyThrows
    public  void saveOrUpdate(String id, String column, String value) {
        // The column name is concatenated, so it must go through column(); the value and id stay
        // bound parameters.
        String sql = "update `property_value` set " + column(column) + "= ? where id = ? ";
        try (PreparedStatement statement = this.conn.prepareStatement(sql)) {
            statement.setString(1, value);
            statement.setString(2, id);
            statement.executeUpdate();
        }
    }

    /**
     * Upserts by first probing for the id, then running either the insert or the update; after an
     * insert the object carries the database-generated id.
     */
    @SneakyThrows
    public  void saveOrUpdate(PropertyValue value) {
        String selectSql = "select * from `property_value` where id = ? ";
        String updateSql = "update `property_value` set  property_value_group_id = ?, value = ?, type = ?, name = ? where id = ? ";
        String insertSql = "insert into `property_value`(property_value_group_id,value,type,name) values(?,?,?,?)";
        // The second argument asks the driver to return generated keys, which getGeneratedKeys()
        // relies on after the insert.
        try (PreparedStatement selectStatement = this.conn.prepareStatement(selectSql);
             PreparedStatement updateStatement = this.conn.prepareStatement(updateSql);
             PreparedStatement insertStatement = this.conn.prepareStatement(insertSql, 1)) {
            // insert when no row with this id exists yet, otherwise update it
            boolean insert = true;
            selectStatement.setInt(1, value.getId());
            try (ResultSet set = selectStatement.executeQuery()) {
                if (set.next()) {
                    insert = false;
                }
            }

            if (insert) {
                // The insert has no id column, so when the probe finds no row, the new row gets a
                // database-generated id rather than value.getId().
                insertStatement.setInt(1, value.getPropertyValueGroupId());
                if (value.getValue() == null) {
                    // Null text fields are bound explicitly as SQL NULL instead of passing null to
                    // setString.
                    insertStatement.setNull(2, 12);
                } else {
                    insertStatement.setString(2, value.getValue());
                }

                // Type is stored as its enum ordinal, so reordering the enum constants changes the
                // meaning of stored rows.
                insertStatement.setInt(3, value.getType().ordinal());
                if (value.getName() == null) {
                    insertStatement.setNull(4, 12);
                } else {
                    insertStatement.setString(4, value.getName());
                }

                insertStatement.executeUpdate();
                try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        // Writes the generated id back into the caller's object; if the driver
                        // returns no key, the old id is kept.
                        value.setId(generatedKeys.getInt(1));
                    }
                }
            } else {
                updateStatement.setInt(1, value.getPropertyValueGroupId());
                if (value.getValue() == null) {
                    updateStatement.setNull(2, 12);
                } else {
                    updateStatement.setString(2, value.getValue());
                }

                updateStatement.setInt(3, value.getType().ordinal());
                if (value.getName() == null) {
                    updateStatement.setNull(4, 12);
                } else {
                    updateStatement.setString(4, value.getName());
                }

                // The id is the last placeholder, matching the WHERE clause after the four SET
                // columns.
                updateStatement.setInt(5, value.getId());
                updateStatement.executeUpdate();
            }
        }
    }

    @SneakyThrows
    public  void removeRow(String id) {
        String sql = "delete from `property_value` where id = ? ";
        try (PreparedStatement statement = this.conn.prepareStatement(sql)) {
            statement.setString(1, id);
            statement.executeUpdate();
        }
    }

    /**
     * Returns null when no row matches; otherwise maps the first row, turning the stored type
     * number back through setType(int).
     */
    @SneakyThrows
    public  PropertyValue load(String id) {
        String sql = "select * from `property_value` where id = ? ";
        try (PreparedStatement statement = this.conn.prepareStatement(sql)) {
            statement.setString(1, id);
            try (ResultSet set = statement.executeQuery()) {
                if (!set.next()) {
                    return null;
                }

                PropertyValue value = new PropertyValue();
                value.setId(set.getInt("id"));
                value.setPropertyValueGroupId(set.getInt("property_value_group_id"));
                value.setValue(set.getString("value"));
                value.setType(set.getInt("type"));
                value.setName(set.getString("name"));
                return value;
            }
        }
    }

    @SneakyThrows
    public  QueryResult<PropertyValue> filter(String field, String fieldValue, long limit, long offset, String clause) {
        List<PropertyValue> list = new ArrayList<>();
        // MySQL-style "limit ?, ?" takes the offset first and then the row count, which is why
        // offset is bound before limit.
        String sql = "select * from `property_value` where " + column(field) + " = ? " + DB.orderBy(clause) + " limit ?, ? ";
        try (PreparedStatement statement = this.conn.prepareStatement(sql)) {
            statement.setString(1, fieldValue);
            statement.setLong(2, offset);
            statement.setLong(3, limit);
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    PropertyValue value = new PropertyValue();
                    value.setId(set.getInt("id"));
                    value.setPropertyValueGroupId(set.getInt("property_value_group_id"));
                    value.setValue(set.getString("value"));
                    value.setType(set.getInt("type"));
                    value.setName(set.getString("name"));
                    list.add(value);
                }
            }
        }

        long total = 0L;
        // The count uses the same filter but no paging, so with 45 matching rows, limit 10 and
        // offset 20, the list holds rows 21–30 and total is 45.
        String countSql = "select count(*) from `property_value` where " + column(field) + " = ? ";
        try (PreparedStatement countStatement = this.conn.prepareStatement(countSql)) {
            countStatement.setString(1, fieldValue);
            try (ResultSet set = countStatement.executeQuery()) {
                if (set.next()) {
                    total = set.getLong(1);
                }
            }
        }

        return new QueryResult<>(list, total);
    }

    @SneakyThrows
    public  QueryResult<PropertyValue> select(long limit, long offset, String clause) {
        List<PropertyValue> list = new ArrayList<>();
        // Same paging as filter but across the whole table, with offset and then limit as the two
        // parameters.
        String sql = "select * from `property_value` " + DB.orderBy(clause) + "  limit ?, ?";
        try (PreparedStatement statement = this.conn.prepareStatement(sql)) {
            statement.setLong(1, offset);
            statement.setLong(2, limit);
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    PropertyValue value = new PropertyValue();
                    value.setId(set.getInt("id"));
                    value.setPropertyValueGroupId(set.getInt("property_value_group_id"));
                    value.setValue(set.getString("value"));
                    value.setType(set.getInt("type"));
                    value.setName(set.getString("name"));
                    list.add(value);
                }
            }
        }

        long total = 0L;
        // The total counts every row in the table, independent of the requested page.
        try (PreparedStatement countStatement = this.conn.prepareStatement("select count(*) from `property_value`")) {
            try (ResultSet set = countStatement.executeQuery()) {
                if (set.next()) {
                    total = set.getLong(1);
                }
            }
        }

        return new QueryResult<>(list, total);
    }
}
