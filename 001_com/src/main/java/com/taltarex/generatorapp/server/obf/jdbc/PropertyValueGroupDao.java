/*
 * Reads and writes rows of the `property_value_group` table over one JDBC connection, mapping each
 * row's id and name to a PropertyValueGroup. Callers can supply column names and ORDER BY text,
 * which cannot be bound as parameters, so checkColumn and checkOrderBy test them against the
 * table's live column metadata before they are spliced into SQL. Each method opens and closes its
 * own statements and result sets. filter and select run a paged query, then a total count, then
 * two count queries per returned group against `property` and `property_value` to fill in how many
 * rows reference that group.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.PropertyValueGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyValueGroupDao {
	
	/**
	 * Shared by every method; no method here closes it, so the caller owns its lifecycle and any
	 * transaction settings.
	 */
	protected Connection conn;
	
	public PropertyValueGroupDao(Connection conn) {
		this.conn = conn;
	}

	/**
	 * The clause must start with "order by" in any letter case; DOTALL lets the column list span
	 * line breaks, and group 1 captures everything after "by".
	 */
	private static final Pattern ORDER_BY = Pattern.compile("^order\\s+by\\s+(.+)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Strips one pair of surrounding backticks, then rejects empty names and names with a backtick
	 * still inside. It then scans the column metadata of `property_value_group` in the
	 * connection's current catalog for a case-insensitive match. Example: "`NAME`" becomes "NAME"
	 * and passes if a name column exists, "a`b" is rejected, and null falls through to "Unknown
	 * column: null". Callers splice the original argument, backticks included.
	 */
	private void checkColumn(String column) throws SQLException {
		String name = column;
		if (name != null && name.length() >= 2 && name.startsWith("`") && name.endsWith("`")) {
			name = name.substring(1, name.length() - 1);
		}
		if (name != null && !name.isEmpty() && name.indexOf('`') < 0) {
			try (ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(), null, "property_value_group", null)) {
				while (rs.next()) {
					if (name.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
						return;
					}
				}
			}
		}
		throw new SQLException("Unknown column: " + column);
	}

	/**
	 * A null or blank clause is accepted and means no ordering. Otherwise each comma-separated
	 * item must be one known column, optionally followed by asc or desc. Example: "ORDER BY name
	 * desc, id" yields the items "name desc" and "id", both valid, while "order by name desc
	 * limit" splits into three parts and throws.
	 */
	private void checkOrderBy(String orderby) throws SQLException {
		if (orderby == null || orderby.trim().isEmpty()) {
			return;
		}
		Matcher m = ORDER_BY.matcher(orderby.trim());
		if (!m.matches()) {
			throw new SQLException("Invalid order by clause: " + orderby);
		}
		for (String item : m.group(1).split(",")) {
			String[] parts = item.trim().split("\\s+");
			if (parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("asc") && !parts[1].equalsIgnoreCase("desc"))) {
				throw new SQLException("Invalid order by clause: " + orderby);
			}
			checkColumn(parts[0]);
		}
	}

	
	/**
	 * Updates one validated column of one row, binding the value and id as strings. Despite the
	 * method name it never inserts: an unknown id changes nothing, and the zero update count is
	 * ignored.
	 */
	public void saveOrUpdate(String id, String column, String value) throws SQLException {
			checkColumn(column);
			String sql = "update `property_value_group` set " + column + "= ? where id = ? ";
			try(PreparedStatement pstm = conn.prepareStatement(sql);) {
				pstm.setString(1, value);
				pstm.setString(2, id);
				pstm.executeUpdate();
			}
	}
	
	/**
	 * A select by id decides between insert and update. The insert omits id so the database
	 * supplies it, and the generated key is written back into the object. Only the name column is
	 * written in either case.
	 */
	public void saveOrUpdate(PropertyValueGroup object)  throws SQLException {
		StringBuilder nativeQuery =  new StringBuilder();
		
		nativeQuery.append("select * from `property_value_group` where id = ? ");
		
		StringBuilder nativeQueryUpdate = new StringBuilder();
		nativeQueryUpdate.append("update `property_value_group` set ");
		nativeQueryUpdate.append(" name = ? ");
		nativeQueryUpdate.append("where id = ? ");
		
		StringBuilder nativeQueryInsert = new StringBuilder();
		nativeQueryInsert.append("insert into `property_value_group`(");
		nativeQueryInsert.append("name");
		nativeQueryInsert.append(")");
		nativeQueryInsert.append(" values(");
		
		nativeQueryInsert.append("?)");
		
		try(
				PreparedStatement pstmSelect = conn.prepareStatement(nativeQuery.toString()); 
				PreparedStatement pstmUpdate = conn.prepareStatement(nativeQueryUpdate.toString()); 
				PreparedStatement pstmInsert = conn.prepareStatement(nativeQueryInsert.toString(), Statement.RETURN_GENERATED_KEYS);
			) {
			// Stays true unless the select finds a row with this id.
			boolean insert = true;
			pstmSelect.setInt(1, object.getId());
			try(ResultSet rs = pstmSelect.executeQuery();) {
				if(rs.next()) {
					insert = false;
				}
			}
			
			
			if(insert) {
				
				if(object.getName() == null) {
					// A null name is bound explicitly as SQL NULL of type VARCHAR.
					pstmInsert.setNull(1, Types.VARCHAR);
				} else {
					pstmInsert.setString(1, object.getName());
				}
				
				pstmInsert.executeUpdate();
				// If the driver returns no generated key, the object keeps its previous id.
				try (ResultSet tableKeys = pstmInsert.getGeneratedKeys();) {
					if (tableKeys.next()) {
						object.setId(tableKeys.getInt(1));
					}
				}
			} else {
				
				if(object.getName() == null) {
					pstmUpdate.setNull(1, Types.VARCHAR);
				} else {
					pstmUpdate.setString(1, object.getName());
				}
				pstmUpdate.setInt(2, object.getId());
				
				pstmUpdate.executeUpdate();
			}
		}
	}
	
	/**
	 * Deletes by id; an unknown id is a no-op. Rows in other tables that reference the group are
	 * left as they are.
	 */
	public void removeRow(String id) throws SQLException {
			try(PreparedStatement pstm = conn.prepareStatement("delete from `property_value_group` where id = ? ");) {
				pstm.setString(1, id);
				pstm.executeUpdate();
			}
	}
	
	
	/**
	 * Returns the first matching row, or null when there is none. The loop body returns on its
	 * first pass, so it never maps more than one row.
	 */
	public PropertyValueGroup load(String id) throws SQLException {
	    StringBuilder sqlBuilder = new StringBuilder();
	    sqlBuilder.append("select * ")
	           .append("from `property_value_group` ")
	           .append("where id = ? ");
	    
	    try (PreparedStatement preparedStatements = conn.prepareStatement(sqlBuilder.toString());) {
	    	preparedStatements.setString(1, id);
	        try (ResultSet rs = preparedStatements.executeQuery();) {
	            while(rs.next()) {
	                PropertyValueGroup record = new PropertyValueGroup();
	                record.setId(rs.getInt("id"));
	                record.setName(rs.getString("name"));
	                
	                return record;
	            }
	        }
	    }
	    
	    return null;
	}


	/**
	 * Matches a single validated column for equality and pages with MySQL-style "limit offset,
	 * count". Example: numberOfRows 10 with numberOfCurrentRow 20 returns rows 21 to 30 of the
	 * match. The returned count ignores paging so callers can compute the number of pages.
	 */
	public QueryResult<PropertyValueGroup> filter(String condition, String value, long numberOfRows, long numberOfCurrentRow, String orderby) throws SQLException {
	    checkColumn(condition);
	    checkOrderBy(orderby);
	    List<PropertyValueGroup> list = new ArrayList<PropertyValueGroup>();
	    
	    StringBuilder sqlBuilder = new StringBuilder();
	    // The ORDER BY text is appended exactly as passed, after its check. Null adds nothing, and
	    // a blank string adds only whitespace.
	    sqlBuilder.append("select * ")
	            .append("from `property_value_group` ")
	            .append("where ").append(condition).append(" = ? ")
	            .append(orderby == null ? "" : orderby)
	            .append(" limit ?, ? ");
	    
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlBuilder.toString());) {
	    	pstmt.setString(1, value);
	    	pstmt.setLong(2, numberOfCurrentRow);
	        pstmt.setLong(3, numberOfRows);
	        
	        try (ResultSet rs = pstmt.executeQuery()) {
	            while(rs.next()) {
	                PropertyValueGroup record = new PropertyValueGroup();
	                record.setId(rs.getInt("id"));
	                record.setName(rs.getString("name"));
	              
	                list.add(record);
	            }
	        }
	    }
	    	    
	    // Repeats the same condition without ordering or limit, giving the total number of
	    // matches.
	    long count = 0;    
	    StringBuilder sqlCount = new StringBuilder();
	    sqlCount.append("select count(*) ")
	            .append("from `property_value_group` ")
	            .append("where ").append(condition).append(" = ? ");
	    
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlCount.toString());) {
	    	pstmt.setString(1, value);
	    	
	    	try (ResultSet rs = pstmt.executeQuery()) {
	            if (rs.next()) {
	                count = rs.getLong(1);
	            }
	        }
	    }
	    
	    // One prepared statement is reused for every group on the page, so a page of n groups
	    // costs n queries here and n more for property values.
	    String sqlPropertyCount = "select count(*) from `property` where property_value_group_id = ? ";
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlPropertyCount)) {
	    
	    // Number of properties referencing each group
	        for(PropertyValueGroup propertyValueGroup: list) {
	        	pstmt.setInt(1, propertyValueGroup.getId());
	            try (ResultSet rs = pstmt.executeQuery()) {
	                if (rs.next()) {
	                	propertyValueGroup.setCountProperty(rs.getLong(1));
	                }
	            }
	        }
	    }
	    
	    
	    String sqlPropertyValueCount = "select count(*) from `property_value` where property_value_group_id = ? ";
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlPropertyValueCount)) {
	    
	    // Number of property values referencing each group
	        for(PropertyValueGroup propertyValueGroup: list) {
	        	pstmt.setInt(1, propertyValueGroup.getId());
	            try (ResultSet rs = pstmt.executeQuery()) {
	                if (rs.next()) {
	                	propertyValueGroup.setCountPropertyValue(rs.getLong(1));
	                }
	            }
	        }
	    }
	       
	    return new QueryResult<PropertyValueGroup>(list, count);
	}


	/**
	 * Same flow as filter, but without a WHERE condition.
	 */
	public QueryResult<PropertyValueGroup> select(long numberOfRows, long numerOfCurrentRow, String orderby) throws SQLException {
	    checkOrderBy(orderby);
	    List<PropertyValueGroup> list = new ArrayList<PropertyValueGroup>();
	    
	    StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * ")
				.append("from `property_value_group` ")
				.append(orderby == null ? "" : orderby)
		        .append(" ")
		        .append(" limit ?, ?");
	    
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlBuilder.toString())) {
	    	pstmt.setLong(1, numerOfCurrentRow);
		    pstmt.setLong(2, numberOfRows);
		    
		    try (ResultSet rs = pstmt.executeQuery();) {
		    	while (rs.next()) {
		            PropertyValueGroup record = new PropertyValueGroup();
		            record.setId(rs.getInt("id"));
		            record.setName(rs.getString("name"));
		            
		            list.add(record);
		        }
		    }
	    }
    
	    // Counts the whole table, because no condition applies.
	    long count = 0;
	    try (PreparedStatement pstmt = conn.prepareStatement("select count(*) from `property_value_group`");) {
	    	try (ResultSet rs = pstmt.executeQuery()) {
	            if (rs.next()) {
	                count = rs.getLong(1);
	            }
	        }
	    }
	    
	    // Fills in the same per-group reference counts as filter, one query per group on the page.
	    String sqlPropertyCount = "select count(*) from `property` where property_value_group_id = ? ";
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlPropertyCount)) {
	    

	        for(PropertyValueGroup propertyValueGroup: list) {
	        	pstmt.setInt(1, propertyValueGroup.getId());
	            try (ResultSet rs = pstmt.executeQuery()) {
	                if (rs.next()) {
	                	propertyValueGroup.setCountProperty(rs.getLong(1));
	                }
	            }
	        }
	    }
	    
	    
	    String sqlPropertyValueCount = "select count(*) from `property_value` where property_value_group_id = ? ";
	    try (PreparedStatement pstmt = conn.prepareStatement(sqlPropertyValueCount)) {
	    

	        for(PropertyValueGroup propertyValueGroup: list) {
	        	pstmt.setInt(1, propertyValueGroup.getId());
	            try (ResultSet rs = pstmt.executeQuery()) {
	                if (rs.next()) {
	                	propertyValueGroup.setCountPropertyValue(rs.getLong(1));
	                }
	            }
	        }
	    }
	    
	    
	    return new QueryResult<PropertyValueGroup>(list, count);
	}

}
