/*
 * Generates Java source for a data-access layer from a Database model: one DAO class per table
 * that reads and writes rows over JDBC, a shared DB class that opens connections and creates or
 * updates the schema on first use, and a QueryResult helper. generate drives the run. It writes
 * QueryResult.java, writes DB.java only when that file is absent or overwriting is switched on,
 * then rebuilds each table's Dao file by feeding one StringBuilder through the append helpers in a
 * fixed order, so their call order decides the method order in the output. The emitted methods
 * share conventions the helpers keep aligned: columns are read by the label table name plus
 * property name with spaces turned into underscores, primary keys travel as Strings in property
 * order, and placeholder indexes follow the order in which properties are iterated.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultWriter;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends JavaEntityGenerator2, whose database, sourceDir and naming helpers (toClassName,
 * toCamelCase, capitalize, getPackageName) all the emitters here rely on.
 */
public class DaoGenerator extends JavaEntityGenerator2 {

	/**
	 * Package of the model classes. The generated DAOs import entity and enum types from it, while
	 * the DAOs themselves live in getPackageName().
	 */
	private String modelPackage;
	/**
	 * Only the exact string "true" lets generate replace an existing DB.java; null or any other
	 * value keeps the file as it is.
	 */
	private String overwriteDb;
	/**
	 * Chooses how the generated DB.init opens connections: null or "DriverManager" uses
	 * DriverManager with the model's URL and credentials, and any other value uses a JNDI
	 * DataSource lookup.
	 */
	private String connectionMode;
	/**
	 * Only for H2 and SQLite, and only the exact string "true": leaves the inline FOREIGN KEY
	 * clauses out of the generated create-table statements.
	 */
	private String skipForeignKeys;

	/**
	 * The platform properties are read by position: 0 model package, 1 overwrite flag, 2
	 * connection mode, 3 foreign-key skip flag. A shorter list leaves the later fields null, which
	 * each use site treats as the default behaviour.
	 */
	public DaoGenerator(Database database, File outputDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, outputDir, task);

		if (platformProperties.size() > 0) {
			setModelPackage(platformProperties.get(0).getValue());
		}

		if (platformProperties.size() > 1) {
			overwriteDb = platformProperties.get(1).getValue();
		}
		
		if (platformProperties.size() > 2) {
			connectionMode = platformProperties.get(2).getValue();
		}
		
