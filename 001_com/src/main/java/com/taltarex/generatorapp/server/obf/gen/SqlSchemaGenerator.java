package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Writes one SQL script creating every table of the database, in the dialect given by the database
 * type.
 */
public final class SqlSchemaGenerator extends BasicGenerator {
	private File outputFile;
	private DatabaseTypesObject databaseType;

	public SqlSchemaGenerator(Database database, File outputDirectory, Task task) {
		super(database, outputDirectory, task);
		this.outputFile = outputDirectory;
		this.databaseType = database.getType();
	}

	@Override
	public final BasicGenerator generate() throws IOException {
		File file;
		// The output may name a .sql file directly; anything else is treated as a directory and
		// gets db.sql inside it.
		if (this.outputFile.getName().toLowerCase().endsWith(".sql")) {
			file =  outputFile;
		} else {
			file = new File(this.outputFile, "db.sql");
		}
		// Any earlier script is discarded; the whole file is rewritten below.
		file.delete();
		file.createNewFile();

		StringBuilder sb = new StringBuilder();
		// The first DatabaseTypesObject constant takes this branch, with columns typed as MYSQL;
		// reordering that enum changes which dialect is produced.
		if (databaseType.ordinal() == 0) {
			for (Table table : database.getTables()) {
				sb.append("create table `").append(table.getName()).append("` (\n");
				for (Property property : table.getProperties()) {
					sb.append("\t").append("`").append(toSnakeCase(property.getName())).append("` ").append(columnType(property, DatabaseTypesObject.MYSQL));
					// Only these types get a size, e.g. a String of size 255 becomes VARCHAR(255).
					if (property.getType().equals(PropertyTypeObject.Char) ||
						property.getType().equals(PropertyTypeObject.Double) ||
						property.getType().equals(PropertyTypeObject.Int) ||
						property.getType().equals(PropertyTypeObject.Long) ||
						property.getType().equals(PropertyTypeObject.Time) ||
						property.getType().equals(PropertyTypeObject.String)) {
						sb.append("(").append(property.getSize()).append(")");
					}
					if (property.getType().equals(PropertyTypeObject.String) ||
						property.getType().equals(PropertyTypeObject.Text)) {
						sb.append(" COLLATE utf8_bin ");
					}
					sb.append(",\n");
				}
				// Drops the ",\n" left after the last column before closing the statement.
				sb.deleteCharAt(sb.length()-1);
				sb.deleteCharAt(sb.length()-1);
				sb.append("\n);\n\n");
			}
			// A column named id in any letter case makes the lowercase `id` column auto-increment
			// and the primary key.
			for (Table table : database.getTables()) {
				boolean hasId = false;
				for (Property property : table.getProperties()) {
					if (property.getName().toLowerCase().equals("id")) {
						hasId = true;
						break;
					}
				}

				if (hasId) {
					sb.append("\n");
					sb.append("ALTER TABLE `").append(table.getName()).append("`\n");
					sb.append("CHANGE COLUMN `id` `id` INT(9) NOT NULL AUTO_INCREMENT ,\n");
					sb.append("ADD PRIMARY KEY (`id`);\n");
					sb.append("\n");
				}
			}
			for (Table table : database.getTables()) {
				for(Table manyTable : table.getOneToManyReferences()) {
					// The opening backtick is closed by the index and constraint names below. With
					// manyTable "order", time 1000 and column user_id, the index is
					// `fk_order_1000_user_idx`.
					String fkName =  "`fk_" + manyTable.getName() + "_" + System.currentTimeMillis();
					// wait so the next constraint name gets a different timestamp
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) { }
					// Loops as many times as the larger of the two column lists' sizes;
					// getColumnOrPrevious repeats the last column when a list is shorter.
					int max = Math.max(table.getOneToManyReferencesLocalColumns().get(manyTable).size(), table.getOneToManyReferencesRemoteColumns().get(manyTable).size());
					for (int i=0; i<max; i++) {
						sb.append("\n");
						sb.append("\t\t" + "ALTER TABLE `" + manyTable.getName() + "` \n");
						sb.append("\t\t" + "ADD INDEX " + fkName + "_" + getColumnOrPrevious(table.getOneToManyReferencesLocalColumns().get(manyTable), i) + "x` (`" + getColumnOrPrevious(table.getOneToManyReferencesRemoteColumns().get(manyTable), i) + "` ASC);\n");
						sb.append("\t\t" + "ALTER TABLE `" + manyTable.getName() + "` \n");

						sb.append("\t\t" + "ADD CONSTRAINT " + fkName + "`\n");
						sb.append("\t\t" + "  FOREIGN KEY (`" + getColumnOrPrevious(table.getOneToManyReferencesRemoteColumns().get(manyTable), i) + "`)\n");
						sb.append("\t\t" + "  REFERENCES `" + table.getName() + "` (`" + getColumnOrPrevious(table.getOneToManyReferencesLocalColumns().get(manyTable), i) + "`)\n");
						sb.append("\t\t" + "  ON DELETE CASCADE\n");
						sb.append("\t\t" + "  ON UPDATE CASCADE;\n");
						sb.append("\n");
					}
				}
			}
		}
		// H2 puts auto_increment, primary key and foreign keys inside each create statement
		// instead of using ALTER TABLE.
		if (databaseType.compareTo(DatabaseTypesObject.H2) == 0) {
			for (Table table : database.getTables()) {
				sb.append("create table `").append(table.getName()).append("` (\n");
				for (Property property : table.getProperties()) {
					sb.append("\t").append("`").append(toSnakeCase(property.getName())).append("` ").append(columnType(property, DatabaseTypesObject.H2));
					if (property.getType().equals(PropertyTypeObject.Char) ||
						property.getType().equals(PropertyTypeObject.Double) ||
						property.getType().equals(PropertyTypeObject.Int) ||
						property.getType().equals(PropertyTypeObject.Long) ||
						property.getType().equals(PropertyTypeObject.Time) ||
						property.getType().equals(PropertyTypeObject.String)) {
						sb.append("(").append(property.getSize()).append(")");
						if (property.isAutoincrement()) {
							sb.append(" auto_increment ");
						}
						if (property.isPrimaryKey()) {
							sb.append(" PRIMARY KEY ");
						}
					} else {
						if (property.isAutoincrement()) {
							sb.append(" auto_increment ");
						}
						if (property.isPrimaryKey()) {
							sb.append(" PRIMARY KEY ");
						}
					}
					sb.append(",\n");
				}
				// foreign keys of other tables that reference this one
				for(Table referencedTable : database.getTables()) {
					for(Table manyTable : referencedTable.getOneToManyReferences()) {
						if(table.equals(manyTable)) {

							int max = Math.max(referencedTable.getOneToManyReferencesLocalColumns().get(manyTable).size(), referencedTable.getOneToManyReferencesRemoteColumns().get(manyTable).size());
							for (int i=0; i<max; i++) {
								// Each key ends with ",\n" like a column, so the trim below still
								// removes only the final separator.
								sb.append(" FOREIGN KEY (`" + getColumnOrPrevious(referencedTable.getOneToManyReferencesRemoteColumns().get(manyTable), i) + "`) REFERENCES `" + referencedTable.getName() + "` (`" + getColumnOrPrevious(referencedTable.getOneToManyReferencesLocalColumns().get(manyTable), i) + "`) ON DELETE CASCADE ON UPDATE CASCADE ");
								sb.append(",\n");
							}
						}
					}
				}
				sb.deleteCharAt(sb.length()-1);
				sb.deleteCharAt(sb.length()-1);
				sb.append("\n);\n\n");
			}
		}
		// SQLite columns get no size and no auto_increment, only an inline primary key.
		if (databaseType.compareTo(DatabaseTypesObject.SQLite) == 0) {
			for (Table table : database.getTables()) {
				sb.append("create table `").append(table.getName()).append("` (\n");
				for (Property property : table.getProperties()) {
					sb.append("\t").append("`").append(toSnakeCase(property.getName())).append("` ").append(columnType(property, DatabaseTypesObject.SQLite));
					if (property.isPrimaryKey()) {
						sb.append(" PRIMARY KEY ");
					}
					sb.append(",\n");
				}
				sb.deleteCharAt(sb.length()-1);
				sb.deleteCharAt(sb.length()-1);
				sb.append("\n);\n\n");
			}
		}
		// getBytes() encodes with the platform default charset.
		Files.write( Paths.get(file.toURI()), sb.toString().getBytes());
		return null;
	}
	/**
	 * Returns list[i], or the last element when i is past the end; e.g. [a, b] with i 4 gives b.
	 * An empty list gives null.
	 */
	public static String getColumnOrPrevious(List<String> list, int i) {
		if (list.size()>i) {
			return list.get(i);
		}
		if (list.size()>0) {
			while(true) {
				i--;
				if (list.size()>i) {
					return list.get(i);
				}
				if (i==0) {
					break;
				}
			}
		}
		return null;
	}
	/**
	 * Cases are PropertyTypeObject ordinals and ordinal 2 is a DatabaseTypesObject constant, so
	 * reordering either enum changes the mapping. Unlisted types fall back to the enum name.
	 */
	public static String columnType(Property property, DatabaseTypesObject databaseTypesEnum) {
		// cases are ordinals of PropertyTypeObject
		switch (property.getType().ordinal()) {
			case 0: {
				if (databaseTypesEnum.ordinal() == 2) {
					return "INTEGER";
				} else {
					return "CHAR(1) NULL DEFAULT 'N'";
				}
			}
			case 1:
			case 2:
			case 10: {
				return "INTEGER";
			}
			case 3:
			case 13: {
				if (databaseTypesEnum.ordinal() == 2) {
					return "FLOAT";
				} else {
					return "DOUBLE";
				}
			}
			case 4:
			case 14:
			case 15: {
				if (databaseTypesEnum.compareTo(DatabaseTypesObject.SQLite) == 0) {
					return "TEXT";
				} else {
					return "VARCHAR";
				}
			}
			case 5: {
				if (databaseTypesEnum.ordinal() == 2) {
					return "TEXT";
				} else {
					return "CHAR";
				}
			}
			case 6: {
				return "TEXT";
			}
			case 7:
			case 11:
			case 12: {
				if (databaseTypesEnum.ordinal() == 2) {
					return "INTEGER";
				} else {
					return "TIMESTAMP";
				}
			}
			case 8:
			case 9:
			case 16:
			case 17: {
				if (databaseTypesEnum.compareTo(DatabaseTypesObject.MYSQL) == 0) {
					return "BLOB";
				} else if (databaseTypesEnum.compareTo(DatabaseTypesObject.SQLite) == 0) {
					return "TEXT";
				} else {
					return "VARCHAR";
				}
			}
			default: {
				return property.getType().name();
			}
		}
	}
	/**
	 * Strings already all uppercase, such as ID, are kept as they are. Otherwise userName becomes
	 * user_name and URLPath becomes u_r_l_path.
	 */
	public static String toSnakeCase(String str) {
		if (str.equals(str.toUpperCase())) {
			return str;
		}
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			String charString = String.valueOf(str.charAt(i));
			if (charString.equals(charString.toLowerCase())) {
				sb.append(charString);
			} else {
				if (i > 0) {
					sb.append("_");
				}
				sb.append(charString.toLowerCase());
			}
		}
		return sb.toString();
	}
}
