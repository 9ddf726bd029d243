/*
 * Reads and writes rows of the `database` table over a single JDBC connection, mapping each row to
 * and from a Database object. The full-object save checks by id whether the row exists, then
 * either updates it or inserts it and writes the generated key back into the object. The listing
 * methods return one page of rows plus the total row count in a QueryResult. For each row on the
 * page they also count its `table` and `platform` rows. Every method opens its own statements and
 * closes them, while the shared connection stays open and is never closed here.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public class DatabaseDao {

    /**
     * Passed in by the caller and used by every method; this class never closes it, so the caller
     * decides when it closes and how transactions are handled.
     */
    protected Connection conn;

    /**
     * Passed to DB.column together with a caller-supplied field name in the single-field update
     * and in filter, whose result is then concatenated into the SQL text.
     */
    private static final List<String> COLUMNS = Arrays.asList("id", "app_id", "jdbc_driver", "url", "username", "password",
            "request_password_each_time", "name", "type");

    public DatabaseDao(Connection conn) {
        super();
        this.conn = conn;
    }

    /**
     * Updates one column of one row; the value and the row id are both bound as strings, whatever
     * the column's real type.
     */
    @SneakyThrows
    public void saveOrUpdate(String rowId, String oneField, String oneValue) {
        // The column name comes from DB.column and becomes part of the SQL text rather than a
        // bound parameter; only the value and id are placeholders.
        String sql = "update `database` set " + DB.column(COLUMNS, oneField) + "= ? where id = ? ";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, oneValue);
            st.setString(2, rowId);
            st.executeUpdate();
        }
    }

    /**
     * Upsert keyed on the object's id: a lookup by id chooses between update and insert, so an
     * object whose id matches no existing row is inserted as new.
     */
    @SneakyThrows
    public void saveOrUpdate(Database database) {
        // This changes the caller's object as well as the stored row, so after the call getType()
        // returns H2 rather than null.
        if (database.getType() == null) {
            // fall back to H2 when no type is set
            database.setType(DatabaseTypesObject.H2);
        }
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from `database` where id = ? ");

        StringBuilder updateSql = new StringBuilder();
        updateSql.append("update `database` set  app_id = ?, jdbc_driver = ?, url = ?, username = ?, password = ?, request_password_each_time = ?, name = ?, type = ? where id = ? ");

        StringBuilder insertSql = new StringBuilder();
        // The id column is left out, so the database assigns it; the key it returns becomes the
        // object's id below.
        insertSql.append("insert into `database`(app_id,jdbc_driver,url,username,password,request_password_each_time,name,type) values(?,?,?,?,?,?,?,?)");

        // All three statements are prepared up front and closed together, although each call runs
        // only the existing-row lookup and then either the insert or the update.
        try (PreparedStatement query = conn.prepareStatement(querySql.toString());
                PreparedStatement update = conn.prepareStatement(updateSql.toString());
                PreparedStatement insert = conn.prepareStatement(insertSql.toString(), Statement.RETURN_GENERATED_KEYS)) {
            // Starts as true and is cleared only when the lookup finds a row, so an empty result
            // sends the object down the insert path.
            boolean isInsert = true;
            query.setInt(1, database.getId());
            try (ResultSet rs = query.executeQuery()) {
                if (rs.next()) {
                    isInsert = false;
                }
            }

            if (isInsert) {
                insert.setInt(1, database.getAppId());
                if (database.getJdbcDriver() == null) {
                    insert.setNull(2, Types.VARCHAR);
                } else {
                    insert.setString(2, database.getJdbcDriver());
                }
                if (database.getUrl() == null) {
                    insert.setNull(3, Types.VARCHAR);
                } else {
                    insert.setString(3, database.getUrl());
                }
                if (database.getUsername() == null) {
                    insert.setNull(4, Types.VARCHAR);
                } else {
                    insert.setString(4, database.getUsername());
                }
                if (database.getPassword() == null) {
                    insert.setNull(5, Types.VARCHAR);
                } else {
                    insert.setString(5, database.getPassword());
                }
                // The flag is stored as the text "Y" or "N" instead of a boolean column value.
                insert.setString(6, database.isRequestPasswordEachTime() ? "Y" : "N");
                if (database.getName() == null) {
                    insert.setNull(7, Types.VARCHAR);
                } else {
                    insert.setString(7, database.getName());
                }
                // The type is stored as its enum ordinal, so the stored numbers keep their meaning
                // only while the DatabaseTypesObject constants stay in the same order.
                insert.setInt(8, database.getType().ordinal());
                insert.executeUpdate();
                try (ResultSet generatedKeys = insert.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        // Writes the generated key back so that a second save of the same object
                        // takes the update path instead of inserting a duplicate.
                        database.setId(generatedKeys.getInt(1));
                    }
                }
            } else {
                update.setInt(1, database.getAppId());
                if (database.getJdbcDriver() == null) {
                    update.setNull(2, Types.VARCHAR);
                } else {
                    update.setString(2, database.getJdbcDriver());
                }
                if (database.getUrl() == null) {
                    update.setNull(3, Types.VARCHAR);
                } else {
                    update.setString(3, database.getUrl());
                }
                if (database.getUsername() == null) {
                    update.setNull(4, Types.VARCHAR);
                } else {
                    update.setString(4, database.getUsername());
                }
                if (database.getPassword() == null) {
                    update.setNull(5, Types.VARCHAR);
                } else {
                    update.setString(5, database.getPassword());
                }
                update.setString(6, database.isRequestPasswordEachTime() ? "Y" : "N");
                if (database.getName() == null) {
                    update.setNull(7, Types.VARCHAR);
                } else {
                    update.setString(7, database.getName());
                }
                update.setInt(8, database.getType().ordinal());
                // The id is the ninth parameter because it belongs to the WHERE clause after the
                // eight SET columns.
                update.setInt(9, database.getId());
                update.executeUpdate();
            }
        }
    }

    @SneakyThrows
    public void removeRow(String rowId) {
        String sql = "delete from `database` where id = ? ";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, rowId);
            st.executeUpdate();
        }
    }

    /**
     * Returns the row with the given id as a new Database, or null when no row matches; the
     * related-row counts are not filled in here.
     */
    @SneakyThrows
    public Database load(String rowId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from `database` where id = ? ");

        try (PreparedStatement st = conn.prepareStatement(sb.toString())) {
            st.setString(1, rowId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    Database database = new Database();
                    database.setId(rs.getInt("id"));
                    database.setAppId(rs.getInt("app_id"));
                    database.setJdbcDriver(rs.getString("jdbc_driver"));
                    database.setUrl(rs.getString("url"));
                    database.setUsername(rs.getString("username"));
                    database.setPassword(rs.getString("password"));
                    database.setRequestPasswordEachTime(rs.getBoolean("request_password_each_time"));
                    database.setName(rs.getString("name"));
                    // Turns the stored ordinal back into a constant by array index; a value
                    // outside the range of values() throws ArrayIndexOutOfBoundsException.
                    database.setType(DatabaseTypesObject.values()[rs.getInt("type")]);
                    return database;
                }
            }
        }
        return null;
    }

    /**
     * Returns one page of rows whose chosen column equals oneValue, with the total number of
     * matching rows across all pages, not just the size of this page.
     */
    @SneakyThrows
    public QueryResult<Database> filter(String oneField, String oneValue, long limit, long offset, String additional) {
        List<Database> list = new ArrayList<>();
        // The LIMIT clause takes offset first and then the row count, so limit 20 with offset 40
        // returns rows 41 to 60 of the ordered result.
        String sql = "select * from `database` where " + DB.column(COLUMNS, oneField) + " = ? " + DB.orderBy(additional) + " limit ?, ? ";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, oneValue);
            st.setLong(2, offset);
            st.setLong(3, limit);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Database database = new Database();
                    database.setId(rs.getInt("id"));
                    database.setAppId(rs.getInt("app_id"));
                    database.setJdbcDriver(rs.getString("jdbc_driver"));
                    database.setUrl(rs.getString("url"));
                    database.setUsername(rs.getString("username"));
                    database.setPassword(rs.getString("password"));
                    database.setRequestPasswordEachTime(rs.getBoolean("request_password_each_time"));
                    database.setName(rs.getString("name"));
                    database.setType(DatabaseTypesObject.values()[rs.getInt("type")]);
                    list.add(database);
                }
            }
        }
        long count = 0;
        // The count query reuses the same column and value but has no ordering or LIMIT, so it
        // counts every matching row for paging.
        sql = "select count(*) from `database` where " + DB.column(COLUMNS, oneField) + " = ? ";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, oneValue);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    count = rs.getLong(1);
                }
            }
        }
        // One statement is prepared and re-run once per listed row, so a page of N rows costs N
        // extra queries here and N more for platforms.
        try (PreparedStatement st = conn.prepareStatement("select count(*) from `table` where database_id = ? ")) {
            for (Database obj : list) {
                st.setInt(1, obj.getId());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        // If the count query returns no row, setCountTable is never called and the
                        // object keeps whatever count value it was built with.
                        obj.setCountTable(rs.getLong(1));
                    }
                }
            }
        }
        try (PreparedStatement st = conn.prepareStatement("select count(*) from `platform` where database_id = ? ")) {
            for (Database obj : list) {
                st.setInt(1, obj.getId());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        obj.setCountPlatform(rs.getLong(1));
                    }
                }
            }
        }
        return new QueryResult<Database>(list, count);
    }

    /**
     * Same paging as filter but over the whole table: a page of rows, the unfiltered total row
     * count, and per-row table and platform counts.
     */
    @SneakyThrows
    public QueryResult<Database> select(long limit, long offset, String additional) {
        List<Database> list = new ArrayList<>();
        String sql = "select * from `database` " + DB.orderBy(additional) + "  limit ?, ?";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setLong(1, offset);
            st.setLong(2, limit);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Database database = new Database();
                    database.setId(rs.getInt("id"));
                    database.setAppId(rs.getInt("app_id"));
                    database.setJdbcDriver(rs.getString("jdbc_driver"));
                    database.setUrl(rs.getString("url"));
                    database.setUsername(rs.getString("username"));
                    database.setPassword(rs.getString("password"));
                    database.setRequestPasswordEachTime(rs.getBoolean("request_password_each_time"));
                    database.setName(rs.getString("name"));
                    database.setType(DatabaseTypesObject.values()[rs.getInt("type")]);
                    list.add(database);
                }
            }
        }
        long count = 0;
        // Counts every row in the table, regardless of limit or offset, so the caller can work out
        // how many pages there are.
        sql = "select count(*) from `database`";
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    count = rs.getLong(1);
                }
            }
        }
        try (PreparedStatement st = conn.prepareStatement("select count(*) from `table` where database_id = ? ")) {
            for (Database obj : list) {
                st.setInt(1, obj.getId());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        obj.setCountTable(rs.getLong(1));
                    }
                }
            }
        }
        // Runs a second pass over the same page to fill in the platform counts, again with one
        // query for each row.
        try (PreparedStatement st = conn.prepareStatement("select count(*) from `platform` where database_id = ? ")) {
            for (Database obj : list) {
                st.setInt(1, obj.getId());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        obj.setCountPlatform(rs.getLong(1));
                    }
                }
            }
        }
        return new QueryResult<Database>(list, count);
    }
}