		if (platformProperties.size() > 3) {
			skipForeignKeys = platformProperties.get(3).getValue();
		}
	}

	/**
	 * Returns this so calls can be chained. Any IOException from directory, file or write
	 * operations propagates to the caller and stops the run partway through, leaving the files
	 * written so far in place.
	 */
	@Override
	public BasicGenerator generate() throws IOException {

		String packageName = getPackageName();

		// The output directory has to exist before QueryResult.java, DB.java and the DAO files are
		// created inside it.
		sourceDir.mkdirs();

		// Every generated select and filter method returns QueryResult<T>(list, count), so this
		// helper class is written into the same package as the DAOs.
		new QueryResultWriter(new File(sourceDir, "QueryResult.java")).setPackageName(packageName).write();

		// The DB source is built in full before the overwrite check, so the existence test below
		// only decides whether it is written.
		String dbSource = generateDbClass(packageName, database.getJdbcDriver(), database.getUrl(),
				database.getUsername(), database.getPassword());

		File dbFile = new File(sourceDir, "DB.java");

		// An existing DB.java is kept unless overwriting is switched on. This preserves edits made
		// to the generated connection class, while the DAO files below are always regenerated.
		if (dbFile.exists()) {
			if (overwriteDb != null && overwriteDb.equals("true")) {
				dbFile.delete();
				dbFile.createNewFile();
				Files.write(Paths.get(dbFile.toURI()), dbSource.getBytes());
			}
		} else {
			// The file is known not to exist here, so the delete has nothing to remove.
			// createNewFile plus Files.write then produce the new file.
			dbFile.delete();
			dbFile.createNewFile();
			Files.write(Paths.get(dbFile.toURI()), dbSource.getBytes());
		}

		// Each table yields one <ClassName>Dao.java. className names the entity type and varName
		// is the local variable used for it in every emitted method body.
		for (Table table : database.getTables()) {
			String className = toClassName(table.getName());
			String varName = toCamelCase(table.getName());

			File file = new File(sourceDir, className + "Dao.java");
			// Deleting and recreating truncates any previous Dao file before Files.write writes
			// the new text.
			file.delete();
			file.createNewFile();

			StringBuilder sb = new StringBuilder();

			// An empty package name means the default package, so no package line is written.
			if (packageName.length() > 0) {
				sb.append("package ").append(packageName).append(";\n");
			}

			sb.append("\n");

			if (table.containsDate()) {
				sb.append("import java.util.Date;\n");
			}

			// Each many-to-one parent contributes its entity import and its Dao import. When a
			// parent is this same table (matching getId), the entity import was already written by
			// this loop, so importSelf skips the import below to avoid a duplicate.
			boolean importSelf = false;
			for (Table referencedTable : table.getManyToOneReferences()) {
				sb.append("import ").append(this.modelPackage).append(".").append(toClassName(referencedTable.getName()))
						.append(";\n");
				sb.append("import ").append(packageName).append(".").append(toClassName(referencedTable.getName())).append("Dao")
						.append(";\n");
				if (referencedTable.getId() == table.getId()) {
					importSelf = true;
				}
			}

			if (!importSelf) {
				sb.append("import ").append(this.modelPackage).append(".").append(className).append(";\n");
			}

			// Enum-typed properties need their generated enum class imported. The enum class is
			// named after the property's value group, capitalized, with spaces turned into
			// underscores.
			for (Property property : table.getProperties()) {
				if (property.getType().equals(PropertyTypeObject.ENUM)) {
					sb.append("import ").append(this.modelPackage).append(".")
							.append(capitalize(property.getPropertyValueGroup().getName().replaceAll(" ", "_")))
							.append(";\n");
				}
			}

			sb.append("import java.util.ArrayList;\n");
			sb.append("import java.util.List;\n");
			sb.append("import java.util.Collection;\n");
			sb.append("import java.sql.Connection;\n");
			sb.append("import java.sql.PreparedStatement;\n");
			sb.append("import java.sql.ResultSet;\n");
			sb.append("import java.sql.SQLException;\n");
			// java.sql.Timestamp is needed because saveOrUpdate binds Date and DateTime values as
			// new java.sql.Timestamp(...getTime()).
			if (table.contains(PropertyTypeObject.Date) || table.contains(PropertyTypeObject.DateTime)) {
				sb.append("import java.sql.Timestamp;\n");
			}

			sb.append("\n");

			sb.append("public class ").append(className).append("Dao {\n\n");

			// The DAO does not open or close the connection it is given. Callers own its
			// lifecycle, and removeRows temporarily switches its auto-commit mode.
			sb.append("\tprotected Connection conn;\n\n");
			sb.append("\tpublic ").append(className).append("Dao(Connection conn) {\n");
			sb.append("\t\tthis.conn = conn;\n");
			sb.append("\t}\n\n");

			sb.append("\n");

			// The order of these calls sets the order of methods in the generated class:
			// saveOrUpdate overloads, removeRow/removeRows, load, set, selectWithParents, select,
			// filter, filterWithParents.
			appendSaveOrUpdate(className, varName, table, sb);

			appendRemoveMethods(table, sb);

			appendLoad(className, varName, table, sb);

			// The static set(entity, ResultSet) fills one entity from the current row. Every read
			// method, and the parent filling in the WithParents methods through <Parent>Dao.set,
			// reuses it.
			sb.append("\tpublic static void set(").append(className).append(" ").append(varName)
					.append(", ResultSet rs) throws SQLException {\n");
			for (Property property : table.getProperties()) {
				appendFieldSetter(database, varName, sb, table, property);
			}
			sb.append("\t}\n");

			appendSelectWithParents(className, varName, table, sb);

			// Paged read of the whole table. The text in orderStr is spliced into the SQL at run
			// time, so callers pass either an empty string or a complete clause such as "order by
			// name".
			sb.append("\tpublic QueryResult<").append(className).append("> ").append("select").append("(long limit, long offset, String orderStr");
			sb.append(") throws SQLException {\n");
			sb.append("\t\tList<").append(className).append("> list = new ArrayList<").append(className)
					.append(">();\n\n");
			sb.append("\t\t").append(className).append(" ").append(varName).append(" = null;\n");
			sb.append("\t\tString sql = \"select ").append(buildSelectColumns(table, false)).append(" from `")
					.append(table.getName().replaceAll(" ", "_")).append("` ");
			// The placeholders follow the "limit offset, count" form, so offset is bound first.
			// For example limit 20, offset 40 binds 40 then 20 and returns rows 41 to 60.
			sb.append("\"+orderStr+\"  limit ?, ?\";\n\n ");
			sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
			sb.append("\n");
			sb.append("\t\t\tps.setLong(1, offset);\n");
			sb.append("\t\t\tps.setLong(2, limit);\n");
			sb.append("\n");
			sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
			sb.append("\t\t\t\n");
			sb.append("\t\t\t\twhile(rs.next()) {\n");
			sb.append("\t\t\t\t\t").append(varName).append(" = new ").append(className).append("();\n");
			sb.append("\t\t\t\t\t\tset(").append(varName).append(", rs);");
			sb.append("\t\t\t\t\t\n");
			sb.append("\t\t\t\t\tlist.add(").append(varName).append(");\n");
			sb.append("\t\t\t\t}\n");
			sb.append("\t\t\t\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t}\n");
			// The count runs without limit or offset, so QueryResult carries the total number of
			// rows next to one page of them, which is what a pager needs.
			sb.append("\t\tlong count = 0;\n\n");
			sb.append("\t\tsql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_"))
					.append("`\";\n\n ");
			sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
			sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
			sb.append("\t\t\t\tif(rs.next()) {\n");
			sb.append("\t\t\t\t\tcount = rs.getLong(1);\n");
			sb.append("\t\t\t\t}\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t}\n");
			// Appended after the count so the generated code can walk the already-loaded list and
			// set each row's child-table counts.
			appendOneToManyCounts(table, sb);
			sb.append("\t\treturn new QueryResult<>(list, count);\n");
			sb.append("\t}\n\n");

			// Like select, but restricted to rows where the named column equals value. The column
			// name is spliced into the SQL text, and value is always bound as a String.
			sb.append("public QueryResult<").append(className).append("> ").append("filter").append("(String column, String value,long limit, long offset, String orderStr) throws SQLException {\n");
			sb.append("\t\tList<").append(className).append("> list = new ArrayList<").append(className)
					.append(">();\n");
			sb.append("\n");
			sb.append("\t\t").append(className).append(" ").append(varName).append(" = null;\n");
			sb.append("\t\tString sql = \"select ").append(buildSelectColumns(table, false)).append(" from `")
					.append(table.getName().replaceAll(" ", "_")).append("` ");
			sb.append("where \"+column+\" = ? \"+orderStr+\" limit ?, ? \";\n");
			sb.append("\n");
			sb.append(" \t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
			sb.append("\n");
			// With a where placeholder in front, the indexes shift by one: 1 value, 2 offset, 3
			// limit.
			sb.append(" \t\t\tps.setString(1, value);\n");
			sb.append("\t\t\tps.setLong(2, offset);\n");
			sb.append("\t\t\tps.setLong(3, limit);\n");
			sb.append("\n");
			sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
			sb.append("\t\t\t\n");
			sb.append("\t\t\t\twhile(rs.next()) {\n");
			sb.append("\t\t\t\t\t").append(varName).append(" = new ").append(className).append("();\n");
			sb.append("\t\t\t\t\t\n");
			sb.append("\t\t\t\t\tset(").append(varName).append(", rs);");
			sb.append("\t\t\t\t\t\n");
			sb.append("\t\t\t\t\tlist.add(").append(varName).append(");\n");
			sb.append("\t\t\t\t}\n");
			sb.append("\t\t\t\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t}\n");
			sb.append("\t\tlong count = 0;\n");
			sb.append("\n");
			// The count repeats the same where clause without paging, so it reports the total
			// number of matching rows rather than the size of the page.
			sb.append("\t\tsql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_"))
					.append("` ");
			sb.append("where \"+column+\" = ? \";\n");
			sb.append("\n");
			sb.append(" \t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
			sb.append(" \t\t\tps.setString(1, value);\n");
			sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
			sb.append("\t\t\t\tif(rs.next()) {\n");
			sb.append("\t\t\t\t\tcount = rs.getLong(1);\n");
			sb.append("\t\t\t\t}\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t}\n");
			appendOneToManyCounts(table, sb);
			sb.append("\t\treturn new QueryResult<>(list, count);\n");
			sb.append("\t}\n");

			appendFilterWithParents(className, varName, table, sb);

			sb.append("}\n");

			// String.getBytes uses the platform default charset, so non-ASCII names in the model
			// are encoded in whatever charset the generator runs under.
			Files.write(Paths.get(file.toURI()), sb.toString().getBytes());

		}
		return this;
	}

	/**
	 * Static so it can be reused outside instance generation. It emits exactly one setter call
	 * that reads the column labelled table name plus property name, both with spaces turned into
	 * underscores and with no separator. For example, table "order item" and property "price" read
	 * label "order_itemprice".
	 */
	static void appendFieldSetter(Database database, String varName, StringBuilder sb, Table table, Property property) {
		// Enums are stored by ordinal. The value read is used as an index into the enum's values()
		// array, which is the reverse of the .ordinal() binding in saveOrUpdate and removeRows.
		if (property.getType().equals(PropertyTypeObject.ENUM)) {

			sb.append("\t\t\t\t\t").append(varName).append(".set").append(toClassName(property.getName()))
					.append("(")
					.append(capitalize(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))).append(".values()[");
			sb.append("rs.get").append(getJdbcTypeName(property, database.getType())).append("(\"")
					.append(table.getName().replaceAll(" ", "_"))
					.append(property.getName().replaceAll(" ", "_")).append("\")");
			sb.append("]);\n");
		} else if (property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image) ) {
			String propertyName = toClassName(property.getName());
			switch (database.getType()) {
			case H2:
			case MYSQL:
				// A class-style name starting with "Is" loses that prefix, so a name that becomes
				// IsActive is set through setActive. The enum branch above does not strip it.
				if (propertyName.startsWith("Is")) {
					propertyName = propertyName.substring(2);
				}

				sb.append("\t\t\t\t\t").append(varName).append(".set").append(propertyName).append("Str(");
				sb.append("rs.get").append(getBoxedTypeName(property, database.getType())).append("(\"")
						.append(table.getName().replaceAll(" ", "_"))
						.append(property.getName().replaceAll(" ", "_")).append("\")");
				sb.append(");\n");
				return;
			case SQLite:
				if (propertyName.startsWith("Is")) {
					propertyName = propertyName.substring(2);
				}
				
				sb.append("\t\t\t\t\t").append(varName).append(".set").append(propertyName).append("(");
				sb.append("rs.get").append(getBoxedTypeName(property, database.getType())).append("(\"")
						.append(table.getName().replaceAll(" ", "_"))
						.append(property.getName().replaceAll(" ", "_")).append("\")");
				sb.append(");\n");
				return;
			}
		} else {

			// For all remaining types, the ResultSet getter comes from getBoxedTypeName for the
			// database type, and the setter name uses the same "Is" stripping.
			String propertyName = toClassName(property.getName());
			if (propertyName.startsWith("Is")) {
				propertyName = propertyName.substring(2);
			}

			sb.append("\t\t\t\t\t").append(varName).append(".set").append(propertyName).append("(");
			sb.append("rs.get").append(getBoxedTypeName(property, database.getType())).append("(\"")
					.append(table.getName().replaceAll(" ", "_")).append(property.getName().replaceAll(" ", "_"))
					.append("\")");
			sb.append(");\n");
		}
	}

	/**
	 * For each one-to-many child table, emits a count of child rows per parent and stores it
	 * through set<Child>Count... on every entity in list. Children whose local or remote column
	 * list is missing are skipped.
	 */
	private void appendOneToManyCounts(Table table, StringBuilder sb) {
		for (Table manyTable : table.getOneToManyReferences()) {
			List<String> localColumns = table.getOneToManyReferencesLocalColumns().get(manyTable);
			List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(manyTable);

			if (localColumns != null && remoteColumns != null) {

				sb.append("\n");
				// The generated SQL is "select count(*) from `child` where c1 = ? and c2 = ? ".
				// The loop leaves a trailing "and ", and the four deleteCharAt calls remove
				// exactly those four characters.
				sb.append("sql = \"select count(*) from `").append(manyTable.getName().replaceAll(" ", "_")).append("` ")
						.append("where ");

				for (String column : remoteColumns) {
					sb.append(column.replaceAll(" ", "_")).append(" = ? and ");
				}

				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.append("\";\n");
				sb.append("\n");
				sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
				sb.append("\n");
				// The loop variable gets a "2" suffix so it does not clash with the varName local
				// already declared in the enclosing generated method. The single prepared
				// statement is rebound and executed once per loaded row.
				sb.append("\t\t\tfor (").append(toClassName(table.getName())).append(" ").append(toCamelCase(table.getName())).append("2").append(" : list) {").append("\n");
				sb.append("\n");

				// Placeholder i is bound from the parent's getter for the paired local column. If
				// the local list is shorter, getColumnAt reuses its last entry.
				int index = 1;
				for (int i = 0; i < remoteColumns.size(); i++) {
					sb.append("\t\t\t\tps.set");
					String remoteColumn = getColumnAt(remoteColumns, i);
											
					// The setter type comes from the child property whose name equals the remote
					// column. When none matches, it falls back to String.
					PropertyTypeObject type = PropertyTypeObject.String;
					
					for (Property property : manyTable.getProperties()) {
						if (property.getName().equals(remoteColumn)) {
							type = property.getType();
							break;
						}
					}
					
					sb.append(getDbTypeName(type, database.getType())).append("(").append(index)
							.append(", ").append(toCamelCase(table.getName())).append("2").append(".get").append(toClassName(getColumnAt(localColumns, i)))
							.append("() );\n");

					index++;
				}
				sb.append("\t\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
				sb.append("\t\t\t\t\tif (rs.next()) {\n");
				sb.append("\t\t\t\t\t\tlong count1 = rs.getLong(1);\n");
				sb.append("\t\t\t\t\t\t").append(toCamelCase(table.getName())).append("2").append(".setCount").append(toClassName(manyTable.getName())).append("(count1").append(");\n");
				sb.append("\t\t\t\t\t}\n");
				sb.append("\t\t\t\t}\n");

				sb.append("\t\t\t}\n");

				sb.append("\t\t}\n");
				sb.append("\n");
			}
		}
	}

	/** The MySQL column types that the start-up SQL writes with the property's size. */
	private static boolean hasSize(Property property) {
		return property.getType().equals(PropertyTypeObject.Char)
				|| property.getType().equals(PropertyTypeObject.Double)
				|| property.getType().equals(PropertyTypeObject.Int)
				|| property.getType().equals(PropertyTypeObject.Long)
				|| property.getType().equals(PropertyTypeObject.Time)
				|| property.getType().equals(PropertyTypeObject.String)
				|| property.getType().equals(PropertyTypeObject.URL)
				|| property.getType().equals(PropertyTypeObject.HTML);
	}

	/**
	 * Returns element i, or the last element when i is past the end, or null for an empty list.
	 * For example, with [a, b] and i = 3 the loop steps i to 2 and then to 1 and returns b.
	 * Callers use this to pair column lists of different lengths.
	 */
	private static String getColumnAt(List<String> remoteColumns, int i) {
		if (remoteColumns.size() > i) {
			return remoteColumns.get(i);
		} else {
			if (remoteColumns.size() > 0) {
				while(true) {
					i--;
					if (remoteColumns.size() > i) {
						return remoteColumns.get(i);
					} else if(i == 0) {
						return null;
					} else {
						continue;
					}
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Like select, but joins every many-to-one parent table and fills the parent objects from the
	 * same row. The count still covers only the base table.
	 */
	private void appendSelectWithParents(String className, String varName, Table table, StringBuilder sb) {
		sb.append("\tpublic QueryResult<").append(className).append("> ").append("selectWithParents").append("(long limit, long offset, String orderStr");
		sb.append(") throws SQLException {\n");
		sb.append("\t\tList<").append(className).append("> list = new ArrayList<").append(className).append(">();\n\n");
		sb.append("\t\t").append(className).append(" ").append(varName).append(" = null;\n");
		sb.append("\t\tString sql = \"select ").append(buildSelectColumns(table, true)).append(" from `")
				.append(table.getName().replaceAll(" ", "_")).append("` ");

		for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
			Table referencedTable = table.getManyToOneReferences().get(i);

			// Each parent gets a numbered alias, its table name plus its position, e.g. user0 for
			// the first reference, so the same parent table can be joined more than once.
			sb.append(" JOIN ").append(referencedTable.getName().replaceAll(" ", "_")).append(" as ").append(" ").append(referencedTable.getName().replaceAll(" ", "_")).append(i).append(" ON ");
			// The parent's remote-column map keyed by this table holds this table's foreign-key
			// columns. The parent's local-column entry for this table holds the parent's own key
			// columns that they match.
			List<String> localColumns = referencedTable.getOneToManyReferencesRemoteColumns().get(table);

			for (Map.Entry<Table, List<String>> entry : referencedTable.getOneToManyReferencesLocalColumns().entrySet()) {
				if (!table.equals(entry.getKey())) {
					continue;
				}
				for (int k = 0 ; k < entry.getValue().size(); k++) {
					
					String col = entry.getValue().get(k);
					
					sb.append(referencedTable.getName().replaceAll(" ", "_")).append(i).append(".").append(col.replaceAll(" ", "_")).append(" = ");

					String localColumn = null;

					// Walks back from k to the last index the shorter list has, which pairs extra
					// parent columns with the last child column in the same way as getColumnAt.
					for (int h = k ; h>= 0; h--) {
						if (localColumns.size() > h) {
							localColumn = localColumns.get(h);
							break;
						}
					}

					sb.append(table.getName().replaceAll(" ", "_")).append(".").append(localColumn.replaceAll(" ", "_")).append(" AND ");
				}
			}
			// Removes the final "AND " after each parent's ON conditions, leaving "... = table.col
			// " before the next JOIN or the order clause.
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append(" \"");
		sb.append("+orderStr+\"  limit ?, ?\";\n\n ");
		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		sb.append("\n");
		sb.append("\t\t\tps.setLong(1, offset);\n");
		sb.append("\t\t\tps.setLong(2, limit);\n");
		sb.append("\n");
		sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\t\twhile(rs.next()) {\n");
		sb.append("\t\t\t\t\t").append(varName).append(" = new ").append(className).append("();\n");
		sb.append("\t\t\t\t\tset(").append(varName).append(", rs);");
		sb.append("\t\t\t\t\t\n");

		// Each parent is built into a local named parent camel name plus child class name (e.g.
		// userOrder), filled through <Parent>Dao.set from the joined row, and attached with
		// set<Parent>.
		for (Table referencedTable : table.getManyToOneReferences()) {
			sb.append("\t\t\t\t\t").append(toClassName(referencedTable.getName())).append(" ").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(" = ").append("new ").append(toClassName(referencedTable.getName())).append("();").append("\n");
			sb.append("\t\t\t\t\t").append(toClassName(referencedTable.getName())).append("Dao.set(").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(", rs);\n");
			sb.append("\t\t\t\t\t").append(varName).append(".set").append(toClassName(referencedTable.getName())).append("(").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(");\n");
		}

		sb.append("\t\t\t\t\tlist.add(").append(varName).append(");\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t\tlong count = 0;\n\n");
		sb.append("\t\tsql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("`\";\n\n ");
		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
		sb.append("\t\t\t\tif(rs.next()) {\n");
		sb.append("\t\t\t\t\tcount = rs.getLong(1);\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		appendOneToManyCounts(table, sb);
		sb.append("\t\treturn new QueryResult<>(list, count);\n");
		sb.append("\t}\n\n");

	}

	/**
	 * Like filter, but with the same parent joins and parent filling as selectWithParents. Here
	 * the joins use the plain parent table name instead of a numbered alias.
	 */
	private void appendFilterWithParents(String className, String varName, Table table, StringBuilder sb) {
		sb.append("public QueryResult<").append(className).append("> ").append("filterWithParents").append("(String column, String value,long limit, long offset, String orderStr) throws SQLException {\n");
		sb.append("\t\tList<").append(className).append("> list = new ArrayList<").append(className).append(">();\n");
		sb.append("\n");
		sb.append("\t\t").append(className).append(" ").append(varName).append(" = null;\n");
		sb.append("\t\tString sql = \"select ").append(buildSelectColumns(table, true)).append(" from `")
				.append(table.getName().replaceAll(" ", "_")).append("` ");

		for (Table referencedTable : table.getManyToOneReferences()) {

			sb.append(" JOIN ").append(referencedTable.getName().replaceAll(" ", "_")).append(" ON ");
			List<String> localColumns = referencedTable.getOneToManyReferencesRemoteColumns().get(table);

			for (Map.Entry<Table, List<String>> entry : referencedTable.getOneToManyReferencesLocalColumns().entrySet()) {
				if (!table.equals(entry.getKey())) {
					continue;
				}
				for (int k = 0 ; k < entry.getValue().size(); k++) {
					
					String col = entry.getValue().get(k);
					
					sb.append(referencedTable.getName().replaceAll(" ", "_")).append(".").append(col).append(" = ");
					// getColumnAt pairs the k-th parent column with the k-th child column, or with
					// the child's last column when the child list is shorter.
					sb.append(table.getName().replaceAll(" ", "_")).append(".").append(getColumnAt(localColumns, k).replaceAll(" ", "_")).append(" AND ");
				}
			}
			
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		// The where clause follows all joins. Its column must name a column that resolves in the
		// joined query, and the placeholder order is value, offset, limit, as in filter.
		sb.append(" where \"+column+\" = ? \"+orderStr+\" limit ?, ? \";\n");
		sb.append("\n");
		sb.append(" \t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		sb.append("\n");
		sb.append(" \t\t\tps.setString(1, value);\n");
		sb.append("\t\t\tps.setLong(2, offset);\n");
		sb.append("\t\t\tps.setLong(3, limit);\n");
		sb.append("\n");
		sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\t\twhile(rs.next()) {\n");
		sb.append("\t\t\t\t\t").append(varName).append(" = new ").append(className).append("();\n");
		sb.append("\t\t\t\t\tset(").append(varName).append(", rs);");

		for (Table referencedTable : table.getManyToOneReferences()) {

			sb.append("\t\t\t\t\t").append(toClassName(referencedTable.getName())).append(" ").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(" = ").append("new ").append(toClassName(referencedTable.getName())).append("();").append("\n");
			sb.append("\t\t\t\t\t").append(toClassName(referencedTable.getName())).append("Dao.set(").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(", rs);\n");
			sb.append("\t\t\t\t\t").append(varName).append(".set").append(toClassName(referencedTable.getName())).append("(").append(toCamelCase(referencedTable.getName())).append(toClassName(table.getName())).append(");\n");
		}

		sb.append("\t\t\t\t\tlist.add(").append(varName).append(");\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t\tlong count = 0;\n");
		sb.append("\n");
		sb.append("\t\tsql = \"select count(*) from `").append(table.getName().replaceAll(" ", "_")).append("` ");
		sb.append("where \"+column+\" = ? \";\n");
		sb.append("\n");
		sb.append(" \t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		sb.append(" \t\t\tps.setString(1, value);\n");
		sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
		sb.append("\t\t\t\tif(rs.next()) {\n");
		sb.append("\t\t\t\t\tcount = rs.getLong(1);\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		appendOneToManyCounts(table, sb);
		sb.append("\t\treturn new QueryResult<>(list, count);\n");
		sb.append("\t}\n");
	}

	/**
	 * Emits load(pk...) that returns one entity by primary key, or null when no row matches. Each
	 * key is a String parameter named after its property, in property order.
	 */
	private static void appendLoad(String className, String varName, Table table, StringBuilder sb) {
		sb.append("\tpublic ").append(className).append(" ").append("load").append("(");

		boolean hasId = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				hasId = true;
				sb.append("String ").append(property.getName().replaceAll(" ", "_")).append(", ");
			}
		}
		// hasId guards the trim. Without a key, the two deleteCharAt calls would eat "d(" from
		// "load(" instead of a trailing ", ".
		if (hasId) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append(")").append(" throws SQLException").append("{\n");
		sb.append("\t\tStringBuilder sqlSelect = new StringBuilder(\"select ").append(buildSelectColumns(table, false))
				.append(" from `").append(table.getName().replaceAll(" ", "_")).append("` where ");

		// For keys id and lang this produces "where id = ? and lang = ? ", and the setString calls
		// below bind id to 1 and lang to 2 in the same order.
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
			}
		}

		if (hasId) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("\");\n");

		sb.append("\t\t\n");
		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sqlSelect.toString())) {\n");
		sb.append("\t\t\t\n");

		int offset = 1;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append("\t\t\tps.setString(").append(offset).append(", ")
						.append(property.getName().replaceAll(" ", "_")).append(");\n");
				offset++;
			}

		}

		sb.append("\t\t\ttry (ResultSet rs = ps.executeQuery()) {\n");
		sb.append("\t\t\t\tif(rs.next()) {\n");
		sb.append("\t\t\t\t\t").append(className).append(" ").append(varName).append(" = new ").append(className)
				.append("();\n");

		sb.append("\t\t\t\t\t\n");
		sb.append("\t\t\t\t\t\tset(").append(varName).append(", rs);");
		sb.append("\t\t\t\t\t\n");

		sb.append("\t\t\t\t\t\n");
		sb.append("\t\t\t\t\treturn ").append(varName).append(";\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t\treturn null;\n");
		sb.append("\t}\n");
		sb.append("\n");
	}

	/**
	 * Emits removeRow, which deletes by key values passed as Strings, and removeRows, which
	 * deletes a collection of entities in one transaction.
	 */
	private void appendRemoveMethods(Table table, StringBuilder sb) {
		sb.append("\tpublic void ").append("removeRow").append("(");

		boolean hasId = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				hasId = true;
				sb.append("String ").append(property.getName().replaceAll(" ", "_")).append(", ");
			}
		}
		if (hasId) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append(") throws SQLException{\n");

		sb.append("\t\tString sql = \"delete from `").append(table.getName().replaceAll(" ", "_")).append("` where ");

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
			}
		}

		if (hasId) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("\";\n");
		sb.append("\t\t\n");
		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");

		int offset = 1;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append("\t\t\tps.setString(").append(offset).append(", ")
						.append(property.getName().replaceAll(" ", "_")).append(");\n");
				offset++;
			}
		}

		sb.append("\t\t\tps.executeUpdate();\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n\n");

		// removeRows reuses one prepared delete for every item and relies on the same key order as
		// removeRow.
		sb.append("\tpublic void ").append("removeRows").append("(Collection<").append(toClassName(table.getName())).append("> items").append(") throws SQLException{\n");

		sb.append("\t\tString sql = \"delete from `").append(table.getName().replaceAll(" ", "_")).append("` where ");

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
			}
		}

		if (hasId) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("\";\n");
		sb.append("\t\t\n");
		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		// Auto-commit is turned off so all deletes commit together. On SQLException the work is
		// rolled back and the exception rethrown, and finally restores auto-commit on the caller's
		// connection.
		sb.append("\t\tconn.setAutoCommit(false);\n");
		sb.append("\t\ttry {\n");
		sb.append("\t\t\n");
		sb.append("\t\tfor (").append(toClassName(table.getName())).append(" ").append(toCamelCase(table.getName())).append(" : items").append(") {\n");
		
		offset = 1;
		for (Property property : table.getProperties()) {
			// Key values are read through the entity's getters and turned into Strings with "" +
			// value. Bool keys use the is-getter and Y/N, Enum keys use .ordinal(), and H2
			// File/Image keys use the Str getter.
			boolean asStr = false;
			if ((property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image)) && database.getType().equals(DatabaseTypesObject.H2)) {
				asStr = true;
			}
			if (property.isPrimaryKey()) {
				sb.append("\t\t\tps.setString(").append(offset).append(", \"\"+").append(toCamelCase(table.getName())).append(".")
				.append((property.getType().equals(PropertyTypeObject.Bool) ? (property.getName().startsWith("is")) ? toCamelCase(property.getName()) : "is" + toClassName(property.getName()) : "get" + toClassName(property.getName()))).append(asStr ? "Str" : "").append("()")
				.append((property.getType().equals(PropertyTypeObject.Bool)) ? " ? \"Y\" : \"N\"" : "").append((property.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "").append(");\n");
				offset++;
			}
		}

		sb.append("\t\t\tps.executeUpdate();\n");
		
		sb.append("\t\t}\n");
		
		sb.append("\t\t\n");
		sb.append("\t\tconn.commit();\n");
		sb.append("\t\t} catch (SQLException e) {\n");
		sb.append("\t\t\tconn.rollback();\n");
		sb.append("\t\t\tthrow e;\n");
		sb.append("\t\t} finally {\n");
		sb.append("\t\tconn.setAutoCommit(true);\n");
		sb.append("\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n\n");
	}

	// Writes a column update by primary key and a full-object insert-or-update.
	private void appendSaveOrUpdate(String className, String varName, Table table, StringBuilder sb) {
		sb.append("\n");

		// Add update method
		sb.append("\t").append("public void ").append("saveOrUpdate").append("(");
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append("String ").append(property.getName().replaceAll(" ", "_")).append(", ");
			}

		}
		// The value is bound at index 1 and the keys from index 2 on. For key id this gives
		// "update `t` set "+column+"= ? where id = ? " with value then id.
		sb.append("String column, String value").append(") throws SQLException").append("{\n");
		sb.append("\t\tString sql = \"update `").append(table.getName().replaceAll(" ", "_"))
				.append("` set \"+column+\"= ? ");

		boolean andAdded = false;
		sb.append("where ");
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
				andAdded = true;
			}
		}
		// andAdded plays the role hasId plays elsewhere: the trailing "and " is only trimmed when
		// at least one key was written.
		if (andAdded) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("\";\n");

		sb.append("\t\t\n");

		sb.append("\t\ttry (PreparedStatement ps = conn.prepareStatement(sql)) {\n");
		sb.append("\t\t\tps.setString(1, value);\n");
		int i = 2;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append("\t\t\tps.setString(").append(i).append(", ").append(property.getName().replaceAll(" ", "_"))
						.append(");\n");
				i++;
			}

		}

		sb.append("\t\t\tps.executeUpdate();\n");
		sb.append("\t\t}\n");
		sb.append("}\n");
		sb.append("\n");

		sb.append("\tpublic void ").append("saveOrUpdate").append("(").append(className).append(" ").append(varName)
				.append(") throws SQLException {\n");

		// select
		sb.append("\t\tStringBuilder sqlSelect = new StringBuilder(\"select * from `")
				.append(table.getName().replaceAll(" ", "_")).append("` where ");

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);

		sb.append("\");\n");

		// update
		sb.append("\t\tStringBuilder sqlUpdate = new StringBuilder(\"update `")
				.append(table.getName().replaceAll(" ", "_")).append("` set ");
		// The update sets every non-key column and then filters by the keys. For properties id
		// (key), name, age this gives "set  name = ?, age = ? where id = ? ".
		for (Property property : table.getProperties()) {
			if (!property.isPrimaryKey()) {
				sb.append(" ").append(property.getName().replaceAll(" ", "_")).append(" = ?,");
			}
		}
		sb.deleteCharAt(sb.length() - 1);

		sb.append(" where ");
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(" = ? and ");
			}
		}

		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append("\");\n");

		// insert
		sb.append("\t\tStringBuilder sqlInsert = new StringBuilder(\"insert into `")
				.append(table.getName().replaceAll(" ", "_")).append("`(");

		// The insert lists every column except auto-increment ones. With id auto-increment and
		// name, age, this gives "(name,age) values(?,?)", so the column filter differs from the
		// update's key filter.
		for (Property property : table.getProperties()) {
			if (!property.isAutoincrement()) {
				sb.append(property.getName().replaceAll(" ", "_")).append(",");
			}
		}

		sb.deleteCharAt(sb.length() - 1);
		sb.append(") values(");
		for (Property property : table.getProperties()) {
			if (!property.isAutoincrement()) {
				sb.append("?,");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")\");\n");

		sb.append("\n");

		sb.append("\t\ttry (PreparedStatement psSelect = conn.prepareStatement(sqlSelect.toString())) {\n");
		sb.append("\t\t\ttry (PreparedStatement psUpdate = conn.prepareStatement(sqlUpdate.toString())) {\n");
		// RETURN_GENERATED_KEYS lets the generated code copy database-assigned auto-increment
		// values back into the entity after the insert.
		sb.append("\t\t\t\ttry (PreparedStatement psInsert = conn.prepareStatement(sqlInsert.toString(),\n");
		sb.append("\t\t\t\t\t\tPreparedStatement.RETURN_GENERATED_KEYS)) {\n");
		sb.append("\n");

		sb.append("\t\t\t\t\tboolean isInsert = true;\n");

		// Key values bind into the select through the typed setter from getJdbcTypeName, read with
		// the entity's get<Name>() getter.
		int pk = 1;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				sb.append("\t\t\t\t\tpsSelect.set").append(getJdbcTypeName(property, database.getType())).append("(")
						.append(pk).append(", ").append(varName).append(".get")
						.append(toClassName(property.getName())).append("());\n");
				pk++;
			}
		}

		sb.append("\t\t\t\t\ttry (ResultSet rs = psSelect.executeQuery()) {\n");
		sb.append("\t\t\t\t\t\tif (rs.next()) {\n");
		sb.append("\t\t\t\t\t\t\tisInsert = false;\n");
		sb.append("\t\t\t\t\t\t}\n");
		sb.append("\t\t\t\t\t}\n");
		sb.append("\n");

		sb.append("\t\t\t\t\tif (isInsert) {\n");

		// Insert placeholders count only the columns that are bound. i advances after each
		// non-auto-increment property, so its order matches the insert column list built above.
		i = 1;
		for (Property property : table.getProperties()) {
			boolean asStr = false;
			if ((property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image)) && database.getType().equals(DatabaseTypesObject.H2)) {
				asStr = true;
			}
			if (property.isAutoincrement()) {
				continue;
			}
			// Types accepted by isSimpleType get a null check in the generated code: a null value
			// is bound through setNull with the type from getPropertySqlType, and anything else
			// through the typed setter.
			if (isSimpleType(property.getType())) {
				sb.append("\t\t\t\t\tif(").append(varName).append(".")
						.append((property.getType().equals(PropertyTypeObject.Bool))
								? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
										: "is" + toClassName(property.getName())
								: "get" + toClassName(property.getName()))
						.append(asStr ? "Str" : "").append("() == null) {\n");
				sb.append("\t\t\t\t\t psInsert.setNull(").append(i).append(", java.sql.Types.").append(getPropertySqlType(property, database.getType())).append(");\n");
				sb.append("\t\t\t\t\t} else {\n");
				// Date and DateTime values are converted with new
				// java.sql.Timestamp(value.getTime()), matching the Timestamp setter from
				// getJdbcTypeName.
				if (property.getType().equals(PropertyTypeObject.Date) || property.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\t\t\tpsInsert.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append("new java.sql.Timestamp(").append(varName).append(".get")
							.append(toClassName(property.getName())).append("().getTime())")
							.append(");\n");
				} else {
					sb.append("\t\t\t\t\t\tpsInsert.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append(varName).append(".")
							.append((property.getType().equals(PropertyTypeObject.Bool))
									? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
											: "is" + toClassName(property.getName())
									: "get" + toClassName(property.getName()))
							.append(asStr ? "Str" : "").append("()")
							.append((property.getType().equals(PropertyTypeObject.Bool)) ? " ? \"Y\" : \"N\"" : "")
							.append((property.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "")
							.append(");\n");
				}
				sb.append("} \n");
			} else {
				if (property.getType().equals(PropertyTypeObject.Date) || property.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\t\t\tpsInsert.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append("new java.sql.Timestamp(").append(varName).append(".get")
							.append(toClassName(property.getName())).append("().getTime())")
							.append(");\n");
				} else {
					sb.append("\t\t\t\t\t\tpsInsert.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append(varName).append(".")
							.append((property.getType().equals(PropertyTypeObject.Bool))
									? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
											: "is" + toClassName(property.getName())
									: "get" + toClassName(property.getName()))
							.append(asStr ? "Str" : "").append("()")
							.append((property.getType().equals(PropertyTypeObject.Bool)) ? " ? \"Y\" : \"N\"" : "").append((property.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "")
							.append(");\n");
				}
			}
			i++;
		}

		sb.append("\n");
		sb.append("\t\t\t\t\t\tpsInsert.executeUpdate();\n");
		sb.append("\n");
		sb.append("\t\t\t\t\t\ttry (ResultSet rs = psInsert.getGeneratedKeys()) {\n");
		sb.append("\t\t\t\t\t\t\tif (rs.next()) {\n");
		// Generated keys are read by position from 1 in property order, one per auto-increment
		// property.
		i = 1;
		for (Property property : table.getProperties()) {
			if (property.isAutoincrement()) {
				sb.append("\t\t\t\t\t").append(varName).append(".set").append(toClassName(property.getName()))
						.append("(");
				sb.append("rs.get").append(getJdbcTypeName(property, database.getType())).append("(").append(i)
						.append(")");
				sb.append(");\n");
				i++;
			}
		}

		sb.append("\t\t\t\t\t\t\t}\n");
		sb.append("\t\t\t\t\t\t}\n");
		sb.append("\t\t\t\t\t} else {\n");

		// update
		i = 1;
		for (Property property : table.getProperties()) {
			boolean asStr = false;
			// In this branch File and Image use the Str getter on H2 and on SQLite, whereas the
			// insert branch uses it on H2 only.
			if ((property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image)) && (database.getType().equals(DatabaseTypesObject.H2) || database.getType().equals(DatabaseTypesObject.SQLite))) {
				asStr = true;
			}
			if (property.isPrimaryKey()) {
				continue;
			}
			if (isSimpleType(property.getType())) {
				sb.append("\t\t\t\t\tif(").append(varName).append(".")
						.append((property.getType().equals(PropertyTypeObject.Bool))
								? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
										: "is" + toClassName(property.getName())
								: "get" + toClassName(property.getName()))
						.append(asStr ? "Str" : "").append("() == null) {\n");
				sb.append("\t\t\t\t\t psUpdate.setNull(").append(i).append(", java.sql.Types.").append(getPropertySqlType(property, database.getType())).append(");\n");
				sb.append("\t\t\t\t\t} else {\n");
				if (property.getType().equals(PropertyTypeObject.Date) || property.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\t\t\tpsUpdate.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append("new java.sql.Timestamp(").append(varName).append(".get")
							.append(toClassName(property.getName())).append("().getTime())")
							.append(");\n");
				} else {
					sb.append("\t\t\t\t\t\tpsUpdate.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append(varName).append(".")
							.append((property.getType().equals(PropertyTypeObject.Bool))
									? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
											: "is" + toClassName(property.getName())
									: "get" + toClassName(property.getName()))
							.append(asStr ? "Str" : "").append("()")
							.append((property.getType().equals(PropertyTypeObject.Bool)) ? " ? \"Y\" : \"N\"" : "").append((property.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "")
							.append(");\n");
				}
				sb.append("\t\t\t\t\t} \n");
			} else {
				if (property.getType().equals(PropertyTypeObject.Date) || property.getType().equals(PropertyTypeObject.DateTime)) {
					sb.append("\t\t\t\t\t\tpsUpdate.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append("new java.sql.Timestamp(").append(varName).append(".get")
							.append(toClassName(property.getName())).append("().getTime())")
							.append(");\n");
				} else {
					sb.append("\t\t\t\t\t\tpsUpdate.set").append(getJdbcTypeName(property, database.getType())).append("(")
							.append(i).append(", ").append(varName).append(".")
							.append((property.getType().equals(PropertyTypeObject.Bool))
									? (property.getName().startsWith("is")) ? toCamelCase(property.getName())
											: "is" + toClassName(property.getName())
									: "get" + toClassName(property.getName()))
							.append(asStr ? "Str" : "").append("()")
							.append((property.getType().equals(PropertyTypeObject.Bool)) ? " ? \"Y\" : \"N\"" : "").append((property.getType().equals(PropertyTypeObject.ENUM)) ? ".ordinal()" : "")
							.append(");\n");
				}
			}
			i++;
		}

		// primary key values for the WHERE clause
		for (Property property : table.getProperties()) {
			// For the id/name/age example, name binds to 1, age to 2, and id continues the counter
			// at 3.
			if (property.isPrimaryKey()) {
				sb.append("\t\t\t\t\t\tpsUpdate.set").append(getJdbcTypeName(property, database.getType())).append("(")
						.append(i).append(", ").append(varName).append(".get")
						.append(toClassName(property.getName())).append("());\n");
				i++;
			}
		}

		sb.append("\t\t\t\t\t\tpsUpdate.executeUpdate();\n");
		sb.append("\t\t\t\t\t}\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n");
	}

	/**
	 * Returns the suffix for generated ResultSet.get* and PreparedStatement.set* calls. For
	 * example Int gives setInt and Date gives setTimestamp. Bool maps to String because booleans
	 * are stored as Y/N text, and Time maps to Long.
	 */
	public static String getJdbcTypeName(Property property, DatabaseTypesObject databaseType) {
		switch (property.getType()) {
		case Bool:
			return "String";
		case Char:
			return "String";
		case Date:
			return "Timestamp";
		case DateTime:
			return "Timestamp";
		case Double:
			return "Double";
		case File:
		case Image:			
			// File and Image are byte arrays on MySQL and text on every other database type.
			if (databaseType.equals(DatabaseTypesObject.MYSQL)) {
				return "Bytes";
			} else {
				return "String";
			}
		case HTML:
			return "String";
		case Int:
			return "Int";
		case Long:
			return "Long";
		case String:
			return "String";
		case Text:
			return "String";
		case Time:
			return "Long";
		case URL:
			return "String";
		case ENUM:
			// An enum uses the type of the first value in its value group, so the group must not
			// be empty.
			return getDbTypeName(property.getPropertyValueGroup().getPropertyValues().get(0).getType(),
					databaseType);
		default:
			break;
		}
		// Any type without a case yields an empty suffix, producing calls such as rs.get(...).
		return "";
	}

	/**
	 * Builds the DB class source. The generated init() opens a connection, and on the first call
	 * after class load or reset() it creates or updates the schema, closes that connection and
	 * calls itself again to return a fresh one. It also holds helpers for metadata checks, column
	 * creation and HTML escaping.
	 */
	private String generateDbClass(String packageName, String jdbcDriver, String url, String username, String password) {
		StringBuilder sb = new StringBuilder();
		sb.append("package ").append(packageName).append(";\n");
		sb.append("\n");
		sb.append("import java.sql.*;\n");
		sb.append("import java.util.*;\n");
		sb.append("import javax.naming.Context;\n");
		sb.append("import javax.naming.InitialContext;\n");
		sb.append("import javax.sql.DataSource;\n");
		sb.append("\n");
		sb.append("public class DB {\n");
		sb.append("\n");
		
		sb.append("\tprivate static boolean isInitialized = false;\n");
		sb.append("\n");
		
		sb.append("public static final Connection init() throws Exception{\n");
		
		
		// For JNDI mode the DataSource is looked up as java:/comp/env then jdbc/<database name
		// with underscores>. A null first result is retried once, and a failure of the retry is
		// printed and rethrown.
		if (connectionMode != null && !connectionMode.equals("DriverManager")) {
			
			sb.append("\t\t\t\tConnection c = null;\n");
			sb.append("\t\t\t\ttry\n");
			sb.append("\t\t\t\t{\n");
			sb.append("\t\t\t\t\ttry\n");
			sb.append("\t\t\t\t\t{\n");
			sb.append("\t\t\t\t\t\tContext initContext = new InitialContext();\n");
			sb.append("\t\t\t\t\t\tContext envContext = (Context) initContext.lookup(\"java:/comp/env\");\n");
			sb.append("\t\t\t\t\t\tDataSource ds = (DataSource) envContext.lookup(\"jdbc/").append(database.getName().replaceAll(" ", "_")).append("\");\n");
			sb.append("\t\t\t\t\t\tc = ds.getConnection();\n");
			sb.append("\t\t\t\t\t}\n");
			sb.append("\t\t\t\t\tcatch (Exception e)\n");
			sb.append("\t\t\t\t\t{\n");
			sb.append("\t\t\t\t\t\te.printStackTrace();\n");
			sb.append("\t\t\t\t\t}\n");
			sb.append("\t\t\t\t\tif (c == null)\n");
			sb.append("\t\t\t\t\t{\n");
			sb.append("\t\t\t\t\t\tSystem.out.println(\"TRYING SECOND TIME INIT CONNECTION !!!\");\n");
			sb.append("\t\t\t\t\t\tContext initContext = new InitialContext();\n");
			sb.append("\t\t\t\t\t\tContext envContext = (Context) initContext.lookup(\"java:/comp/env\");\n");
			sb.append("\t\t\t\t\t\tDataSource ds = (DataSource) envContext.lookup(\"jdbc/").append(database.getName().replaceAll(" ", "_")).append("\");\n");
			sb.append("\t\t\t\t\t\tc = ds.getConnection();\n");
			sb.append("\t\t\t\t\t}\n");
			sb.append("\t\t\t\t}\n");
			sb.append("\t\t\t\tcatch (Exception e)\n");
			sb.append("\t\t\t\t{\n");
			sb.append("\t\t\t\t\te.printStackTrace();\n");
			sb.append("\t\t\t\t\tthrow e;\n");
			sb.append("\t\t\t\t}\n");
			
		} else {
			// In DriverManager mode the driver class, URL, user name and password from the model
			// are written into the generated source as string literals.
			sb.append("\t\t\t\tClass.forName(\"").append(jdbcDriver).append("\");\n");
			sb.append("\t\t\t\tConnection c = DriverManager.getConnection(\"").append(url).append("\", \"")
			.append(username).append("\", \"").append(password).append("\");\n");
		}

		// isInitialized is static, so the schema work runs once per class load and again only
		// after reset().
		sb.append("\t\t\t\tif(!isInitialized) {\n");
		sb.append("\t\t\t\t\tisInitialized = true;\n");
		
		
		sb.append("\t\t\t\tStringBuilder sb = new StringBuilder();\n");

		// For MySQL each table is created when missing. Existing tables instead get each property
		// column that propertyExists does not find added one by one.
		if (this.database.getType().equals(DatabaseTypesObject.MYSQL)) {
			for (Table table : this.database.getTables()) {

				sb.append("\t\t\t\tif(!tableExists(c, \"").append(this.database.getName().replaceAll(" ", "_")).append("\", \"").append(table.getName().replaceAll(" ", "_")).append("\")) {\n");
				sb.append("\t\t\t\t\tsb = new StringBuilder();\n");

				sb.append("\t\t\t\t\tsb.append(\"create table IF NOT EXISTS `").append(table.getName().replaceAll(" ", "_")).append("` ( \");\n");

				for (Property property : table.getProperties()) {
					// Column names in the create statement are snake-cased by SqlSchemaGenerator.
					// The column type comes from SqlSchemaGenerator.columnType, followed by the
					// model size for the types hasSize lists.
					sb.append("\t\t\t\t\tsb.append(\"`").append(SqlSchemaGenerator.toSnakeCase(property.getName().replaceAll(" ", "_"))).append("` ").append(SqlSchemaGenerator.columnType(property, this.database.getType()));

					if (hasSize(property)) {
						sb.append("(").append(property.getSize()).append(")\");\n");
					} else {
						sb.append("\");\n");
					}

					if (property.getType().equals(PropertyTypeObject.String)
							|| property.getType().equals(PropertyTypeObject.Text)
							|| property.getType().equals(PropertyTypeObject.HTML)
							|| property.getType().equals(PropertyTypeObject.URL)) {
						// Text-like columns get a binary collation, which makes comparisons on
						// them case-sensitive.
						sb.append("\t\t\t\t\tsb.append(\" COLLATE utf8_bin \");\n");
					}

					sb.append("\t\t\t\t\tsb.append(\",\");\n");
				}

				// Removes the comma inside the last emitted sb.append(","); line. Counting back
				// from the end gives newline, semicolon, parenthesis, quote and then the comma at
				// position 5, so the line becomes an empty append and the column list ends without
				// a comma.
				sb.deleteCharAt(sb.length() - 5);
				sb.append("\t\t\t\t\tsb.append(\")\");\n");

				sb.append("\t\t\t\t\tc.prepareStatement(sb.toString()).execute();\n");
				sb.append("\t\t\t\t} else {\n");

				for (Property property : table.getProperties()) {
					sb.append("\t\t\t\t\tif (!propertyExists(c,\"").append(this.database.getName().replaceAll(" ", "_")).append("\", \"").append(table.getName().replaceAll(" ", "_")).append("\", \"")
							.append(property.getName().replaceAll(" ", "_")).append("\")) {\n");
					// Only this added-column path appends NOT NULL, PRIMARY KEY and
					// AUTO_INCREMENT. The create-table path above writes name, type, size and
					// collation only.
					sb.append("\t\t\t\t\t\tcreatePropery(c, \"").append(table.getName().replaceAll(" ", "_")).append("\", \"")
							.append(property.getName().replaceAll(" ", "_")).append("\", \"");

					sb.append(SqlSchemaGenerator.columnType(property, this.database.getType()));
					if (hasSize(property)) {
						sb.append("(").append(property.getSize()).append(")");
					}

					if (!property.isNullable()) {
						sb.append(" NOT NULL ");
					}
					if (property.isPrimaryKey()) {
						sb.append(" PRIMARY KEY ");
					}
					if (property.isAutoincrement()) {
						sb.append(" AUTO_INCREMENT ");
					}

					sb.append("\");\n");
					sb.append("\t\t\t\t\t}\n");
				}

				sb.append("\t\t\t\t}\n");
			}

			// tables with an "id" column get it made the auto-increment primary key if it is not one yet

			sb.append("\t\t\t\tDatabaseMetaData meta = c.getMetaData();\n");
			sb.append("\t\t\t\tList<String> str = new ArrayList<>();\n");

			for (Table table : this.database.getTables()) {
				boolean id = false;
				for (Property property : table.getProperties()) {
					if (property.getName().toLowerCase().equals("id")) {
						id = true;
						break;
					}
				}

				if (id) {
					sb.append("\t\t\t    try (ResultSet rs = meta.getPrimaryKeys(null, null, \"").append(table.getName().replaceAll(" ", "_")).append("\")) {\n");
					sb.append("\t\t\t    \t while (rs.next()) {\n");
					sb.append("\t\t\t    \t\t str.add(rs.getString(\"COLUMN_NAME\").toLowerCase());\n");
					sb.append("\t\t\t    \t}\n");
					sb.append("\t\t\t    }\n");
					sb.append("\n");
					sb.append("\t\t\t    if(str.contains(\"id\".toLowerCase()) == false) {\n");
					sb.append("\t\t\t\t\tsb = new StringBuilder();\n");
					sb.append("\t\t\t\t\tsb.append(\"ALTER TABLE `").append(table.getName().replaceAll(" ", "_")).append("`\");\n");
					sb.append("\t\t\t\t\tsb.append(\"CHANGE COLUMN `id` `id` INT(9) NOT NULL AUTO_INCREMENT ,\");\n");
					sb.append("\t\t\t\t\tsb.append(\"ADD PRIMARY KEY (`id`);\");\n");
					sb.append("\n");
					sb.append("\t\t\t\t\tc.prepareStatement(sb.toString()).execute();\n");
					sb.append("\t\t\t    }\n");
					sb.append("\t\t\t    str.clear();\n");
				}

			}

			// Add foreign keys

			for (Table table : this.database.getTables()) {
				

				// For each parent and child pair, the existing foreign keys of both tables are
				// gathered into str as fkTable+fkColumn+pkTable+pkColumn strings. A key is then
				// added only when its combined string is missing, so reruns do not duplicate
				// constraints.
				for (Table manyTable : table.getOneToManyReferences()) {
					
					sb.append("\t\t\t\tsb = new StringBuilder();\n");

					sb.append("\n");
					sb.append("\t\t\t      str.clear();\n");
					sb.append("\t\t\t\t  meta = c.getMetaData();\n");
					
					sb.append("\t\t\t\t  try (ResultSet rs = meta.getImportedKeys(c.getCatalog(), null, \"").append(table.getName().replaceAll(" ", "_")).append("\")) {\n");
					sb.append("\t\t\t\t\t\t while (rs.next()) {\n");
					sb.append("\t\t\t\t\t\t\t String fkTableName = rs.getString(\"FKTABLE_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String fkColumnName = rs.getString(\"FKCOLUMN_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String pkTableName = rs.getString(\"PKTABLE_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String pkColumnName = rs.getString(\"PKCOLUMN_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t str.add(new StringBuilder(fkTableName).append(fkColumnName).append(pkTableName).append(pkColumnName).toString());\n");
					sb.append("\t\t\t\t    \t}\n");
					sb.append("\t\t\t\t  }\n");
					
					sb.append("\t\t\t\t  try (ResultSet rs = meta.getImportedKeys(c.getCatalog(), null, \"").append(manyTable.getName().replaceAll(" ", "_")).append("\")) {\n");
					sb.append("\t\t\t\t\t\t while (rs.next()) {\n");
					sb.append("\t\t\t\t\t\t\t String fkTableName = rs.getString(\"FKTABLE_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String fkColumnName = rs.getString(\"FKCOLUMN_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String pkTableName = rs.getString(\"PKTABLE_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t String pkColumnName = rs.getString(\"PKCOLUMN_NAME\");\n");
					sb.append("\t\t\t\t\t\t\t str.add(new StringBuilder(fkTableName).append(fkColumnName).append(pkTableName).append(pkColumnName).toString());\n");
					sb.append("\t\t\t\t    \t}\n");
					sb.append("\t\t\t\t  }\n");
					
					// k covers the longer of the two column lists, and getColumnAt repeats the
					// shorter list's last column beyond its end.
					int max = Math.max(table.getOneToManyReferencesLocalColumns().get(manyTable).size(), table.getOneToManyReferencesRemoteColumns().get(manyTable).size());
					for (int k = 0; k < max; k++) {

						sb.append("\t\t\t\t  if(str.contains(\"").append(manyTable.getName().replaceAll(" ", "_")).append(getColumnAt(table.getOneToManyReferencesRemoteColumns().get(manyTable), k)).append(table.getName().replaceAll(" ", "_")).append(getColumnAt(table.getOneToManyReferencesLocalColumns().get(manyTable), k)).append("\") == false) {\n");
						
						// the timestamp keeps generated constraint names unique
						String fkName = "`fk_" + manyTable.getName().replaceAll(" ", "_") + "_" + System.currentTimeMillis();
						// Sleeping one millisecond makes the next currentTimeMillis call return a
						// later value, so the next constraint name differs.
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
						}

						sb.append("\t\t\t\tsb = new StringBuilder();\n");
						sb.append("\n");
						sb.append("\t\t\t\tsb.append(\"\t\tALTER TABLE `").append(manyTable.getName().replaceAll(" ", "_")).append("` \");\n");
						// The index name is the constraint name plus "_" + local column + "x",
						// closed by a backtick, and it indexes the child's remote column.
						sb.append("\t\t\t\tsb.append(\"\t\tADD INDEX ").append(fkName).append("_").append(getColumnAt(table.getOneToManyReferencesLocalColumns().get(manyTable), k)).append("x` (`").append((getColumnAt(table.getOneToManyReferencesRemoteColumns().get(manyTable), k)).replaceAll(" ", "_")).append("` ASC);\");\n");
						sb.append("\t\t\t\tc.prepareStatement(sb.toString()).execute();\n");

						sb.append("\t\t\t\tsb = new StringBuilder();\n");
						sb.append("\t\t\t\tsb.append(\"\t\tALTER TABLE `").append(manyTable.getName().replaceAll(" ", "_")).append("` \");\n");
						sb.append("\t\t\t\tsb.append(\"\t\tADD CONSTRAINT ").append(fkName).append("`\");\n");
						sb.append("\t\t\t\tsb.append(\"\t\t  FOREIGN KEY (`").append((getColumnAt(table.getOneToManyReferencesRemoteColumns().get(manyTable), k)).replaceAll(" ", "_")).append("`)\");\n");
						sb.append("\t\t\t\tsb.append(\"\t\t  REFERENCES `").append(table.getName().replaceAll(" ", "_")).append("` (`").append((getColumnAt(table.getOneToManyReferencesLocalColumns().get(manyTable), k)).replaceAll(" ", "_")).append("`)\");\n");
						sb.append("\t\t\t\tsb.append(\"\t\t  ON DELETE CASCADE\");\n");
						sb.append("\t\t\t\tsb.append(\"\t\t  ON UPDATE CASCADE;\");\n");
						sb.append("\n");
						sb.append("\t\t\t\tc.prepareStatement(sb.toString()).execute();\n");
						sb.append("\t\t\t  }\n");
					}
				}
			}
		}
		
		// H2 and SQLite use create table IF NOT EXISTS for each table and never alter existing
		// tables, so properties added to the model later are not added to tables that already
		// exist.
		if (this.database.getType().equals(DatabaseTypesObject.H2) || database.getType().equals(DatabaseTypesObject.SQLite)) {
			for (Table table : this.database.getTables()) {

				sb.append("\t\t\t\tsb = new StringBuilder();\n");
				
				sb.append("\t\t\t\tsb.append(\"create table IF NOT EXISTS `").append(table.getName().replaceAll(" ", "_")).append("` ( \");\n");

				for (Property property : table.getProperties()) {
					sb.append("\t\t\t\tsb.append(\"`")
							.append(SqlSchemaGenerator.toSnakeCase(property.getName().replaceAll(" ", "_"))).append("` ").append(SqlSchemaGenerator.columnType(property, this.database.getType()));

					// Sizes are written only on H2 for the listed types. Only the part before a
					// comma is used, so "10,2" becomes "10".
					if (!database.getType().equals(DatabaseTypesObject.SQLite) && (property.getType().equals(PropertyTypeObject.Char)
							|| property.getType().equals(PropertyTypeObject.Double)
							|| property.getType().equals(PropertyTypeObject.Int)
							|| property.getType().equals(PropertyTypeObject.Long)
							|| property.getType().equals(PropertyTypeObject.Time)
							|| property.getType().equals(PropertyTypeObject.ENUM)
							|| property.getType().equals(PropertyTypeObject.String)
							|| property.getType().equals(PropertyTypeObject.URL)
							|| property.getType().equals(PropertyTypeObject.HTML))) {
						
						String size = property.getSize();
						String[] spl = size.split(",");
						
						size = spl[0];
						
						// An empty size falls back to a per-type default. Types without a default
						// keep the empty string, and then no parenthesis is written.
						if(size == null || size.equals("")) {
							
							String sizeDef = "";
							switch (property.getType()) {
							case Char:								
								sizeDef = "1";
								break;
							case Long:							
								sizeDef = "13";
								break;
							case Int:								
								sizeDef = "13";
								break;
							case Double:								
								sizeDef = "16";
								break;
							case String:								
								sizeDef = "255";
								break;

							default:
								break;
							}
							size = sizeDef;
						}
						
						if(size!=null && size.length() > 0)
							sb.append("(").append(size).append(")");
						
						if (database.getType().equals(DatabaseTypesObject.H2)) {
							if (property.isAutoincrement()) {
								sb.append(" auto_increment ");
							}
						}
						if (property.isPrimaryKey()) {
							sb.append(" PRIMARY KEY ");
						}

						sb.append("\");\n");
						
					} else {
						
						if (database.getType().equals(DatabaseTypesObject.H2)) {
							if (property.isAutoincrement()) {
								sb.append(" auto_increment ");
							}
						}
						if (property.isPrimaryKey()) {
							sb.append(" PRIMARY KEY ");
						}

						sb.append("\");\n");
					}

					sb.append("\t\t\t\tsb.append(\",\");\n");
				}

				// Skipping foreign keys leaves the last column's trailing comma in place, so a
				// runtime deleteCharAt on the generated builder removes it instead.
				if (skipForeignKeys != null && skipForeignKeys.equals("true")) {
					sb.append("sb.deleteCharAt(sb.length()-1);");
				} else {

					// Collects inline FOREIGN KEY clauses from every table that lists this table
					// among its one-to-many children. keys holds remote+local column pairs so a
					// pair reached twice is written only once.
					ArrayList<String> keys = new ArrayList<>();
					for (Table referencedTable : this.database.getTables()) {

						
						for (Table manyTable : referencedTable.getOneToManyReferences()) {
							if (table.equals(manyTable)) {
								// The loop bound is the larger of the parent's two reference maps'
								// entry counts, and getColumnAt repeats the last column of each
								// list once k passes its end.
								int max = Math.max(referencedTable.getOneToManyReferencesLocalColumns().size(),
										referencedTable.getOneToManyReferencesRemoteColumns().size());
								int k = 0;

								while (k < max) {
									String remoteColumn = getColumnAt(referencedTable.getOneToManyReferencesRemoteColumns().get(manyTable), k);
									String localColumn = getColumnAt(referencedTable.getOneToManyReferencesLocalColumns().get(manyTable), k);

									if (!keys.contains(remoteColumn + localColumn)) {
										keys.add(remoteColumn + localColumn);

										sb.append("sb.append(\"  FOREIGN KEY (`").append(remoteColumn.replaceAll(" ", "_")).append("`) REFERENCES `")
												.append(referencedTable.getName().replaceAll(" ", "_")).append("` (`").append(localColumn.replaceAll(" ", "_"))
												.append("`) ON DELETE CASCADE ON UPDATE CASCADE").append("\");\n");

										sb.append("\t\t\t\tsb.append(\",\");\n");
									}

									k++;
								}
							}
						}
					}

					// Same five-from-the-end trim as in the MySQL branch: it removes the comma of
					// the last sb.append(","); line, whether that line came from a column or a
					// foreign key.
					sb.deleteCharAt(sb.length() - 5);
				}

				sb.append("\t\t\t\tsb.append(\")\");\n");
				sb.append("\t\t\t\tc.prepareStatement(sb.toString()).execute();\n");

			}
		}



		// The setup connection is closed and init() re-entered. Because isInitialized is now true,
		// the second call skips the setup and returns its own connection.
		sb.append("\t\t\t\tc.close();\n");
		sb.append("\t\t\t\treturn init();\n");
		sb.append("}\n");
		sb.append("\t\t\treturn c;\n");
		sb.append("}\n");
		sb.append("\n");
		
		
		sb.append("public static String trim(String inStr) {\n");
		// Cuts the string to at most 50 characters. A null input is not handled and throws.
		sb.append("if(inStr.length() > 50) {\n");
		sb.append("return inStr.substring(0, 50);\n");
		sb.append("} else {\n");
		sb.append("return inStr;\n");
		sb.append("}\n");
		sb.append("}\n");
		sb.append("\n");
		

		sb.append("\tprivate static boolean propertyExists(Connection c, String dbName, String table, String property)\n");
		sb.append("\t\t\tthrows SQLException {\n");
		sb.append("\n");
		// The limit-1 query fails when the table is missing. Only then does the column scan run:
		// column 4 of getColumns is COLUMN_NAME, compared exactly with the given name.
		sb.append("\t\ttry (PreparedStatement ps = c.prepareStatement(\"select * from `\" + table + \"` limit 1\")) {\n");
		sb.append("\n");
		sb.append("\t\t\ttry (ResultSet set = ps.executeQuery()) {\n");
		sb.append("\n");
		sb.append("\t\t\t\t// ResultSetMetaData metaData2 = set.getMetaData();\n");
		sb.append("\t\t\t\tDatabaseMetaData metaData = c.getMetaData();\n");
		sb.append("\n");
		sb.append("\t\t\t\ttry (ResultSet columns = metaData.getColumns(dbName, null, table, null)) {\n");
		sb.append("\n");
		sb.append("\t\t\t\t\twhile (columns.next()) {\n");
		sb.append("\t\t\t\t\t\t\n");
		sb.append("\t\t\t\t\t\tif(columns.getString(4).equals(property)) {\n");
		sb.append("\t\t\t\t\t\t\treturn true;\n");
		sb.append("\t\t\t\t\t\t}\n");
		sb.append("\t\t\t\t\t}\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t\treturn false;\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\tprivate static void createPropery(Connection c, String table, String property, String additionalStuff) throws SQLException {\n");
		// The table and column names and the type text are concatenated into the statement, so the
		// caller's strings must already be valid SQL fragments.
		sb.append("\t\ttry (PreparedStatement ps = c.prepareStatement(\"alter table \" + table + \" add column \" + property+ \" \" + additionalStuff)) {\n");
		sb.append("\t\t\tps.executeUpdate();\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\tprivate static void createTable(Connection c, String table) throws SQLException {\n");
		sb.append("\t\ttry (PreparedStatement ps = c.prepareStatement(\"create table \" + table)) {\n");
		sb.append("\t\t\tps.executeUpdate();\n");
		sb.append("\t\t}\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\tprivate static boolean tableExists(Connection c, String dbName, String t) throws SQLException {\n");
		sb.append("\t\tDatabaseMetaData metaData = c.getMetaData();\n");
		// Column 3 of getTables is TABLE_NAME. The match is exact and case-sensitive against the
		// given name.
		sb.append("\t\ttry (ResultSet tables = metaData.getTables(dbName, null, null, new String[] { \"TABLE\" })) {\n");
		sb.append("\t\t\twhile (tables.next()) {\n");
		sb.append("\t\t\t\tif(tables.getString(3).equals(t)) {\n");
		sb.append("\t\t\t\t\treturn true;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}\n");
		sb.append("\t\treturn false;\n");
		sb.append("\t}\n");
		sb.append("\n");
		
		
		// Clearing the flag makes the next init() run the schema setup again.
		sb.append("public static void reset() {\n");
		sb.append("\t isInitialized = false;\n");
		sb.append("}\n");
		
		
		// A null object becomes an empty string. Anything else is escaped through its toString
		// value.
		sb.append("public static String escape(Object inStr) {\n");
		sb.append("if(inStr == null)return \"\"; else return escape(inStr.toString());\n");
		sb.append("}\n");
		
		
		sb.append("public static String escape(String inStr)\n");
		sb.append("{\n");
		// Null and empty strings both return "". Otherwise the five HTML-special characters < > &
		// " ' become entities, and every other character is copied unchanged.
		sb.append("\tif (inStr == null || inStr.length() == 0)\n");
		sb.append("\t{\n");
		sb.append("\t\treturn \"\";\n");
		sb.append("\t}\n");
		sb.append("\tint inLen = inStr.length();\n");
		sb.append("\tStringBuilder sb = new StringBuilder(inLen);\n");
		sb.append("\n");
		sb.append("\tchar[] chars = inStr.toCharArray();\n");
		sb.append("\tfor (int i = 0; i < chars.length; i++)\n");
		sb.append("\t{\n");
		sb.append("switch (chars[i])\n");
		sb.append("\t{\n");
		sb.append("\tcase '<':\n");
		sb.append("\t\tsb.append(\"&lt;\");\n");
		sb.append("\t\tbreak;\n");
		sb.append("\t\tcase '>':\n");
		sb.append("\t\tsb.append(\"&gt;\");\n");
		sb.append("\t\t\tbreak;\n");
		sb.append("\t\tcase '&':\n");
		sb.append("\t\tsb.append(\"&amp;\");\n");
		sb.append("\t\t\t\t\tbreak;\n");
		sb.append("\t\t\t\tcase '\"':\n");
		sb.append("\t\tsb.append(\"&quot;\");\n");
		sb.append("\t\tbreak;\n");
		sb.append("\t\tcase '\\'':\n");
		sb.append("\t\t\tsb.append(\"&apos;\");\n");
		sb.append("\t\t\tbreak;\n");
		sb.append("\t\tdefault:\n");
		sb.append("\t\tsb.append(chars[i]);\n");
		sb.append("\t\tbreak;\n");
		sb.append("\t\t}\n");
		sb.append("\t} // for\n");
		sb.append("\treturn sb.toString();}}\n");
		return sb.toString();
	}

	public String getModelPackage() {
		return modelPackage;
	}

	/**
	 * The constructor calls this with platform property 0, and the import lines of every generated
	 * DAO read the value.
	 */
	public void setModelPackage(String modelPackage) {
		this.modelPackage = modelPackage;
	}
}
