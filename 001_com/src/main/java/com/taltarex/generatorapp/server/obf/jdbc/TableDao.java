/*
 * Reads and writes rows of the `table` table over one JDBC connection, building and updating Table
 * objects. Writes either set one checked column by id, or save a whole object, which inserts or
 * updates depending on whether its id already exists. The paged readers, filter and select, run
 * the page query, a total count and then one property count per returned row. Column names and
 * sort clauses cannot be bound as parameters, so they are checked against a fixed whitelist before
 * being spliced into SQL text, while values are bound. Every SQLException is rethrown unchecked.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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

public class TableDao {

    /**
     * Supplied by the caller and never closed here; each method opens and closes its own
     * statements on it.
     */
    protected Connection conn;

    /**
     * Lowercase whitelist that column() checks names against, both for single column parameters
     * and for each column in a sort clause.
     */
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("id", "database_id", "name"));

    /**
     * Matches the whole sort string: "order by", then comma-separated words of letters, digits,
     * underscores or backticks, each optionally followed by asc or desc; group 1 captures that
     * list, so " ORDER BY name desc, id " gives "name desc, id".
     */
    private static final Pattern ORDER_BY = Pattern.compile(
            "\\s*order\\s+by\\s+([`\\w]+(?:\\s+(?:asc|desc))?(?:\\s*,\\s*[`\\w]+(?:\\s+(?:asc|desc))?)*)\\s*",
            Pattern.CASE_INSENSITIVE);

    public TableDao(Connection connection) {
        this.conn = connection;
    }

    /**
     * Sets one column of one row; both value and id are bound as strings, leaving conversion to
     * the driver, and an id matching no row changes nothing without an error.
     */
    public void saveOrUpdate(String idParam, String columnParam, String valueParam) {
        StringBuilder sqlUpdate = new StringBuilder();
        sqlUpdate.append("update `table` set ");
        sqlUpdate.append(column(columnParam));
        sqlUpdate.append("= ? where id = ? ");

        try (PreparedStatement stmtUpdate = conn.prepareStatement(sqlUpdate.toString());) {
            stmtUpdate.setString(1, valueParam);
            stmtUpdate.setString(2, idParam);
            stmtUpdate.executeUpdate();
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Looks up obj's id first: when no row has it, a new row is inserted and obj takes the
     * generated key, otherwise the existing row's database_id and name are overwritten.
     */
    public void saveOrUpdate(Table obj) {
        StringBuilder sqlSelectPrimaryKey = new StringBuilder();
        sqlSelectPrimaryKey.append("select * from `table` where id = ? ");

        StringBuilder sqlUpdate = new StringBuilder();
        sqlUpdate.append("update `table` set ");
        sqlUpdate.append(" database_id = ?, name = ? where id = ? ");
        StringBuilder sqlInsert = new StringBuilder();
        sqlInsert.append("insert into `table`(");
        sqlInsert.append("database_id,name");
        sqlInsert.append(") values(?,?)");
        try (PreparedStatement stmtSelectPrimaryKey = conn.prepareStatement(sqlSelectPrimaryKey.toString());
                PreparedStatement stmtUpdate = conn.prepareStatement(sqlUpdate.toString());
                PreparedStatement stmtInsert = conn.prepareStatement(sqlInsert.toString(),
                        Statement.RETURN_GENERATED_KEYS);) {

            stmtSelectPrimaryKey.setInt(1, obj.getId());
            boolean isInsert;
            try (ResultSet rs = stmtSelectPrimaryKey.executeQuery();) {
                // Any returned row means the id exists, so only an empty result leads to an
                // insert.
                isInsert = !rs.next();
            }

            if (isInsert) {

                stmtInsert.setInt(1, obj.getDatabaseId());
                // A null name is bound explicitly as SQL NULL instead of passing null to
                // setString.
                if (obj.getName() == null) stmtInsert.setNull(2, Types.VARCHAR);
                else stmtInsert.setString(2, obj.getName());
                stmtInsert.executeUpdate();
                try (ResultSet rs = stmtInsert.getGeneratedKeys()) {
                    if (rs.next()) {
                        // If the driver returns no generated key, obj keeps the id it had.
                        obj.setId(rs.getInt(1));
                    }
                }
            } else {

                stmtUpdate.setInt(1, obj.getDatabaseId());
                if (obj.getName() == null) stmtUpdate.setNull(2, Types.VARCHAR);
                else stmtUpdate.setString(2, obj.getName());
                stmtUpdate.setInt(3, obj.getId());
                stmtUpdate.executeUpdate();
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Deleting an id that matches no row is a silent no-op.
     */
    public void removeRow(String id) {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from `table` where id = ? ");
        try (PreparedStatement stmt = conn.prepareStatement(sql.toString());) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null when no row matches; countProperty is left unset on the result.
     */
    public Table load(String id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from `table` where id = ? ");
        try (PreparedStatement stmt = conn.prepareStatement(sql.toString());) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery();) {
                if (rs.next()) {
                    Table obj = new Table();
                    obj.setId(rs.getInt("id"));
                    obj.setDatabaseId(rs.getInt("database_id"));
                    obj.setName(rs.getString("name"));

                    return obj;
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * The two-argument limit takes an offset then a row count, so startPageParam is a row offset:
     * fetch size 20 with start 40 returns rows 41 to 60 of the matches.
     */
    public QueryResult<Table> filter(String columnParam, String valueParam, long fetchSizeParam,
            long startPageParam, String sortOrderParam) {
        List<Table> listReturn = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("select * from `table` where ");
        sql.append(column(columnParam));
        sql.append(" = ? ");
        // A blank sort string comes back unchanged and adds no ordering; null throws.
        sql.append(orderBy(sortOrderParam));
        sql.append(" limit ?, ? ");

        try (PreparedStatement stmt = conn.prepareStatement(sql.toString());) {
            stmt.setString(1, valueParam);
            stmt.setLong(2, startPageParam);
            stmt.setLong(3, fetchSizeParam);
            try (ResultSet rs = stmt.executeQuery();) {
                while (rs.next()) {
                    Table newObj = new Table();
                    newObj.setId(rs.getInt("id"));
                    newObj.setDatabaseId(rs.getInt("database_id"));
                    newObj.setName(rs.getString("name"));

                    listReturn.add(newObj);
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        // Counted with the same where clause but no limit, so 95 matches read in pages of 20 give
        // a list of 20 and a count of 95.
        long count = 0L;
        StringBuilder sqlCount = new StringBuilder();
        sqlCount.append("select count(*) from `table` where ");
        sqlCount.append(column(columnParam));
        sqlCount.append(" = ? ");
        try (PreparedStatement stmtCount = conn.prepareStatement(sqlCount.toString());) {
            stmtCount.setString(1, valueParam);
            try (ResultSet rs = stmtCount.executeQuery();) {
                if (rs.next()) {
                    count = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        StringBuilder sqlselectProperty = new StringBuilder();
        sqlselectProperty.append("select count(*) from `property` where table_id = ? ");
        // One prepared statement is reused, rebinding the id and running one count query per
        // listed row.
        try (PreparedStatement stmtselectProperty = conn.prepareStatement(sqlselectProperty.toString());) {
            for (Table item : listReturn) {
                stmtselectProperty.setInt(1, item.getId());
                try (ResultSet rs = stmtselectProperty.executeQuery();) {
                    if (rs.next()) {
                        item.setCountProperty(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        return new QueryResult<>(listReturn, count);
    }

    /**
     * Same paging, counting and property counts as filter, but over all rows with no where clause.
     */
    public QueryResult<Table> select(long fetchSizeParam, long startPageParam, String sortOrderParam) {
        List<Table> listReturn = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("select * from `table` ");
        sql.append(orderBy(sortOrderParam));
        sql.append("  limit ?, ?");

        try (PreparedStatement stmt = conn.prepareStatement(sql.toString());) {
            stmt.setLong(1, startPageParam);
            stmt.setLong(2, fetchSizeParam);
            try (ResultSet rs = stmt.executeQuery();) {
                while (rs.next()) {
                    Table newObj = new Table();
                    newObj.setId(rs.getInt("id"));
                    newObj.setDatabaseId(rs.getInt("database_id"));
                    newObj.setName(rs.getString("name"));

                    listReturn.add(newObj);
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        long count = 0L;

        // Counts every row, independent of the page requested.
        try (PreparedStatement stmtCount = conn.prepareStatement("select count(*) from `table`");) {
            try (ResultSet rs = stmtCount.executeQuery();) {
                if (rs.next()) {
                    count = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        StringBuilder sqlselectProperty = new StringBuilder();
        sqlselectProperty.append("select count(*) from `property` where table_id = ? ");
        try (PreparedStatement stmtselectProperty = conn.prepareStatement(sqlselectProperty.toString());) {
            for (Table item : listReturn) {
                stmtselectProperty.setInt(1, item.getId());
                try (ResultSet rs = stmtselectProperty.executeQuery();) {
                    if (rs.next()) {
                        item.setCountProperty(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
        return new QueryResult<>(listReturn, count);
    }

    /**
     * Strips backticks, trims and lowercases before the whitelist check, so " `Name` " yields
     * "name"; that normalized form, not the raw input, goes into the SQL. Null or unknown names
     * throw IllegalArgumentException.
     */
    private static String column(String name) {
        String normalized = name == null ? null : name.replace("`", "").trim().toLowerCase(Locale.ROOT);
        if (normalized == null || !COLUMNS.contains(normalized)) {
            throw new IllegalArgumentException("Unknown column: " + name);
        }
        return normalized;
    }

    /**
     * Returns the caller's original text, not a rebuilt clause, so that text is only used after
     * the whole string matches ORDER_BY and each column passes column().
     */
    private static String orderBy(String sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException("Missing sort order");
        }
        if (sortOrder.trim().isEmpty()) {
            return sortOrder;
        }
        Matcher m = ORDER_BY.matcher(sortOrder);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
        }
        // Each item's first whitespace-separated token is the column: "order by `Name` DESC, id"
        // checks "`Name`" and "id", both accepted after normalization.
        for (String item : m.group(1).split(",")) {
            column(item.trim().split("\\s+")[0]);
        }
        return sortOrder;
    }

    // Rethrows the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original exception propagates as
        // is; the RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
