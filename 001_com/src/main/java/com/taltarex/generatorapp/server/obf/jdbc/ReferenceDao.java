/*
 * Reads and writes rows of the `reference` table over one JDBC connection that the caller supplies
 * and that this class never closes. Column names and sort clauses from callers are checked against
 * a fixed column list before they are put into SQL text, and all values are bound as parameters.
 * The paged queries run one statement for the page and a second count statement with the same
 * filter, then return both in a QueryResult. Lombok's SneakyThrows lets SQLException escape
 * unchecked from every public method.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.Reference;

import lombok.SneakyThrows;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceDao {
	protected Connection conn;

	public ReferenceDao(Connection conn) {
		this.conn =conn;
	}

	/**
	 * Names of the only columns that columnName accepts and that orderBy terms may sort on.
	 */
	private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList(
			"id", "source_property", "target_property", "source_table_id", "target_table_id", "reference_type"));

	/**
	 * Trims and lower-cases the name before the lookup, so " Source_Table_Id " becomes
	 * `source_table_id`. Null or any unlisted name throws IllegalArgumentException.
	 */
	private static String columnName(String name) {
		String c = name == null ? null : name.trim().toLowerCase(Locale.ROOT);
		if (c == null || !COLUMNS.contains(c)) {
			throw new IllegalArgumentException("Unknown column: " + name);
		}
		return "`" + c + "`";
	}

	/**
	 * The whole string must match, so text before "order by" or anything that is not a clause
	 * fails; the lazy group leaves trailing whitespace outside group 1.
	 */
	private static final Pattern ORDER_BY = Pattern.compile("(?i)\\s*order\\s+by\\s+(.+?)\\s*");
	private static final Pattern ORDER_TERM = Pattern.compile("(?i)\\s*`?([a-z_]+)`?(\\s+(asc|desc))?\\s*");

	/**
	 * Null or blank input gives an empty clause, which leaves the query unsorted. Otherwise it
	 * returns the caller's string unchanged, but only after every term has passed the checks.
	 */
	private static String orderBy(String sortOrder) {
		if (sortOrder == null || sortOrder.trim().isEmpty()) {
			return "";
		}
		Matcher m = ORDER_BY.matcher(sortOrder);
		if (!m.matches()) {
			throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
		}
		// The -1 limit keeps empty trailing terms, so "order by id," is rejected instead of
		// passing. "ORDER BY `id` desc, reference_type" passes, with two terms that both name
		// listed columns.
		for (String term : m.group(1).split(",", -1)) {
			Matcher t = ORDER_TERM.matcher(term);
			if (!t.matches() || !COLUMNS.contains(t.group(1).toLowerCase(Locale.ROOT))) {
				throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
			}
		}
		return sortOrder;
	}
	
	/**
	 * Changes one column of one row. The column name is checked, and the value and id are bound as
	 * strings. When no row has that id, nothing changes and no row is inserted.
	 */
	@SneakyThrows
	public void saveOrUpdate(String rowId, String column, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("update `reference` set ").append(columnName(column)).append("= ? where id = ? ");
		try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
			stmt.setString(1, value);
			stmt.setString(2, rowId);
			stmt.executeUpdate();
		}
	}
	
	/**
	 * Decides between insert and update by first selecting the dto's id.
	 */
	@SneakyThrows
	public void saveOrUpdate(Reference dto) {
		StringBuilder select_sb = new StringBuilder();
		select_sb.append("select * from `reference` where id = ? ");
		StringBuilder  update_sb = new StringBuilder();
		update_sb.append("update `reference` set  source_property = ?, target_property = ?, source_table_id = ?, target_table_id = ?, reference_type = ? where id = ? ");
		StringBuilder  insert_sb = new StringBuilder();
		insert_sb.append("insert into `reference`(source_property,target_property,source_table_id,target_table_id,reference_type) values(?,?,?,?,?)");
		try (PreparedStatement select_stmt = conn.prepareStatement(select_sb.toString());
				PreparedStatement update_stmt = conn.prepareStatement(update_sb.toString());
				PreparedStatement insert_stmt = conn.prepareStatement(insert_sb.toString(), Statement.RETURN_GENERATED_KEYS)) {
			// Stays true unless the select finds a row, so an id with no row goes down the insert
			// path.
			boolean newRecord=true;
			
			select_stmt.setInt(1, dto.getId());
			try (ResultSet rs = select_stmt.executeQuery()) {
				if (rs.next()) {
					newRecord = false;
				}
			}
			if (newRecord) {
				// The insert leaves out id, so the database generates it and the dto's own id is
				// ignored.
				insert_stmt.setInt(1, dto.getSourceProperty());
				insert_stmt.setInt(2, dto.getTargetProperty());
				insert_stmt.setInt(3, dto.getSourceTableId());
				insert_stmt.setInt(4, dto.getTargetTableId());
				insert_stmt.setInt(5, dto.getReferenceType());
				
				insert_stmt.executeUpdate();
				// Writes the generated key back into the dto, so after an insert the caller's
				// object holds the new row's id.
				try (ResultSet keys = insert_stmt.getGeneratedKeys()) {
					if (keys.next()) dto.setId(keys.getInt(1));;
				}
			} else {
				update_stmt.setInt(1, dto.getSourceProperty());
				update_stmt.setInt(2, dto.getTargetProperty());
				update_stmt.setInt(3, dto.getSourceTableId());
				update_stmt.setInt(4, dto.getTargetTableId());
				update_stmt.setInt(5, dto.getReferenceType());
				update_stmt.setInt(6, dto.getId());
				
				update_stmt.executeUpdate();
			}
			
		}
	}
	
	/**
	 * Deletes by id. An id that matches no row is not an error.
	 */
	@SneakyThrows
	public void removeRow(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from `reference` where id = ? ");
		try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
			stmt.setString(1, id);
			stmt.executeUpdate();
		}
	}
	
	/**
	 * Returns null when no row has the id. Otherwise it copies all six columns into a new
	 * Reference.
	 */
	@SneakyThrows
	public Reference load(String id) {
		String query = "select * from `reference` where id = ? ";
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			stmt.setString(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					Reference dto = new Reference();
					dto.setId(rs.getInt("id"));
					dto.setSourceProperty(rs.getInt("source_property"));
					dto.setTargetProperty(rs.getInt("target_property"));
					dto.setSourceTableId(rs.getInt("source_table_id"));
					dto.setTargetTableId(rs.getInt("target_table_id"));
					dto.setReferenceType(rs.getInt("reference_type"));
					return dto;
				}
			}
			return null;
		}
	}

	@SneakyThrows
	public QueryResult<Reference> filter(String column, String value, long numOfRecords, long offset, String sortOrder) {
		List<Reference> list = new ArrayList<>();
		// In "limit ?, ?" the offset comes first, so parameters 2 and 3 are offset and then
		// numOfRecords. Offset 20 with numOfRecords 10 returns the 21st to 30th matching rows.
		String query = new StringBuilder()
			.append("select * from `reference` where ")
			.append(columnName(column)).append(" = ? ")
			.append(orderBy(sortOrder)).append(" limit ?, ? ")
			.toString();
		
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			stmt.setString(1, value);
			stmt.setLong(2, offset);
			stmt.setLong(3, numOfRecords);
			
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					Reference dto = new Reference();
					dto.setId(rs.getInt("id"));
					dto.setSourceProperty(rs.getInt("source_property"));
					dto.setTargetProperty(rs.getInt("target_property"));
					dto.setSourceTableId(rs.getInt("source_table_id"));
					dto.setTargetTableId(rs.getInt("target_table_id"));
					dto.setReferenceType(rs.getInt("reference_type"));
					list.add(dto);
				}
			}
		}
		// The count uses the same filter without limit or sort, so it gives the total number of
		// matches, not the size of this page.
		long count = 0;
		query = new StringBuilder()
			.append("select count(*) from `reference` where ")
			.append(columnName(column)).append(" = ? ")
			.toString();
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			stmt.setString(1, value);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					count = rs.getLong(1);
				}
			}
		}
		
		return new QueryResult<Reference>(list, count);
	}
	
	/**
	 * Pages through the whole table with the same offset-then-count limit order as filter.
	 */
	@SneakyThrows
	public QueryResult<Reference> select(long numOfRecords, long offset, String sortOrder) {
		List<Reference> list = new ArrayList<>();
		String query = new StringBuilder()
			.append("select * from `reference` ")
			.append(orderBy(sortOrder)).append("  limit ?, ?")
			.toString();
		
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			stmt.setLong(1, offset);
			stmt.setLong(2, numOfRecords);
			
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					Reference dto = new Reference();
					dto.setId(rs.getInt("id"));
					dto.setSourceProperty(rs.getInt("source_property"));
					dto.setTargetProperty(rs.getInt("target_property"));
					dto.setSourceTableId(rs.getInt("source_table_id"));
					dto.setTargetTableId(rs.getInt("target_table_id"));
					dto.setReferenceType(rs.getInt("reference_type"));
					list.add(dto);
				}
			}
		}
		
		long count = 0;
		// Counts every row in the table, regardless of the page requested.
		query = "select count(*) from `reference`";
		
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					count = rs.getLong(1);
				}
			}
		}
	
		return new QueryResult<Reference>(list, count);
	}
}
