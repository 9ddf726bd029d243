/*
 * Maps rows of the `property` table to Property objects and back over the single JDBC connection
 * given to the constructor. Writes go through saveOrUpdate, which inserts or updates depending on
 * whether a row with the object's id already exists, or through a one-column update by id. Reads
 * go through load, filter and select, and each of them turns rows into objects with the shared
 * private set method. Booleans are written as "Y" or "N", the type enum as its ordinal, and the
 * size string with commas and dots replaced by the digits 1221, which set turns back into commas.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Dao (aka DataAccessObject, Repository, ...) translates objects to database rows and vice versa.
 */
public class PropertyDao {
    /**
     * Every method uses this connection and none of them closes it, so the caller owns its
     * lifetime.
     */
    protected Connection conn;

    public PropertyDao(final Connection conn) {
        this.conn = conn;
    }

    /**
     * Column names that go into SQL text are passed through DB.column with this list, because a
     * bound parameter cannot stand for a column name.
     */
    private static final List<String> COLUMNS = Arrays.asList("id", "table_id", "property_value_group_id", "name", "size",
            "is_nullable", "is_primary_key", "is_autoincrement", "display_field", "type");

    @SneakyThrows
    public void saveOrUpdate(final String id,
                             final String propertyName,
                             final String value) {
        // Only an existing row is changed: if no row has this id, the update affects nothing and
        // nothing is inserted. Both the value and the id are bound as strings.
        final String sql = new StringBuilder().append("update `property` set ").append(DB.column(COLUMNS, propertyName)).append("= ? ").append("where id = ? ").toString();
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.setString(2, id);
            ps.executeUpdate();
        }
    }

    /**
     * The property's own id is used only for the lookup. On insert it is ignored and replaced by
     * the key the database generates.
     */
    @SneakyThrows
    public void saveOrUpdate(final Property property) {
        final String selectSql = new StringBuilder().append("select * from `property` ").append("where id = ? ").toString();
        final String updateSql = new StringBuilder().append("update `property` ").append("set  ").append("table_id = ?, ").append("property_value_group_id = ?, ").append("name = ?, ").append("size = ?, ").append("is_nullable = ?, ").append("is_primary_key = ?, ").append("is_autoincrement = ?, ").append("display_field = ?, ").append("type = ? ").append("where id = ? ").toString();
        final String insertSql = "insert into `property`" + "(table_id,property_value_group_id,name,size,is_nullable,is_primary_key," + "is_autoincrement,display_field,type)" + " values(?,?,?,?,?,?,?,?,?)";
        try (final PreparedStatement selectPs = conn.prepareStatement(selectSql);
             final PreparedStatement updatePs = conn.prepareStatement(updateSql);
             final PreparedStatement insertPs = conn.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS)) {
            final boolean insert;
            selectPs.setInt(1, property.getId());
            try (final ResultSet res = selectPs.executeQuery()) {
                // An insert happens only when the lookup by id returns no row.
                insert = !res.next();
            }
            if (insert) {
                insertPs.setInt(1, property.getTableId());
                insertPs.setInt(2, property.getPropertyValueGroupId());
                if (property.getName() == null) {
                    insertPs.setNull(3, Types.VARCHAR);
                } else {
                    insertPs.setString(3, property.getName());
                }
                if (property.getSize() == null) {
                    insertPs.setInt(4, 0);
                } else {
                    try {
                        // For example, "10,5" becomes "1012215" and is stored as 1012215. A size
                        // with any other non-digit, such as "10a", fails to parse and stores 0, as
                        // a null size does.
                        long size = Long.parseLong(property.getSize().replace(",", "1221").replace(".", "1221"));
                        insertPs.setLong(4, size);
                    } catch (Exception ex) {
                        insertPs.setInt(4, 0);
                    }
                }
                insertPs.setString(5, property.isNullable() ? "Y" : "N");
                insertPs.setString(6, property.isPrimaryKey() ? "Y" : "N");
                insertPs.setString(7, property.isAutoincrement() ? "Y" : "N");
                insertPs.setString(8, property.isDisplayField() ? "Y" : "N");
                // A null type is stored as 0, which set reads back as the first PropertyTypeObject
                // constant.
                if (property.getType() == null) {
                    insertPs.setInt(9, 0);
                } else {
                    insertPs.setInt(9, property.getType().ordinal());
                }
                insertPs.executeUpdate();
                // If the driver returns no generated key, the property keeps the id it had.
                try (ResultSet generatedKeys = insertPs.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        property.setId(generatedKeys.getInt(1));
                    }
                }
            } else {
                // This branch binds the same encodings as the insert branch, with the id as the
                // tenth parameter. Both branches must change together, or a row would read back
                // differently depending on which branch wrote it.
                updatePs.setInt(1, property.getTableId());
                updatePs.setInt(2, property.getPropertyValueGroupId());
                if (property.getName() == null) {
                    updatePs.setNull(3, Types.VARCHAR);
                } else {
                    updatePs.setString(3, property.getName());
                }
                if (property.getSize() == null) {
                    updatePs.setInt(4, 0);
                } else {
                    try {
                        long size = Long.parseLong(property.getSize().replace(",", "1221").replace(".", "1221"));
                        updatePs.setLong(4, size);
                    } catch (Exception ex) {
                        updatePs.setInt(4, 0);
                    }
                }
                updatePs.setString(5, property.isNullable() ? "Y" : "N");
                updatePs.setString(6, property.isPrimaryKey() ? "Y" : "N");
                updatePs.setString(7, property.isAutoincrement() ? "Y" : "N");
                updatePs.setString(8, property.isDisplayField() ? "Y" : "N");
                updatePs.setInt(9, property.getType() == null ? 0 : property.getType().ordinal());
                updatePs.setInt(10, property.getId());
                updatePs.executeUpdate();
            }
        }
    }

    @SneakyThrows
    public void removeRow(final String id) {
        // Deleting an id that has no row affects nothing and raises no error.
        final String sql = new StringBuilder().append("delete from `property` ").append("where id = ? ").toString();
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Returns null when no row matches. Lombok's SneakyThrows lets SQLException escape without
     * being declared.
     */
    @SneakyThrows
    public Property load(final String id) {
        final String sql = new StringBuilder().append("select * from `property` ").append("where id = ? ").toString();
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, id);
            try (final ResultSet resultSet = ps.executeQuery()) {
                if (resultSet.next()) {
                    final Property property = new Property();
                    set(resultSet, property);
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * Fills every field from the current row by column name. Callers must have already moved the
     * cursor onto a row with next().
     */
    private void set(final ResultSet rs,
                     final Property property) throws SQLException {
        property.setId(rs.getInt("id"));
        property.setTableId(rs.getInt("table_id"));
        property.setPropertyValueGroupId(rs.getInt("property_value_group_id"));
        property.setName(rs.getString("name"));
        // Reverses the size encoding: stored 1012215 reads back as "10,5". A size written with a
        // dot also comes back with a comma.
        property.setSize(rs.getString("size").replace("1221", ","));
        property.setNullable(rs.getBoolean("is_nullable"));
        property.setPrimaryKey(rs.getBoolean("is_primary_key"));
        property.setAutoincrement(rs.getBoolean("is_autoincrement"));
        property.setDisplayField(rs.getBoolean("display_field"));
        // Indexing values() by the stored ordinal means the order of the enum constants must not
        // change. A stored number past the last constant throws ArrayIndexOutOfBoundsException.
        property.setType(PropertyTypeObject.values()[rs.getInt("type")]);
    }

    @SneakyThrows
    public QueryResult<Property> filter(final String value,
                                        final String filter,
                                        final long limit,
                                        final long offset,
                                        final String filterOrder) {
        final List<Property> list = new ArrayList();
        // This limit form takes the offset first and then the row count, which is why the offset
        // is bound to the second parameter and the limit to the third.
        final String sql = new StringBuilder().append("select * from `property` ").append("where ").append(DB.column(COLUMNS, value)).append(" = ? ").append(DB.orderBy(filterOrder)).append(" limit ?, ? ").toString();
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, filter);
            ps.setLong(2, offset);
            ps.setLong(3, limit);
            try (final ResultSet res = ps.executeQuery()) {
                while (res.next()) {
                    final Property property = new Property();
                    set(res, property);
                    list.add(property);
                }
            }
        }
        long rowCount = 0;
        // The count reuses the same where clause without ordering or limit, so rowCount is the
        // total number of matches. For example, with 25 matching rows, limit 10 and offset 20, the
        // list holds 5 properties and rowCount is 25.
        final String secondSql = new StringBuilder().append("select count(*) from `property` ").append("where ").append(DB.column(COLUMNS, value)).append(" = ? ").toString();
        try (final PreparedStatement ps = conn.prepareStatement(secondSql)) {
            ps.setString(1, filter);
            try (final ResultSet res = ps.executeQuery()) {
                if (res.next()) {
                    rowCount = res.getLong(1);
                }
            }
        }
        return new QueryResult(list, rowCount);
    }

    @SneakyThrows
    public QueryResult<Property> select(final long limit,
                                        final long offset,
                                        final String filter) {
        final List<Property> list = new ArrayList();
        // Pages through the whole table with the same offset-then-count binding. The second query
        // counts every row, so the total is not narrowed by any filter.
        final String sql = new StringBuilder().append("select * from `property` ").append(DB.orderBy(filter)).append("  limit ?, ?").toString();
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, offset);
            ps.setLong(2, limit);
            try (final ResultSet res = ps.executeQuery()) {
                while (res.next()) {
                    final Property property = new Property();
                    set(res, property);
                    list.add(property);
                }
            }
        }
        long rowCount = 0;
        try (final PreparedStatement ps = conn.prepareStatement("select count(*) from `property`")) {
            try (final ResultSet res = ps.executeQuery()) {
                if (res.next()) {
                    rowCount = res.getLong(1);
                }
            }
        }
        return new QueryResult(list, rowCount);
    }
}
