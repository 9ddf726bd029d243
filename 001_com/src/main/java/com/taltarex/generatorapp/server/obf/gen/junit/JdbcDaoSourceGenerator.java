/*
 * Emits, as text, the Java source of a Spring JdbcTemplate-backed data access class for one table.
 * The overridden hooks append fragments to the StringBuilder they are given: the class header, the
 * imports, the injected JdbcTemplate field, and the bodies of lookup, delete, save, column-update
 * and paged-query methods. The hook names do not match what they emit; for instance, the toString
 * hook writes a save body and the hashCode hook writes the field. Table and property names have
 * spaces turned into underscores for SQL, while Java identifiers come from the entity generator's
 * name converters. Where a clause selects by key, the key properties' order in the property list
 * fixes both placeholder order and argument order.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.SqlSchemaGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.DaoGenerator;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.util.List;
import java.util.Map;

/**
 * Generates the Spring JDBC implementation of a table's Dao.
 */
public final class JdbcDaoSourceGenerator extends PlainServiceWriter {

	/**
	 * Passes the package to the parent; writeEntity reads an inherited daoPackage field for the
	 * RowMapper and QueryResult imports.
	 */
	public JdbcDaoSourceGenerator(String daoPackage) {
		super(daoPackage);
	}

	@Override
	public final void writeAnnotations(Table table, StringBuilder sb) {

		// Opens the class declaration. The class name is the output file name with ".java"
		// removed, and it implements the interface named by the table's class name plus "Dao". The
		// brace opened here is not closed by this method.
		sb.append("@Service\n");
		String daoTableName = JavaEntityGenerator2.toClassName(table.getName());
		sb.append("public class ").append(getOutputFile().getName().replace(".java", "")).append(" implements ").append(daoTableName).append("Dao {\n");

	}

