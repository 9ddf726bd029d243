/*
 * Reads and writes rows of the platform_property table over one JDBC connection given at
 * construction, and maps the id, name, value and platform_id columns to a PlatformProperty.
 * Methods that take a column name pass it through a fixed whitelist, which lowercases and
 * backquotes it before it goes into the SQL text. Field values and paging numbers are sent as
 * bound parameters. The entity-based save looks up the id first and then either updates every
 * column or inserts a row and copies the generated key back onto the entity. The paged queries run
 * a page select and then a separate count, and return both in a QueryResult.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.PlatformProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.SneakyThrows;

public class PlatformPropertyDao {

	/**
	 * Shared by every method and owned by the caller: methods close only the statements and result
	 * sets they open, never the connection.
	 */
	protected Connection conn;

	/**
	 * Holds the allowed names in lowercase, because column() trims and lowercases its input before
	 * checking it against this set.
	 */
	private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("id", "name", "value", "platform_id"));

	public PlatformPropertyDao(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Turns a caller's field name into SQL text. For example " Name " becomes `name`, while null
	 * or "platform" throws IllegalArgumentException before any SQL is built.
	 */
	private static String column(String fieldName) {
		if (fieldName == null || !COLUMNS.contains(fieldName.trim().toLowerCase(Locale.ROOT))) {
			throw new IllegalArgumentException("Unknown column: " + fieldName);
		}
		return "`" + fieldName.trim().toLowerCase(Locale.ROOT) + "`";
	}

	/**
	 * Only ever updates: when no row has the given id, the update matches zero rows and nothing is
	 * inserted. The value is bound as a string whichever column is named.
	 */
	@SneakyThrows
	public void saveOrUpdate(String id, String fieldName, String value) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("update `platform_property` set ").append(column(fieldName)).append("= ?").append(" where id = ?")
				.append(" ");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilder.toString())) {
			ps.setString(1, value);
			ps.setString(2, id);
			ps.executeUpdate();
		}
	}

	/**
	 * Decides between insert and update by first selecting the entity's id. All three statements
	 * are prepared up front, but only one of the insert and update statements runs.
	 */
	@SneakyThrows
	public void saveOrUpdate(PlatformProperty platformProperty) {
		StringBuilder sbSelect = new StringBuilder();
		sbSelect.append("select * from `platform_property` where");
		sbSelect.append(" id = ? ");
		StringBuilder sbUpdate = new StringBuilder();
		sbUpdate.append("update `platform_property` set ");
		sbUpdate.append(" name = ?, ");
		sbUpdate.append("value = ?, ");
		sbUpdate.append("platform_id = ? ");
		sbUpdate.append("where id = ? ");
		StringBuilder sbAdd = new StringBuilder();
		sbAdd.append("insert into `platform_property`(name,value,platform_id)");
		sbAdd.append(" values(?,?,?)");
		try (PreparedStatement psSelect = this.conn.prepareStatement(sbSelect.toString());
				PreparedStatement psUpdate = this.conn.prepareStatement(sbUpdate.toString());
				PreparedStatement psAdd = this.conn.prepareStatement(sbAdd.toString(),
						Statement.RETURN_GENERATED_KEYS);) {
			boolean flagAdd = false;
			psSelect.setInt(1, platformProperty.getId());
			try (ResultSet rs = psSelect.executeQuery();) {
				// An empty result means there is no row with this id, so the entity is inserted
				// instead of updated.
				flagAdd = !rs.next();
			}
			if (flagAdd) {
				// A null name or value is bound with an explicit VARCHAR null rather than passed
				// to setString.
				if (platformProperty.getName() == null)
					psAdd.setNull(1, java.sql.Types.VARCHAR);
				else
					psAdd.setString(1, platformProperty.getName());
				if (platformProperty.getValue() == null)
					psAdd.setNull(2, java.sql.Types.VARCHAR);
				else
					psAdd.setString(2, platformProperty.getValue());
				psAdd.setInt(3, platformProperty.getPlatformId());
				// The insert leaves out id, so the database assigns it, and RETURN_GENERATED_KEYS
				// lets the new key be read back.
				psAdd.executeUpdate();
				try (ResultSet rs = psAdd.getGeneratedKeys();) {
					// If the driver returns no key, the entity keeps its previous id.
					if (rs.next()) {
						platformProperty.setId(rs.getInt(1));
					}
				}
			} else {
				if (platformProperty.getName() == null)
					psUpdate.setNull(1, java.sql.Types.VARCHAR);
				else
					psUpdate.setString(1, platformProperty.getName());
				if (platformProperty.getValue() == null)
					psUpdate.setNull(2, java.sql.Types.VARCHAR);
				else
					psUpdate.setString(2, platformProperty.getValue());
				psUpdate.setInt(3, platformProperty.getPlatformId());
				// The id goes last, as parameter 4, because it belongs to the where clause that
				// follows the three set columns.
				psUpdate.setInt(4, platformProperty.getId());
				psUpdate.executeUpdate();
			}
		}
	}

	@SneakyThrows
	public void removeRow(String id) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from `platform_property` where id = ?").append(" ");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilder.toString())) {
			ps.setString(1, id);
			ps.executeUpdate();
		}
	}

	/**
	 * Returns null when no row matches, and maps only the first row when there is one.
	 */
	@SneakyThrows
	public PlatformProperty load(String id) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * from `platform_property` where id = ?").append(" ");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilder.toString())) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					PlatformProperty entity = new PlatformProperty();
					entity.setId(rs.getInt("id"));
					entity.setName(rs.getString("name"));
					entity.setValue(rs.getString("value"));
					entity.setPlatformId(rs.getInt("platform_id"));
					return entity;
				}
			}
		}
		return null;
	}

	@SneakyThrows
	public QueryResult<PlatformProperty> filter(String fieldName, String value, long limit, long offset,
			String suffix) {
		List<PlatformProperty> list = new ArrayList<>();
		final StringBuilder sqlBuilder = new StringBuilder();
		// The text from DB.orderBy(suffix) sits between the where clause and the limit.
		sqlBuilder.append("select * from `platform_property` where ").append(column(fieldName)).append(" = ?").append(" ")
				.append(DB.orderBy(suffix)).append(" limit ?, ? ");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilder.toString())) {
			ps.setString(1, value);
			// "limit ?, ?" takes the offset first. For example, limit 10 with offset 20 binds 20
			// and then 10, which gives rows 21 to 30.
			ps.setLong(2, offset);
			ps.setLong(3, limit);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					PlatformProperty entity = new PlatformProperty();
					entity.setId(rs.getInt("id"));
					entity.setName(rs.getString("name"));
					entity.setValue(rs.getString("value"));
					entity.setPlatformId(rs.getInt("platform_id"));
					list.add(entity);
				}
			}
		}
		// The total counts every matching row, ignoring the limit and offset, so a caller can page
		// through the results. It stays 0 if the count query returns no row.
		long total = 0;
		final StringBuilder sqlBuilderCount = new StringBuilder();
		sqlBuilderCount.append("select count(*) from `platform_property` where ").append(column(fieldName)).append(" = ?")
				.append(" ");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilderCount.toString())) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					total = rs.getLong(1);
				}
			}
		}
		return new QueryResult<PlatformProperty>(list, total);
	}

	/**
	 * Works like filter() but with no where clause, so it pages over the whole table.
	 */
	@SneakyThrows
	public QueryResult<PlatformProperty> select(long limit, long offset, String suffix) {
		List<PlatformProperty> list = new ArrayList<>();
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * from `platform_property` ").append(DB.orderBy(suffix)).append("  limit ?, ?");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilder.toString())) {
			ps.setLong(1, offset);
			ps.setLong(2, limit);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					PlatformProperty entity = new PlatformProperty();
					entity.setId(rs.getInt("id"));
					entity.setName(rs.getString("name"));
					entity.setValue(rs.getString("value"));
					entity.setPlatformId(rs.getInt("platform_id"));
					list.add(entity);
				}
			}
		}
		long total = 0;
		final StringBuilder sqlBuilderCount = new StringBuilder();
		sqlBuilderCount.append("select count(*) from `platform_property`");
		try (PreparedStatement ps = this.conn.prepareStatement(sqlBuilderCount.toString())) {
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					total = rs.getLong(1);
				}
			}
		}
		return new QueryResult<PlatformProperty>(list, total);
	}

}
