/*
 * Reads and writes rows of the `platform` table over one JDBC connection supplied by the caller,
 * mapping each row to a Platform whose platform type is stored as the enum ordinal. Column names
 * and sort clauses from callers go through column and orderBy, which check them against a fixed
 * set of four columns before they are spliced into SQL text, while values are bound as statement
 * parameters. filter and select each run a paged query and then a count query, and return both in
 * a QueryResult. Checked SQL exceptions escape unchecked through SneakyThrows.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformDao {

    /**
     * Used by every method; the DAO never opens, commits or closes it, so its lifetime and
     * transactions are left to the caller.
     */
    protected Connection conn;

    /**
     * Whitelist of identifiers that may be spliced into SQL; a new column must be added here
     * before it can be used in updates, filters or sort clauses.
     */
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("id", "database_id", "path", "platform_type"));
    /**
     * Matches a whole clause case-insensitively and captures its item list, e.g. "ORDER BY path
     * desc, id" captures "path desc, id".
     */
    private static final Pattern ORDER_BY = Pattern.compile("(?i)^order\\s+by\\s+(.+)$");
    /**
     * One sort item: a word-character name, optionally backtick-quoted, followed by an optional
     * asc or desc.
     */
    private static final Pattern ORDER_ITEM = Pattern.compile("(?i)^`?(\\w+)`?(?:\\s+(asc|desc))?$");

    public PlatformDao(Connection conn) {
        this.conn = conn;
    }

    /**
     * Normalises a caller's column name to a quoted identifier by trimming, stripping one pair of
     * backticks, lowercasing and checking the whitelist, e.g. " `Path` " becomes "`path`"; null or
     * blank input fails the lookup and throws IllegalArgumentException.
     */
    private static String column(String field) {
        String name = field == null ? "" : field.trim();
        // The length check keeps a lone backtick from reaching substring(1, 0), which would throw;
        // it then fails the whitelist instead.
        if (name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            name = name.substring(1, name.length() - 1);
        }
        // Locale.ROOT keeps the result independent of the default locale, so "ID" still lowercases
        // to "id" under, for example, a Turkish locale.
        name = name.toLowerCase(Locale.ROOT);
        if (!COLUMNS.contains(name)) {
            throw new IllegalArgumentException("Unknown column: " + field);
        }
        return "`" + name + "`";
    }

    /**
     * Rebuilds the clause from validated parts instead of passing the caller's text through. Null
     * or blank gives an empty string, meaning no ordering; "order by PATH DESC, `id`" becomes "
     * order by `path` desc, `id`". Any item with an unknown column or bad shape throws.
     */
    private static String orderBy(String sortBy) {
        if (sortBy == null || sortBy.trim().isEmpty()) {
            return "";
        }
        Matcher matcher = ORDER_BY.matcher(sortBy.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid sort clause: " + sortBy);
        }
        List<String> items = new ArrayList<>();
        // An empty item between two commas fails ORDER_ITEM, since the name needs at least one
        // word character, and throws.
        for (String part : matcher.group(1).split(",")) {
            Matcher item = ORDER_ITEM.matcher(part.trim());
            if (!item.matches()) {
                throw new IllegalArgumentException("Invalid sort clause: " + sortBy);
            }
            String direction = item.group(2) == null ? "" : " " + item.group(2).toLowerCase(Locale.ROOT);
            items.add(column(item.group(1)) + direction);
        }
        return " order by " + String.join(", ", items);
    }

    @SneakyThrows
    public void saveOrUpdate(String uid, String field, String value) {
        // Only the validated column name is spliced in; value and id are bound as strings, leaving
        // type conversion to the database. An id that matches no row updates nothing and raises no
        // error.
        String updateQuery = "update `platform` set " + column(field) + "= ? where id = ? ";
        try (PreparedStatement updateStatement = conn.prepareStatement(updateQuery);) {
            updateStatement.setString(1, value);
            updateStatement.setString(2, uid);
            updateStatement.executeUpdate();
        }
    }

    /**
     * Upsert by id: a select decides between inserting a new row and overwriting all three data
     * columns of the existing one. The platform type must be non-null, because its ordinal is
     * stored.
     */
    @SneakyThrows
    public void saveOrUpdate(Platform obj) {
        String selectQuery = "select * from `platform` where id = ? ";
        String updateQuery = "update `platform` set  database_id = ?, path = ?, platform_type = ? where id = ? ";
        String insertQuery = "insert into `platform`(database_id,path,platform_type) values(?,?,?)";
        try (PreparedStatement selectStatement = conn.prepareStatement(selectQuery);
             PreparedStatement updateStatement = conn.prepareStatement(updateQuery);
             PreparedStatement insertStatement = conn.prepareStatement(insertQuery, Statement.RETURN_GENERATED_KEYS)) {

            selectStatement.setInt(1, obj.getId());
            try (ResultSet resultSet = selectStatement.executeQuery()) {
                boolean isNew = true;
                if (resultSet.next()) {
                    isNew = false;
                }


                // insert case
                if (isNew) {
                    insertStatement.setInt(1, obj.getDatabaseId());
                    if (obj.getPath() == null) {
                        insertStatement.setNull(2, Types.VARCHAR);
                    } else {
                        insertStatement.setString(2, obj.getPath());
                    }
                    // Storing the ordinal ties each row to the declaration order of
                    // PlatformTypeObject; reordering or inserting constants changes the meaning of
                    // existing rows, which are read back with values()[n].
                    insertStatement.setInt(3, obj.getPlatformType().ordinal());
                    insertStatement.executeUpdate();
                    // The id is not sent on insert; the database-generated key is written back
                    // into obj so the caller's object carries its new id. If no key comes back,
                    // obj keeps its old id.
                    try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                        if (generatedKeys.next()) {
                            obj.setId(generatedKeys.getInt(1));
                        }
                    }
                    // update case
                } else {
                    updateStatement.setInt(1, obj.getDatabaseId());
                    if (obj.getPath() == null) {
                        updateStatement.setNull(2, Types.VARCHAR);
                    } else {
                        updateStatement.setString(2, obj.getPath());
                    }
                    updateStatement.setInt(3, obj.getPlatformType().ordinal());
                    updateStatement.setInt(4, obj.getId());
                    updateStatement.executeUpdate();
                }
            }
        }
    }

    @SneakyThrows
    public void removeRow(String uid) {
        // The id is bound as a string; a missing id deletes nothing and raises no error.
        String query = "delete from `platform` where id = ? ";
        try (PreparedStatement statement = conn.prepareStatement(query);) {
            statement.setString(1, uid);
            statement.executeUpdate();
        }
    }

    @SneakyThrows
    public Platform load(String uid) {
        String query = "select * from `platform` where id = ? ";
        try (PreparedStatement statement = conn.prepareStatement(query);) {
            statement.setString(1, uid);
            try (ResultSet resultSet = statement.executeQuery()) {
                // The loop returns on its first pass, so it acts as an if: the first matching row
                // is mapped, and null is returned when there is none. A stored platform_type
                // outside the enum's range throws ArrayIndexOutOfBoundsException.
                while (resultSet.next()) {
                    Platform output = new Platform();
                    output.setId(resultSet.getInt("id"));
                    output.setDatabaseId(resultSet.getInt("database_id"));
                    output.setPath(resultSet.getString("path"));
                    output.setPlatformType(PlatformTypeObject.values()[resultSet.getInt("platform_type")]);
                    return output;
                }
                return null;
            }
        }
    }

    @SneakyThrows
    public QueryResult<Platform> filter(String field, String value, long limit, long offset, String sortBy) {
        List<Platform> list = new ArrayList<>();
        // The two-argument limit takes the offset first, so parameter 2 is offset and 3 is limit;
        // limit 20 with offset 40 returns rows 41 to 60 of the filtered, sorted result.
        String queryList = "select * from `platform` where " + column(field) + " = ? " + orderBy(sortBy) + " limit ?, ? ";
        try (PreparedStatement statement = conn.prepareStatement(queryList);) {
            statement.setString(1, value);
            statement.setLong(2, offset);
            statement.setLong(3, limit);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Platform output = new Platform();
                    output.setId(resultSet.getInt("id"));
                    output.setDatabaseId(resultSet.getInt("database_id"));
                    output.setPath(resultSet.getString("path"));
                    output.setPlatformType(PlatformTypeObject.values()[resultSet.getInt("platform_type")]);

                    list.add(output);
                }
            }
        }
        long rowCount = 0;
        // Same filter without limit or sort, giving the total number of matching rows for paging
        // rather than the size of this page.
        String queryCount = "select count(*) from `platform` where " + column(field) + " = ? ";
        try (PreparedStatement statement = conn.prepareStatement(queryCount)) {
            statement.setString(1, value);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    rowCount = resultSet.getLong(1);
                }
            }
        }
        return new QueryResult<>(list, rowCount);
    }

    @SneakyThrows
    public QueryResult<Platform> select(long limit, long offset, String sortBy) {
        List<Platform> list = new ArrayList<>();
        // Same paging as filter but with no where clause; the count below covers the whole table.
        String queryList = "select * from `platform` " + orderBy(sortBy) + "  limit ?, ?";
        try (PreparedStatement statement = conn.prepareStatement(queryList);) {
            statement.setLong(1, offset);
            statement.setLong(2, limit);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Platform output = new Platform();
                    output.setId(resultSet.getInt("id"));
                    output.setDatabaseId(resultSet.getInt("database_id"));
                    output.setPath(resultSet.getString("path"));
                    output.setPlatformType(PlatformTypeObject.values()[resultSet.getInt("platform_type")]);

                    list.add(output);
                }
            }
        }
        long rowCount = 0;
        String queryCount = "select count(*) from `platform`";
        try (PreparedStatement statement = conn.prepareStatement(queryCount)) {
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    rowCount = resultSet.getLong(1);
                }
            }
        }
        return new QueryResult<>(list, rowCount);
    }
}