	@Override
	public final void writeGetters(Table table, StringBuilder sb) {

		// Builds the generated lookup-by-key query. Selected columns come from buildSelectColumns
		// with the false flag, matching the RowMapper(false) used to read the rows, and one "`key`
		// = ? and " term is written per primary-key property, in property order.
		sb.append(" \t\tStringBuilder sqlSelect = new StringBuilder(\"select ").append(JavaEntityGenerator2.buildSelectColumns(table, false)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` where ");

		boolean hasPrimaryKey = false;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				hasPrimaryKey = true;
				sb.append("`").append(p.getName().replaceAll(" ", "_")).append("` = ? and ");
			}
		}
		// Each key term ends in "and " (four characters), so four deletions leave "`id` = ? " for
		// a single key id, or "`id` = ? and `code` = ? " for two keys; the strip runs only when at
		// least one key term was written.
		if (hasPrimaryKey) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("\");\n");

		// The bound arguments are variables named by toCamelCase of each key property, in the same
		// order as the placeholders, so the generated method must have parameters with exactly
		// those names.
		sb.append("\t\t List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> query = jdbcTemplate.query(sqlSelect.toString(), new Object[] {");
		boolean isNotEmpty = false;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				isNotEmpty = true;
				sb.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
			}
		}
		// Two deletions drop the ", " after the last argument, turning "id, code, " into "id,
		// code".
		if (isNotEmpty) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}, new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(false));\n");

		// The generated code returns null when no row matches, and otherwise returns only the
		// first row of the list.
		sb.append(" \t\tif (query.size() == 0)\n");
	    sb.append(" \t\t\treturn null;\n");

	    sb.append(" \t\telse\n");
	    sb.append(" \t\t\treturn query.get(0);\n");

	}

	@Override
	public final void writeMethods(Table table, StringBuilder sb) {

		// Emits a delete with no where clause, so the generated method removes every row of the
		// table.
		sb.append(" \tString sql = \"delete from `");
		sb.append(table.getName().replaceAll(" ", "_")).append("`  ");
		sb.append(" \";\n");
		sb.append(" \tjdbcTemplate.update(sql);\n");
	}

	@Override
	public final void writeSetters(Table table, StringBuilder sb) {

		// Emits a delete of one row by key, using the same key-term construction and
		// four-character strip as the lookup, followed by an update call whose arguments are the
		// key parameter names in placeholder order.
		boolean hasPrimaryKey = false;
		sb.append(" \tString sql = \"delete from `").append(table.getName().replaceAll(" ", "_")).append("` where ");
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				hasPrimaryKey = true;
				sb.append("`").append(p.getName().replaceAll(" ", "_")).append("` = ? and ");
			}
		}
		if (hasPrimaryKey) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		// The leading space here adds to the one left after stripping; SQL ignores the extra
		// whitespace.
		sb.append(" \";\n");
		sb.append(" \tjdbcTemplate.update(sql, ");
		boolean isNotEmpty = false;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				isNotEmpty = true;
				sb.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
			}
		}
		if (isNotEmpty) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(");\n");

	}

	@Override
	public final void writeToString(Table table, StringBuilder sb) {

		// Emits a save method body in three stages. First come three SQL strings: a select by key,
		// an update of non-key columns by key, and an insert of non-autoincrement columns. Then
		// comes a lookup through the entity's key getters, and finally either an insert with
		// generated keys when nothing was found, or an update otherwise. The entity variable in
		// the generated code is named by toCamelCase of the table name.
		boolean hasPrimaryKey = false;
		sb.append(" final StringBuilder sqlSelect = new StringBuilder(\"select ").append(JavaEntityGenerator2.buildSelectColumns(table, false)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` where ");
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				// Unlike the other key clauses in the lookup and delete, these key names are
				// written without backticks.
				sb.append(p.getName().replaceAll(" ", "_")).append(" = ? and ");
				hasPrimaryKey = true;
			}
		}
		if (hasPrimaryKey) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("\");\n");

		// The set list covers only non-key properties, each as " `col` = ?," with the column name
		// passed through toSnakeCase; the single deletion below removes the last comma.
		sb.append(" final StringBuilder sqlUpdate = new StringBuilder(\"update `").append(table.getName().replaceAll(" ", "_")).append("` set ");
		for (Property p : table.getProperties()) {

			if (!p.isPrimaryKey()) {
				sb.append(" `").append(SqlSchemaGenerator.toSnakeCase(p.getName().replaceAll(" ", "_"))).append("` = ?,");

			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(" where ");
		// Key terms are appended after the set list, so at run time the set values take the first
		// indexes and the keys follow them.
		for (Property p : table.getProperties()) {

			if (p.isPrimaryKey()) {
				sb.append("`").append(SqlSchemaGenerator.toSnakeCase(p.getName().replaceAll(" ", "_"))).append("` = ? and ");

			}
		}
		if (hasPrimaryKey) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("\");\n");

		// Insert columns and "?" placeholders are filtered by the same isAutoincrement test, so
		// their counts always match; three non-autoincrement properties give three columns and
		// "values(?,?,?)".
		sb.append(" final StringBuilder sqlInsert = new StringBuilder(\"insert into `").append(table.getName().replaceAll(" ", "_")).append("`(");

		for (Property p : table.getProperties()) {

			if (!p.isAutoincrement()) {
				sb.append("`").append(SqlSchemaGenerator.toSnakeCase(p.getName().replaceAll(" ", "_"))).append("`,");

			}

		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") values(");
		for (Property p : table.getProperties()) {
			if (!p.isAutoincrement()) {
				sb.append("?,");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")\");\n");

		sb.append("\n");

		// The existence check binds each key through the entity's getter, "get" plus toClassName
		// of the key name, with the trailing ", " removed as elsewhere.
		sb.append("\t\tList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res = jdbcTemplate.query(sqlSelect.toString(), new Object[] { \n");
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				hasPrimaryKey = true;
				sb.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(p.getName())).append("(), ");
			}
		}
		if (hasPrimaryKey) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("},\n");
		sb.append("\t\tnew ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(false));\n");

		sb.append("\n");
		// An empty result means no row has these key values, so the generated code inserts and
		// captures generated keys through a GeneratedKeyHolder; otherwise it updates the existing
		// row.
		sb.append("\t\tif (res.isEmpty()) {\n");
		sb.append("\t\t\tGeneratedKeyHolder generatedKeyHolder = new GeneratedKeyHolder();\n");
		sb.append("\t\t\tjdbcTemplate.update(new PreparedStatementCreator() {\n");
		sb.append("\n");
		sb.append("\t\t@Override\n");
		sb.append("\t\tpublic PreparedStatement createPreparedStatement(Connection conn) throws SQLException {\n");
		sb.append("\t\t\tPreparedStatement psInsert = conn.prepareStatement(sqlInsert.toString(),\n");
		sb.append("\t\t\t\t\tPreparedStatement.RETURN_GENERATED_KEYS);\n");
		sb.append("\n");

		// insertIndex advances only for non-autoincrement properties, the same ones that produced
		// insert columns, so index k lines up with the k-th placeholder; for id (autoincrement),
		// name and age, name binds at 1 and age at 2.
		int insertIndex = 1;
		DatabaseTypesObject databaseType = table.getDatabase().getType();
		String tablePojo = JavaEntityGenerator2.toCamelCase(table.getName());
		// Accessor rules per property: a Bool is read through "is" plus its class name, or through
		// its camel-case name when that name already starts with "is", and is bound as "Y" or "N".
		// An ENUM is bound by ordinal(). Date and DateTime values are wrapped in
		// java.sql.Timestamp from getTime(). Other types use "get" plus the class name.
		for (Property p : table.getProperties()) {

			// File and image columns on H2 go through the entity's "...Str" accessor
			boolean asStr = false;
			if ((p.getType().equals(PropertyTypeObject.File)||p.getType().equals(PropertyTypeObject.Image))&&databaseType.ordinal()==DatabaseTypesObject.H2.ordinal()) {
				asStr = true;
			}

			// Autoincrement properties are skipped entirely, so they get no parameter and do not
			// advance insertIndex.
			if (!p.isAutoincrement()) {
				// Simple types get a generated null check that calls setNull with the
				// java.sql.Types constant from getPropertySqlType, so an absent value is stored as
				// SQL NULL instead of reaching the typed setter; other types are bound with no
				// null check.
				if (DaoGenerator.isSimpleType(p.getType())) {
					sb.append("\t\t\tif(").append(tablePojo).append(".").append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName())
							: "is" + JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName())))
							.append((asStr) ? "Str" : "").append("() == null){\n");

							sb.append("\t\t\t psInsert.setNull(")
							  .append(insertIndex).append(", java.sql.Types.").append(JavaEntityGenerator2.getPropertySqlType(p, databaseType)).append(");\n");

									sb.append("\t\t\t} else {\n");

					// The date branch always uses the plain get accessor and never appends the Str
					// suffix.
					if (p.getType().equals(PropertyTypeObject.Date) || p.getType().equals(PropertyTypeObject.DateTime)) {
						sb.append("\t\t\t\tpsInsert.set")
								.append(DaoGenerator.getJdbcTypeName(p, databaseType))
								.append("(")
								.append(insertIndex)
								.append(", new java.sql.Timestamp(")
								.append(tablePojo)
								.append(".get")
								.append(JavaEntityGenerator2.toClassName(p.getName()))
								.append("().getTime()));\n");
					} else {
						sb.append("\t\t\t\tpsInsert.set").append(DaoGenerator.getJdbcTypeName(p, databaseType)).append("(").append(insertIndex).append(", ").append(tablePojo).append(".")
								.append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName())
										: "is" + JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName()))).append((asStr) ? "Str" : "") .append("()")
								.append((p.getType().equals(PropertyTypeObject.Bool))?" ? \"Y\" : \"N\"":"")
								.append((p.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "").append(");\n");
					}
                  // Closes the generated else block opened before the setter; the brace belongs to
                  // the generated code, not to this method's own structure.
                  sb.append("} \n");
			} else {
				if (p.getType().equals(PropertyTypeObject.Date) || p.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\tpsInsert.set").append(DaoGenerator.getJdbcTypeName(p, databaseType)).append("(").append(insertIndex).append(", new java.sql.Timestamp(")
							.append(tablePojo).append(".get").append(JavaEntityGenerator2.toClassName(p.getName())).append("().getTime()));\n");
				} else {
					sb.append("\t\t\t\tpsInsert.set").append(DaoGenerator.getJdbcTypeName(p, databaseType))
							.append("(")
							.append(insertIndex)
							.append(", ")
							.append(tablePojo)
							.append(".")
							.append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName()) : "is"
									+ JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName()))).append((asStr) ? "Str" : "") .append("()")
							.append((p.getType().equals(PropertyTypeObject.Bool))?" ? \"Y\" : \"N\"":"")
							.append((p.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "").append(");\n");
				}

			}
			insertIndex++;
			}

		}
		sb.append("\n");
		sb.append("\t\t\treturn psInsert;\n");
		sb.append("\t\t}\n");
		sb.append("\t\t\t}, generatedKeyHolder);\n");
		sb.append("\n");

		// After the insert, each autoincrement property is written back into the entity from the
		// single generated key. The conversion is chosen by type: longValue() for Long and
		// intValue() for Int.
		for (Property p : table.getProperties()) {
			if (p.isAutoincrement()) {
				sb.append("\t\t\t\t\t").append(tablePojo).append(".set").append(JavaEntityGenerator2.toClassName(p.getName())).append("(");
				if(p.getType().equals(PropertyTypeObject.Long)){
					sb.append("generatedKeyHolder.getKey().longValue()");
				} else if(p.getType().equals(PropertyTypeObject.Int)){
					sb.append("generatedKeyHolder.getKey().intValue()");
				}
				sb.append(");\n");
			}
		}

		// The update branch builds its PreparedStatement over sqlUpdate and passes no key holder.
		sb.append("\t\t} else {\n");
		sb.append("\t\t\tjdbcTemplate.update(new PreparedStatementCreator() {\n");
		sb.append("\n");
		sb.append("\t\t@Override\n");
		sb.append("\t\tpublic PreparedStatement createPreparedStatement(Connection con) throws SQLException {\n");
		sb.append("\t\t\tPreparedStatement psUpdate = con.prepareStatement(sqlUpdate.toString());\n");

		// updateIndex first counts non-key properties in property order (the set list), then the
		// loop below continues from that count for the keys (the where list); for id (key), name
		// and age, name binds at 1, age at 2 and id at 3.
		int updateIndex = 1;
		for (Property p : table.getProperties()) {

			boolean asStr = false;
			if ((p.getType().equals(PropertyTypeObject.File)||p.getType().equals(PropertyTypeObject.Image))&&databaseType.ordinal()==DatabaseTypesObject.H2.ordinal()) {
				asStr = true;
			}

			if (!p.isPrimaryKey()) {

				if (JavaEntityGenerator2.isSimpleType(p.getType())) {
					sb.append("\t\t\tif(").append(tablePojo).append(".").append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName())
							: "is" + JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName())))
							.append((asStr) ? "Str" : "").append("() == null){\n");

							sb.append("\t\t\t psUpdate.setNull(")
							  .append(updateIndex).append(", java.sql.Types.").append(JavaEntityGenerator2.getPropertySqlType(p, databaseType)).append(");\n");

									sb.append("\t\t\t} else {\n");

					if (p.getType().equals(PropertyTypeObject.Date) || p.getType().equals(PropertyTypeObject.DateTime)) {
						sb.append("\t\t\t\tpsUpdate.set")
								.append(DaoGenerator.getJdbcTypeName(p, databaseType))
								.append("(")
								.append(updateIndex)
								.append(", new java.sql.Timestamp(")
								.append(tablePojo)
								.append(".get")
								.append(JavaEntityGenerator2.toClassName(p.getName()))
								.append("().getTime()));\n");
					} else {
						sb.append("\t\t\t\tpsUpdate.set").append(DaoGenerator.getJdbcTypeName(p, databaseType)).append("(").append(updateIndex).append(", ").append(tablePojo).append(".")
								.append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName())
										: "is" + JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName()))).append((asStr) ? "Str" : "") .append("()")
								.append((p.getType().equals(PropertyTypeObject.Bool))?" ? \"Y\" : \"N\"":"")
								.append((p.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "").append(");\n");
					}
                  sb.append("\t\t\t} \n");
			} else {
				if (p.getType().equals(PropertyTypeObject.Date) || p.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\tpsUpdate.set").append(DaoGenerator.getJdbcTypeName(p, databaseType)).append("(").append(updateIndex).append(", new java.sql.Timestamp(")
							.append(tablePojo).append(".get").append(JavaEntityGenerator2.toClassName(p.getName())).append("().getTime()));\n");
				} else {
					sb.append("\t\t\t\tpsUpdate.set").append(DaoGenerator.getJdbcTypeName(p, databaseType))
							.append("(")
							.append(updateIndex)
							.append(", ")
							.append(tablePojo)
							.append(".")
							.append(((p.getType().equals(PropertyTypeObject.Bool)) ? ((p.getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(p.getName()) : "is"
									+ JavaEntityGenerator2.toClassName(p.getName()))) : "get" + JavaEntityGenerator2.toClassName(p.getName()))).append((asStr) ? "Str" : "") .append("()")
							.append((p.getType().equals(PropertyTypeObject.Bool))?" ? \"Y\" : \"N\"":"")
							.append((p.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "").append(");\n");
				}

			}

			updateIndex++;
			}
		}

		// Key values are bound last, through the plain get accessor, with no null check and no
		// Bool, ENUM or Str handling, in the same order as the key terms of the where clause.
		for (Property p : table.getProperties()) {

			if (p.isPrimaryKey()) {
				sb.append("\t\t\t\tpsUpdate.set").append(DaoGenerator.getJdbcTypeName(p, databaseType)).append("(").append(updateIndex).append(", ").append(tablePojo).append(".")
				.append("get").append(JavaEntityGenerator2.toClassName(p.getName())).append("());\n");
				updateIndex++;
			}

		}

		sb.append("\t\t\treturn psUpdate;\n");
		sb.append("\t\t}\n");
		sb.append("\t\t\t});\n");
		sb.append("\t\t}\n");

	}

	@Override
	public final void writeEquals(Table table, StringBuilder sb) {

		// Emits a single-column update. The column name is concatenated into the SQL at run time
		// from a generated variable named column, and the arguments are value followed by the key
		// parameters in key order; the key names here carry no backticks.
		sb.append("\n");
		sb.append("\t\tjdbcTemplate.update(\"update `").append(table.getName().replaceAll(" ", "_")).append("` set \" + column + \"= ? where ");
		boolean keyIsNotEmpty = false;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				sb.append(p.getName().replaceAll(" ", "_")).append(" = ? and ");
				keyIsNotEmpty = true;
			}
		}
		// Same four-character strip of the trailing "and " as in the other key clauses.
		if (keyIsNotEmpty) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(" \", value, ");
		boolean isNotEmpty = false;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				sb.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
				isNotEmpty = true;
			}
		}
		if (isNotEmpty) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(");\n");

	}

	@Override
	public final void writeHashCode(Table table, StringBuilder sb) {
		// Emits the JdbcTemplate field that every other generated fragment calls through,
		// autowired by Spring; the DataSource lines are written as comments in the generated
		// source.
		sb.append("//\t@Autowired\n");
		sb.append("//\tprivate DataSource dataSource;\n");
		sb.append("\t@Autowired\n");
		sb.append("\tprivate JdbcTemplate jdbcTemplate;\n");
		sb.append("\n");

	}

	/**
	 * Writes nothing; the generated class's imports are written by writeEntity.
	 */
	@Override
	public final void writeImports(Table table, StringBuilder sb) {

	}

	@Override
	public final void writeEntity(Table table, StringBuilder sb) {

		// Emits the imports the generated fragments depend on: JDBC types for the
		// PreparedStatementCreator, Spring's JdbcTemplate, GeneratedKeyHolder, SqlRowSet and
		// Service, plus the table's RowMapper and QueryResult from daoPackage and the entity class
		// from modelPackage.
		sb.append("\n");
		sb.append("import java.sql.Connection;\n");
		sb.append("import java.sql.PreparedStatement;\n");
		sb.append("import java.sql.ResultSet;\n");
		sb.append("import java.sql.SQLException;\n");
		sb.append("import java.util.ArrayList;\n");
		sb.append("import java.util.List;\n");
		sb.append("\n");
		sb.append("import ").append(daoPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper;\n");
		sb.append("import ").append(daoPackage).append(".").append("QueryResult;\n");
		sb.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
		sb.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		sb.append("import org.springframework.jdbc.core.JdbcTemplate;\n");
		sb.append("import org.springframework.jdbc.core.PreparedStatementCreator;\n");
		sb.append("import org.springframework.jdbc.support.GeneratedKeyHolder;\n");
		sb.append("import org.springframework.jdbc.support.rowset.SqlRowSet;\n");
		sb.append("import org.springframework.stereotype.Service;\n");

	}

	@Override
	public final void writeTableHeader(Table table, StringBuilder sb) {

		// Emits a paged query filtered by one column. column and orderStr are concatenated into
		// the SQL at run time, and the MySQL-style "limit ?, ?" takes offset then limit, bound
		// after value; offset 20 with limit 10 returns rows 21 to 30 of the ordered matches.
		sb.append("\n");
		sb.append(" String sql = \"select ").append(JavaEntityGenerator2.buildSelectColumns(table, false)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` where \"+column+\" = ? \"+orderStr+\" limit ?, ? \";\n");
		sb.append("\n");
		sb.append(" List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res = jdbcTemplate.query(sql, new Object[] { value, offset, limit },\n");
		sb.append(" new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(false));\n");

		// The count query repeats the filter without order or limit, so count is the total number
		// of matching rows across all pages; it stays 0 if the row set has no first row.
		sb.append(" long count = 0;\n");

		sb.append("\n");
		sb.append(" sql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("` where \" + column + \" = ? \";\n");
		sb.append("\n");

		sb.append("\n");
		sb.append(" SqlRowSet rowSet = jdbcTemplate.queryForRowSet(sql, value);\n");
		sb.append(" if(rowSet.next()) {\n");
		sb.append(" count = rowSet.getLong(1);\n");
		sb.append(" }\n");
		sb.append(" return new QueryResult<>(res, count);\n");

	}

	@Override
	public final void writeTableFooter(Table table, StringBuilder sb) {

		sb.append("\n");
		// Same paged filter as writeTableHeader, but it selects with the true flag, reads through
		// RowMapper(true), and adds one JOIN per many-to-one reference.
		sb.append(" String sql = \"select ").append(JavaEntityGenerator2.buildSelectColumns(table, true)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` ");

		for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
			Table refTable = table.getManyToOneReferences().get(i);
			// Each joined table is aliased as its name plus the loop index, so references customer
			// and address become customer0 and address1, and a table referenced twice still gets
			// distinct aliases.
			sb.append(" JOIN ").append(refTable.getName().replaceAll(" ", "_")).append(" as ").append(refTable.getName().replaceAll(" ", "_")).append(i).append(" ON ");
			// Add references...
			List<String> refTableRemoteColumns = refTable.getOneToManyReferencesRemoteColumns().get(table);
			// ON terms come from looking up this table in the referenced table's remote-column
			// map. Entries of its local-column map keyed by other tables are skipped, and local
			// column s is paired with remote column s.
			if (refTableRemoteColumns != null) {
				Map<Table, List<String>> refTableLocalColumns = refTable.getOneToManyReferencesLocalColumns();
				for (Map.Entry<Table, List<String>> refTableLocalColumnsEntry : refTableLocalColumns.entrySet()) {
					if (!table.equals(refTableLocalColumnsEntry.getKey())) {
						continue;
					}
					for (int s = 0; s < refTableLocalColumnsEntry.getValue().size(); s++) {
						String refTableLocalColumnName = refTableLocalColumnsEntry.getValue().get(s);
						sb.append(refTable.getName().replaceAll(" ", "_")).append(i).append(".").append(SqlSchemaGenerator.toSnakeCase(refTableLocalColumnName.replaceAll(" ", "_"))).append(" = ");
						sb.append(table.getName().replaceAll(" ", "_")).append(".").append(SqlSchemaGenerator.toSnakeCase(refTableRemoteColumns.get(s).replaceAll(" ", "_"))).append(" AND ");
					}
				}
				// Each ON term ends in " AND ", and four deletions remove "AND ", leaving a space
				// before the next JOIN or the where clause.
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
			}

		}

		// The where clause is appended once, after all joins.
		sb.append(" where \"+column+\" = ? \"+orderStr+\" limit ?, ? \";\n");

		sb.append("\n");
		sb.append(" List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res = jdbcTemplate.query(sql, new Object[] { value, offset, limit },\n");
		sb.append(" new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(true));\n");

		sb.append("\n");

		sb.append(" long count = 0;\n");
		sb.append("\n");
		// The count reads only the base table with the column filter, without the joins.
		sb.append(" sql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("` where \" + column + \" = ? \";\n");
		sb.append("\n");

		sb.append(" SqlRowSet rowSet = jdbcTemplate.queryForRowSet(sql, value);\n");
		sb.append(" if(rowSet.next()) {\n");
		sb.append(" count = rowSet.getLong(1);\n");
		sb.append(" }\n");
		sb.append(" return new QueryResult<>(res, count);\n");
	}

	@Override
	public final void writeFields(Table table, StringBuilder sb) {

		// Emits an unfiltered paged query over all rows, binding only offset and limit, followed
		// by a count of every row in the table.
		sb.append("\t\tString sql = \"select ").append(JavaEntityGenerator2.buildSelectColumns(table, false)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` \"+orderStr+\" limit ?, ?\";\n")
		.append("\n ");

		sb.append("\n");
		sb.append(" List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res = jdbcTemplate.query(sql, new Object[] { offset, limit },\n");
		sb.append(" new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(false));\n");
		sb.append("\n");

		sb.append(" long count = 0;\n");
		sb.append("\n");
		sb.append(" sql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("`\";\n");
		sb.append("\n");

		sb.append(" SqlRowSet rowSet = jdbcTemplate.queryForRowSet(sql);\n");
		sb.append(" if(rowSet.next()) {\n");
		sb.append(" count = rowSet.getLong(1);\n");
		sb.append(" }\n");
		sb.append(" return new QueryResult<>(res, count);\n");

	}

	@Override
	public final void writeConstructor(Table table, StringBuilder sb) {

		sb.append("\n");
		// Same as writeFields, but with the true column flag, the join construction of
		// writeTableFooter and RowMapper(true); the count still covers only the base table.
		sb.append("\t\tString sql = \"select ").append(JavaEntityGenerator2.buildSelectColumns(table, true)).append(" from `")
		.append(table.getName().replaceAll(" ", "_")).append("` ");

		for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
			Table refTable = table.getManyToOneReferences().get(i);
			sb.append(" JOIN ").append(refTable.getName().replaceAll(" ", "_")).append(" as ").append(refTable.getName().replaceAll(" ", "_")).append(i).append(" ON ");
			// Add references...
			List<String> refTableRemoteColumns = refTable.getOneToManyReferencesRemoteColumns().get(table);
			if (refTableRemoteColumns != null) {
				Map<Table, List<String>> refTableLocalColumns = refTable.getOneToManyReferencesLocalColumns();
				for (Map.Entry<Table, List<String>> refTableLocalColumnsEntry : refTableLocalColumns.entrySet()) {
					if (!table.equals(refTableLocalColumnsEntry.getKey())) {
						continue;
					}
					for (int s = 0; s < refTableLocalColumnsEntry.getValue().size(); s++) {
						String refTableLocalColumnName = refTableLocalColumnsEntry.getValue().get(s);
						sb.append(refTable.getName().replaceAll(" ", "_")).append(i).append(".").append(SqlSchemaGenerator.toSnakeCase(refTableLocalColumnName.replaceAll(" ", "_"))).append(" = ");
						sb.append(table.getName().replaceAll(" ", "_")).append(".").append(SqlSchemaGenerator.toSnakeCase(refTableRemoteColumns.get(s).replaceAll(" ", "_"))).append(" AND ");
					}
				}
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
			}

		}

		// There is no where clause here, so orderStr follows the last join directly.
		sb.append(" \"+orderStr+\" limit ?, ?\";\n")
		.append("\n ");

		sb.append("\n");
		sb.append(" \n");
		sb.append(" List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res = jdbcTemplate.query(sql, new Object[] { offset, limit },\n");
		sb.append(" new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("RowMapper(true));\n");
		sb.append(" \n");

		sb.append(" long count = 0;\n");
		sb.append("\n");
		sb.append(" sql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("`\";\n");
		sb.append("\n");

		sb.append(" SqlRowSet rowSet = jdbcTemplate.queryForRowSet(sql);\n");
		sb.append(" if(rowSet.next()) {\n");
		sb.append(" count = rowSet.getLong(1);\n");
		sb.append(" }\n");
		sb.append(" return new QueryResult<>(res, count);\n");

	}

}
