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

    protected Connection conn;

    /**
     * Column names are spliced into the SQL text rather than bound, so only these four names are
     * ever accepted by column().
     */
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("id", "database_id", "path", "platform_type"));
    private static final Pattern ORDER_BY = Pattern.compile("(?i)^order\\s+by\\s+(.+)$");
    private static final Pattern ORDER_ITEM = Pattern.compile("(?i)^`?(\\w+)`?(?:\\s+(asc|desc))?$");

    public PlatformDao(Connection conn) {
        this.conn = conn;
    }

    /**
     * Trims, strips one pair of surrounding backticks and lowercases with the root locale, so "
     * `Path` " becomes "`path`". Null or blank input becomes "", which is not in COLUMNS, so it
     * throws.
     */
    private static String column(String field) {
        String name = field == null ? "" : field.trim();
        if (name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            name = name.substring(1, name.length() - 1);
        }
        name = name.toLowerCase(Locale.ROOT);
        if (!COLUMNS.contains(name)) {
            throw new IllegalArgumentException("Unknown column: " + field);
        }
        return "`" + name + "`";
    }

    /**
     * Returns "" for null or blank input, which leaves the query unordered. "ORDER BY path DESC,
     * id" becomes " order by `path` desc, `id`". A single bad item, including the empty item left
     * by a trailing comma, rejects the whole clause.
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
        for (String part : matcher.group(1).split(",")) {
            Matcher item = ORDER_ITEM.matcher(part.trim());
            if (!item.matches()) {
                throw new IllegalArgumentException("Invalid sort clause: " + sortBy);
            }
            String direction = item.group(2) == null ? "" : " " + item.group(2).toLowerCase(Locale.ROOT);
            // ORDER_ITEM only checks the item's shape. column() still limits the name to the
            // whitelist.
            items.add(column(item.group(1)) + direction);
        }
        return " order by " + String.join(", ", items);
    }

    @SneakyThrows
    public void saveOrUpdate(String uid, String field, String value) {
        String currentTableQuery = "update `platform` set " + column(field) + "= ? where id = ? ";
        try (PreparedStatement selectStatement = conn.prepareStatement(currentTableQuery);) {
            selectStatement.setString(1, value);
            selectStatement.setString(2, uid);
            selectStatement.executeUpdate();
        }
    }

    @SneakyThrows
    public void saveOrUpdate(Platform obj) {
        String multiTableQuery = "select * from `platform` where id = ? ";
        String query1 = "update `platform` set  database_id = ?, path = ?, platform_type = ? where id = ? ";
        String query2 = "insert into `platform`(database_id,path,platform_type) values(?,?,?)";
        try (PreparedStatement multiTableStatement = conn.prepareStatement(multiTableQuery);
             PreparedStatement statement1 = conn.prepareStatement(query1);
             PreparedStatement statement2 = conn.prepareStatement(query2, Statement.RETURN_GENERATED_KEYS)) {

            multiTableStatement.setInt(1, obj.getId());
            try (ResultSet resultSet = multiTableStatement.executeQuery()) {
                // Set to true when no row has this id, so true takes the insert branch and a found
                // row takes the update branch.
                boolean exists = true;
                if (resultSet.next()) {
                    exists = false;
                }


                // insert case
                if (exists) {
                    // The insert leaves out id. The database assigns it and the generated key is
                    // copied back into obj; if no key is returned, obj keeps its old id.
                    statement2.setInt(1, obj.getDatabaseId());
                    if (obj.getPath() == null) {
                        statement2.setNull(2, Types.VARCHAR);
                    } else {
                        statement2.setString(2, obj.getPath());
                    }
                    // The platform type is stored as its enum ordinal. Reordering or inserting
                    // PlatformTypeObject constants changes the meaning of rows already stored.
                    statement2.setInt(3, obj.getPlatformType().ordinal());
                    statement2.executeUpdate();
                    try (ResultSet generatedKeys = statement2.getGeneratedKeys()) {
                        if (generatedKeys.next()) {
                            obj.setId(generatedKeys.getInt(1));
                        }
                    }
                    // update case
                } else {
                    statement1.setInt(1, obj.getDatabaseId());
                    if (obj.getPath() == null) {
                        statement1.setNull(2, Types.VARCHAR);
                    } else {
                        statement1.setString(2, obj.getPath());
                    }
                    statement1.setInt(3, obj.getPlatformType().ordinal());
                    statement1.setInt(4, obj.getId());
                    statement1.executeUpdate();
                }
            }
        }
    }

    @SneakyThrows
    public void removeRow(String uid) {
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
                // Returns on the first row, or null when nothing matches.
                while (resultSet.next()) {
                    Platform output = new Platform();
                    output.setId(resultSet.getInt("id"));
                    output.setDatabaseId(resultSet.getInt("database_id"));
                    output.setPath(resultSet.getString("path"));
                    // An ordinal outside PlatformTypeObject.values() throws
                    // ArrayIndexOutOfBoundsException.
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
        // The form "limit ?, ?" takes the offset first and the row count second, so the parameter
        // order below must stay offset, then limit.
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
        // Uses the same filter without the limit, so rowCount is the total number of matches, not
        // the size of this page.
        String queryCount = "select count(*) from `platform` where " + column(field) + " = ? ";
        try (PreparedStatement statment = conn.prepareStatement(queryCount)) {
            statment.setString(1, value);
            try (ResultSet resultSet = statment.executeQuery()) {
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
        // Each SQLException here is rethrown unchecked through @SneakyThrows, as in the other
        // methods.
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
        // Counts the whole table, independent of limit and offset.
        String queryCount = "select count(*) from `platform`";
        try (PreparedStatement statment = conn.prepareStatement(queryCount)) {
            try (ResultSet resultSet = statment.executeQuery()) {
                if (resultSet.next()) {
                    rowCount = resultSet.getLong(1);
                }
            }
        }
        return new QueryResult<>(list, rowCount);
    }
}
