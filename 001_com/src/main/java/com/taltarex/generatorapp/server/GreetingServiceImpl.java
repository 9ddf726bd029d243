/*
 * Serves the generator application's GWT remote calls: list, save and delete endpoints for apps,
 * databases, tables, properties, platforms, references and value lists, each opening its own
 * connection through DB.init and turning any exception into a result that carries the message.
 * Schemas come in either from a folder of Java sources or from live JDBC metadata; both build
 * Database, Table and Property objects and describe relations through the one-to-many column maps
 * that fixReferences also fills. generate and doGenerate pick a code generator per platform, and
 * pathChanged proposes platform settings from a project directory. The static version list is the
 * shared licence state: MYinit and activate overwrite it, and loadVersion reports it.
 */
package com.taltarex.generatorapp.server;

import com.google.gson.Gson;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.taltarex.generatorapp.client.GreetingService;
import com.taltarex.generatorapp.client.swagger.SwaggerObjectResult;
import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.AndroidAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JspGenerator;
import com.taltarex.generatorapp.server.obf.gen.EmptyGenerator;
import com.taltarex.generatorapp.server.obf.gen.AngularComponentGenerator;
import com.taltarex.generatorapp.server.obf.gen.NativeScriptGenerator;
import com.taltarex.generatorapp.server.obf.gen.PhpDaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.PhpCrudGenerator;
import com.taltarex.generatorapp.server.obf.gen.PhpDaoGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PhpGenerator;
import com.taltarex.generatorapp.server.obf.gen.NoOpGenerator;
import com.taltarex.generatorapp.server.obf.gen.EmptyGenerator2;
import com.taltarex.generatorapp.server.obf.gen.ContentGenerator;
import com.taltarex.generatorapp.server.obf.gen.SqlSchemaGenerator;
import com.taltarex.generatorapp.server.obf.gen.SwiftDaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.SwiftModelGenerator;
import com.taltarex.generatorapp.server.obf.gen.VaadinGenerator;
import com.taltarex.generatorapp.server.obf.gen.AlternateVaadinGenerator;
import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.DatabaseGenerator;
import com.taltarex.generatorapp.server.obf.gen.XamarinProjectGenerator;
import com.taltarex.generatorapp.server.obf.gen.AndroidKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator;
import com.taltarex.generatorapp.server.obf.gen.KotlinEntityGenerator;
import com.taltarex.generatorapp.server.obf.gen.RoomCodeGenerator;
import com.taltarex.generatorapp.server.obf.gen.RoomAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.AngularGenerator;
import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.ClientPackageGenerator;
import com.taltarex.generatorapp.server.obf.gen.GwtModelGenerator;
import com.taltarex.generatorapp.server.obf.gen.HibernateDaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.HibernateMappingGenerator;
import com.taltarex.generatorapp.server.obf.gen.IndexedDbWebGenerator;
import com.taltarex.generatorapp.server.obf.gen.JHipsterGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaModelGenerator;
import com.taltarex.generatorapp.server.obf.gen.JpaEntityGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.SwingViewGenerator;
import com.taltarex.generatorapp.server.obf.gen.DaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.WebContentGenerator;
import com.taltarex.generatorapp.server.obf.jdbc.AppDao;
import com.taltarex.generatorapp.server.obf.jdbc.DB;
import com.taltarex.generatorapp.server.obf.jdbc.DatabaseDao;
import com.taltarex.generatorapp.server.obf.jdbc.PlatformDao;
import com.taltarex.generatorapp.server.obf.jdbc.PlatformPropertyDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyValueDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyValueDaoExt;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyValueGroupDao;
import com.taltarex.generatorapp.server.obf.jdbc.QueryResult;
import com.taltarex.generatorapp.server.obf.jdbc.ReferenceDao;
import com.taltarex.generatorapp.server.obf.jdbc.TableDao;
import com.google.gwt.xhr.shared.FieldVerifier;
import com.taltarex.generatorapp.shared.Pair;
import com.taltarex.generatorapp.shared.TimeVersion;
import com.taltarex.generatorapp.shared.Version;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseResult;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.LicenceResult;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.PlatformPropertyResult;
import com.taltarex.generatorapp.shared.model.PlatformResult;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyResult;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.PropertyValueGroupResult;
import com.taltarex.generatorapp.shared.model.PropertyValueResult;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.ReferenceResult;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.TableResult;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * GWT's RemoteServiceServlet decodes each incoming call and invokes the matching method on this
 * one servlet instance, so concurrent requests share the static fields below.
 */
public class GreetingServiceImpl extends RemoteServiceServlet implements
		GreetingService {

    /**
     * Label of the input dialogs that ask the user for an application package when none can be
     * found on disk.
     */
    private static final String APPLICATION_PACKAGE = "Application package:";
    /**
     * Name of the properties file, in the user's home directory, where activate stores the
     * accumulated licence text under the key "licence".
     */
    public static final String LICENCE2 = ".generaorapp_licence";
    private static long PAGE_SIZE;

    /**
     * Rejects a name that FieldVerifier.isValidName refuses, and the client receives the
     * IllegalArgumentException as the call's failure. Otherwise it returns an HTML snippet naming
     * the container, from getServerInfo, and echoing the caller's User-Agent.
     */
    @Override
	public String greetServer(String input) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(input)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}

		String serverInfo = getServletContext().getServerInfo();
		// getThreadLocalRequest is the HTTP request of the call being served; getHeader returns
		// null when no User-Agent was sent, a case escapeHtml passes through unchanged.
		String userAgent = getThreadLocalRequest().getHeader("User-Agent");

		// Escape data from the client to avoid cross-site script vulnerabilities.
		input = escapeHtml(input);
		userAgent = escapeHtml(userAgent);

		return "Hello, " + input + "!<br><br>I am running " + serverInfo
				+ ".<br><br>It looks like you are using:<br>" + userAgent;
	}

	/**
	 * Escape an html string. Escaping data received from the client helps to
	 * prevent cross-site script vulnerabilities.
	 * 
	 * @param html the html string to escape
	 * @return the escaped string
	 */
	private String escapeHtml(String html) {
		if (html == null) {
			return null;
		}
		// Ampersands are replaced first, because escaping them after the others would rewrite the
		// entities just produced and turn "<" into "&amp;lt;". Traced: "a<b & c" becomes "a&lt;b
		// &amp; c". None of the three characters is special in replaceAll's regular expressions,
		// so each is matched literally.
		return html.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	@Override
	public List<String> refreshDrivers() {
		ArrayList<String> drivers = new ArrayList<>();
		// ServiceLoader reads the java.sql.Driver provider declarations visible on the classpath
		// and creates an instance of each as the loop advances; only the class names are returned,
		// in the order the loader yields them.
		for (Driver drv : ServiceLoader.load(Driver.class)) {
            drivers.add(drv.getClass().getName());
        }
		return drivers;
	}

	@Override
	public List<com.taltarex.generatorapp.shared.model.Database> loadDatabase() {
		return new ArrayList<>();
	}

	/**
	 * Builds one Database from the entries directly inside directory, without descending into
	 * subfolders. In the first pass each public class becomes a table, and its private fields
	 * become properties or, when their type is not a simple Java type, pending user types. A
	 * second pass, run once every table of the folder exists, turns pending types that name
	 * another scanned class into one-to-many links and those that name a scanned enum into Int
	 * columns.
	 */
	@Override
	public DatabaseResult extractSchema(String directory, PlatformTypeObject platformTypeObject) {
		DatabaseResult res = new DatabaseResult();
		com.taltarex.generatorapp.shared.model.Database database = new com.taltarex.generatorapp.shared.model.Database();
		res.getRes().add(database);

        System.out.println(directory);

        // The database is named after the folder just above the first "src" segment: for
        // "/work/shop/src/main/java/model" the prefix is "/work/shop/", whose File name is "shop",
        // passed through SqlSchemaGenerator.toSnakeCase. Without "src" in the path the name is
        // left unset.
        if (directory.contains("src")) {
			String pathToProject = directory.substring(0, directory.indexOf("src"));
			File prj = new File(pathToProject);
			database.setName(SqlSchemaGenerator.toSnakeCase(prj.getName()));
		}
		try {
			File file = new File(directory);
			// listFiles returns null when directory does not exist or is not a folder; the null
			// check then skips both passes, and the database created above is returned empty.
			File[] list = file.listFiles();
            PropertyTypeObject typeObject = null;

            List<String> enumsNames = new ArrayList<>();
            Map<String, List<Pair<String, String>>> entityUserTypes = new HashMap<>();
			if (list != null) {
				for (File javaFile : list) {
					// Only ordinal 6 has a case, so for any other platform type every file is
					// skipped and the database stays without tables.
					switch (platformTypeObject.ordinal()) {
						case 6:
							if (javaFile.getName().endsWith(".java")) {
								String data = new String(Files.readAllBytes(Paths.get(javaFile.getAbsolutePath())));
								if (data.contains("public class ")) {
								// The table is named from the file name, not from the class
								// declaration: "OrderItem.java" gives toSnakeCase("OrderItem").
								com.taltarex.generatorapp.shared.model.Table table = new com.taltarex.generatorapp.shared.model.Table(SqlSchemaGenerator.toSnakeCase(javaFile.getName().replace(".java", "")));
									database.getTables().add(table);
								for (String propLine : data.split("\n")) {
									propLine = propLine.trim();
									// A field line is any trimmed line that starts with "private "
									// and ends with ";". For "private String title;" the type is
									// the text up to the next space, "String", and the name runs
									// from that space to the semicolon, "title".
									if (propLine.startsWith("private ") && propLine.endsWith(";")) {
										int index = propLine.indexOf("private ") + "private ".length();
										int index2 = propLine.indexOf(" ", index);
										String typeName = propLine.substring(index, index2);
										// JavaEntityGenerator2.fromJavaType maps the Java type to
										// a column type; a null answer marks a user-defined type,
										// which is kept with its field name for the second pass.
										typeObject = JavaEntityGenerator2.fromJavaType(typeName);
										if (typeObject != null) {
											Property property = new Property();
											property.setName(propLine.substring(index2 + 1, propLine.indexOf(";")));
											property.setType(typeObject);
											property.setSize(AppManager.getTypeCode(typeObject));
											table.getProperties().add(property);
										} else {
											// Pending user types are keyed by the snake-case table
											// name, the same name the second pass looks up in
											// database.getTables().
											List<Pair<String, String>> pairs = entityUserTypes.get(table.getName());
											if (pairs == null) {
												pairs = new ArrayList<>();
												entityUserTypes.put(table.getName(), pairs);
											}
											pairs.add(new Pair<>(typeName, propLine.substring(index2 + 1, propLine.indexOf(";"))));
										}
									}
								}
							}
							if (data.contains("public enum ")) {
									for (String enumLine:data.split("\n")) {
										// Unlike field lines, enum lines are not trimmed, so only
										// a declaration starting at column zero counts. "public
										// enum Status {" yields "Status", and the break keeps only
										// the first declaration in the file.
										if (enumLine.startsWith("public enum ")) {
										enumsNames.add(enumLine.replace("public enum ", "").replace("{", "").trim());
										break;
									}
								}
							}
						}
					}
				}


                // Iterates over a copy of the entry set, because entries whose pending types were
                // all enums are removed from entityUserTypes inside the loop; removing from a
                // HashMap while iterating its live entry set would throw
                // ConcurrentModificationException.
                for (Map.Entry<String, List<Pair<String, String>>> tableUserTypes:new ArrayList<>(entityUserTypes.entrySet())) {
					Table currTable = null;
					for (int i = 0; i < database.getTables().size(); i++) {
						if (database.getTables().get(i).getName().equals(tableUserTypes.getKey())) {
							currTable = database.getTables().get(i);
							break;
						}
					}
					System.out.println("====");
					System.out.println("searching stuff for ent " + tableUserTypes.getKey());
					System.out.println("searching stuff for value " + tableUserTypes.getValue());
					System.out.println("====");
					if (currTable != null) {
						System.out.println("====");
						System.out.println("found table " + currTable.getName());
						System.out.println("====");
						// Walks the pairs from the end, so removing pair j leaves the indices 0 to
						// j-1 still to be visited in place.
						for (int j = tableUserTypes.getValue().size() - 1; j >= 0; j--) {
							Pair<String, String> userType = tableUserTypes.getValue().get(j);
							String typeName = userType.getFirst();
							if (!enumsNames.contains(typeName)) {
								// A class type links to the table with the same snake-case name.
								// For "private Customer buyer;" in an order table, that table
								// gains a one-to-many entry for toSnakeCase("Customer"), with
								// local column toSnakeCase("buyer") + "_id" and remote column
								// "id". put replaces any earlier lists for that target, and a type
								// with no matching table adds nothing.
								String tableName = SqlSchemaGenerator.toSnakeCase(typeName);
								for (int i = 0; i < database.getTables().size(); i++) {
									if (tableName.equals(database.getTables().get(i).getName())) {
										Table tbl = database.getTables().get(i);

										if (!currTable.getOneToManyReferences().contains(tbl)) {
											currTable.getOneToManyReferences().add(tbl);
										}

										currTable.getOneToManyReferencesLocalColumns().put(tbl, new ArrayList<>(Arrays.asList(SqlSchemaGenerator.toSnakeCase(userType.getSecond()) + "_id")));
										currTable.getOneToManyReferencesRemoteColumns().put(tbl, new ArrayList<>(Arrays.asList("id")));
										break;
									}
								}
							} else {
								// An enum-typed field becomes an Int column named after the field,
								// and its pair leaves the pending list; once that list is empty,
								// the table's entry leaves the map.
								tableUserTypes.getValue().remove(userType);
								Property property = new Property();
								property.setName(userType.getSecond());
								property.setType(PropertyTypeObject.Int);
								property.setSize(AppManager.getTypeCode(PropertyTypeObject.Int));
								currTable.getProperties().add(property);
								if (tableUserTypes.getValue().size() == 0) {
									entityUserTypes.remove(tableUserTypes.getKey());
								}
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			// Any failure, such as an unreadable file, is reported through the message, while the
			// tables gathered so far are still returned.
			res.setMessage(ex.getMessage());
			ex.printStackTrace();
		}

        return res;
    }

    /**
     * Reads a live database's structure through JDBC metadata: the catalog named databaseName, its
     * tables, columns, primary keys, imported foreign keys and auto-increment flags. Foreign keys
     * are recorded on the referenced table's one-to-many maps, and a final pass turns each pair of
     * mapped columns into a Reference of type 1 between the temporary ids of the rows.
     */
    @Override
    public DatabaseResult extractSchema(String driver, String url, String user, String password, String databaseName) {
        DatabaseResult res = new DatabaseResult();
        try {
            // Loading and instantiating the driver class by name registers it with DriverManager,
            // for drivers that register themselves when initialized, before getConnection looks
            // for a driver that accepts url.
            Class.forName(driver).newInstance();
            try (Connection connection = DriverManager.getConnection(url,
                    user, password)) {

                List<Database> dbs = new ArrayList<>();
                // The references below are built from table and property ids: until saveApp gives the
                // real ones, each extracted row gets a distinct id of its own, below zero.
                int unsavedId = 0;
                res.setRes(dbs);
                Database db;
                Table tbl;
                DatabaseMetaData dbMetaData = connection.getMetaData();

                // Each value of each catalog row becomes a candidate Database. Only candidates
                // whose name equals databaseName are kept and given the connection settings, so
                // dbs stays empty when the catalog is not found, and the rest of the extraction
                // then does nothing.
                try (ResultSet databases = dbMetaData.getCatalogs()) {
                    ResultSetMetaData metaData = databases.getMetaData();
                    int columnCount = metaData.getColumnCount();
                    while (databases.next()) {
                        // Get the required column data
                        for (int i = 0; i < columnCount; i++) {
                            Object object = databases.getObject(i + 1);
                            db = new Database(object.toString());
                            if (db.getName().equals(databaseName)) {
                                db.setJdbcDriver(driver);
                                db.setPassword(password);
                                db.setUrl(url);
                                db.setUsername(user);
                                DatabaseTypesObject selected = null;
                                // The type is the last enum constant whose lower-case name, after
                                // "jdbc:", prefixes the url. A url beginning "jdbc:mysql" picks
                                // MYSQL, and a url that matches no constant also falls back to
                                // MYSQL.
                                for (DatabaseTypesObject type : DatabaseTypesObject.values()) {
                                    if (url.startsWith("jdbc:" + type.name().toLowerCase())) {
                                        selected = type;
                                    }
                                }
                                if (selected == null) {
                                    selected = DatabaseTypesObject.MYSQL;
                                }
                                db.setType(selected);
                                dbs.add(db);
                            }
                        }
                    }
                }
                for (Database database : dbs) {
                    // In the JDBC metadata layout, column 3 of getTables is TABLE_NAME; the
                    // catalog argument limits the listing to the chosen database, and the type
                    // filter limits it to ordinary tables.
                    try (ResultSet tables = dbMetaData.getTables(database.getName(), null, null,
                            new String[]{"TABLE"})) {
                        while (tables.next()) {
                            tbl = new Table(tables.getString(3));
                            // Ids are handed out by pre-decrement in discovery order: the first
                            // table gets -1, its two columns -2 and -3, and the next table -4, so
                            // each table and property id is distinct within one extraction.
                            tbl.setId(--unsavedId);
                            database.getTables().add(tbl);

                            try (ResultSet columns = dbMetaData.getColumns(database.getName(), null, tbl.getName(), null)) {
                                while (columns.next()) {
                                    Property property = new Property();
                                    property.setId(--unsavedId);
                                    property.setName(columns.getString(4));
                                    // In getColumns, column 4 is COLUMN_NAME, 5 is the
                                    // java.sql.Types code in DATA_TYPE, and 11 is NULLABLE; the
                                    // property is marked nullable only when that value equals
                                    // ResultSetMetaData.columnNullable.
                                    property.setNullable(columns.getInt(11) == ResultSetMetaData.columnNullable);
                                    // PropertyTypeObject.parse maps the SQL type code; a code it
                                    // does not know leaves the property without a type and is only
                                    // logged to standard output.
                                    PropertyTypeObject propertyTypeObject = PropertyTypeObject.parse(columns.getInt(5));
                                    if (propertyTypeObject != null) {
                                        property.setType(propertyTypeObject);
                                    } else {
                                        System.out.println(columns.getString(4) + " Not handled SQL type : " + columns.getInt(5));
                                    }
                                    tbl.getProperties().add(property);
                                }
                            }

                            // Primary-key columns are matched by name against the properties
                            // already collected for this table.
                            try (ResultSet primaryKeys = dbMetaData.getPrimaryKeys(database.getName(), null, tbl.getName())) {
                                while(primaryKeys.next()) {
                                    String columnName = primaryKeys.getString("COLUMN_NAME");
                                    for (Property property:tbl.getProperties()) {
                                        if (property.getName().equals(columnName)) {
                                            property.setPrimaryKey(true);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    for (Table tb:database.getTables()) {
                        if (database.getName().equals(databaseName)) {
                            // Each imported key links the referencing table to the referenced one,
                            // taken from columns 7 and 3 of the JDBC layout. The referenced table
                            // records the referencing table as a one-to-many target, with its own
                            // key column as local and the referencing column as remote; the rows
                            // of a composite key append to the same lists and skip names already
                            // present.
                            try (ResultSet fks = dbMetaData.getImportedKeys(database.getName(), null, tb.getName())) {
                                while (fks.next()) {
                                    String fkColumn = fks.getString("FKCOLUMN_NAME");
                                    String pkColumn = fks.getString("PKCOLUMN_NAME");
                                    String fkTableName = fks.getString(7);
                                    String pkTableName = fks.getString(3);
                                    for (Table fkTable : database.getTables()) {
                                        if (fkTable.getName().equals(fkTableName)) {
                                            for (Table pkTable : database.getTables()) {
                                                if (pkTable.getName().equals(pkTableName)) {
                                                    if (!fkTable.getManyToOneReferences().contains(pkTable)) {
                                                        fkTable.getManyToOneReferences().add(pkTable);
                                                    }
                                                    if (!pkTable.getOneToManyReferences().contains(fkTable)) {
                                                        pkTable.getOneToManyReferences().add(fkTable);
                                                    }
                                                    List<String> columnNames = pkTable.getOneToManyReferencesRemoteColumns().get(fkTable);
                                                    if (columnNames == null) {
                                                        columnNames = new ArrayList<>();
                                                        pkTable.getOneToManyReferencesRemoteColumns().put(fkTable, columnNames);
                                                    }
                                                    if (!columnNames.contains(fkColumn)) {
                                                        columnNames.add(fkColumn);
                                                    }
                                                    columnNames = pkTable.getOneToManyReferencesLocalColumns().get(fkTable);
                                                    if (columnNames == null) {
                                                        columnNames = new ArrayList<>();
                                                        pkTable.getOneToManyReferencesLocalColumns().put(fkTable, columnNames);
                                                    }
                                                    if (!columnNames.contains(pkColumn)) {
                                                        columnNames.add(pkColumn);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Only the metadata of a one-row query is read, to copy
                            // isAutoIncrement onto the property with the same column name; the
                            // table name is quoted with backticks and the row count is bounded
                            // with LIMIT.
                            try (PreparedStatement ps = connection.prepareStatement("select * from `" + tb.getName() + "` limit 1")) {
                                try (ResultSet rs = ps.executeQuery()) {
                                    ResultSetMetaData rsmd = rs.getMetaData();
                                    int columnsNumber = rsmd.getColumnCount();
                                    for (int i = 1; i <= columnsNumber; i++) {
                                        if (rsmd.isAutoIncrement(i)) {
                                            for (Property property : tb.getProperties()) {
                                                if (property.getName().equals(rsmd.getColumnName(i))) {
                                                    property.setAutoincrement(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


            }
        } catch (Exception ex) {
            // A failure keeps whatever was already added to dbs, since setRes ran before the
            // metadata calls, and the reference pass below still runs over it.
            ex.printStackTrace();
            res.setMessage(ex.getMessage());
        }


        // Turns the one-to-many column maps into References of type 1, the one-to-many code that
        // fixReferences also handles. The source is the referenced table and its key property, and
        // the target is the referencing table and its foreign-key property, both found by name and
        // stored by their temporary ids. Example: a key from order.customer_id to customer.id
        // yields source property customer.id and target property order.customer_id.
        for (Database db:res.getRes()) {
            for (Table tb:db.getTables()) {
                for (Table tbMto : tb.getOneToManyReferences()) {
                    List<String> sourceColumns = tb.getOneToManyReferencesLocalColumns().get(tbMto);
                    List<String> destinationColumns = tb.getOneToManyReferencesRemoteColumns().get(tbMto);

                    if (sourceColumns != null && destinationColumns != null) {
                        // Local and remote columns are paired by list position: the i-th local
                        // column goes with the i-th remote one.
                        for (int i = 0; i < sourceColumns.size(); i++) {
                            String sourceCol = sourceColumns.get(i);
                            String destCol = destinationColumns.get(i);

                            Reference reference = new Reference();
                            reference.setReferenceType(1);
                            reference.setTargetTableId(tbMto.getId());
                            reference.setSourceTableId(tb.getId());
                            for (Property property:tb.getProperties()) {
                                if (property.getName().equals(sourceCol)) {
                                    reference.setSourceProperty(property.getId());
                                }
                            }
                            for (Property property:tbMto.getProperties()) {
                                if (property.getName().equals(destCol)) {
                                    reference.setTargetProperty(property.getId());
                                }
                            }

                            // List.contains relies on Reference.equals, so a reference already
                            // present by that test is not added twice.
                            if (!tb.getReferences().contains(reference)) {
                                tb.getReferences().add(reference);
                            }

                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * The delete endpoints share one pattern: open a connection with DB.init, closed by
     * try-with-resources, pass the id to the DAO's removeRow as a string, and answer with an empty
     * success result or with one that carries the exception message.
     */
    @Override
    public TableResult deleteTable(int id) {
        try (Connection connection = DB.init()) {
            TableDao tableDao = new TableDao(connection);
            tableDao.removeRow(id + "");
            return new TableResult(null, 0);
        } catch (Exception ex) {
			return new TableResult(ex.getMessage());
		}
	}

	/**
	 * Fetches one page of 10 tables, together with the total count from the DAO's QueryResult that
	 * the client needs for paging.
	 */
	@Override
	public TableResult loadTables(int page) {
        try (Connection connection = DB.init()) {
            TableDao tableDao = new TableDao(connection);
            QueryResult models = tableDao.select(10, page, "");
            return new TableResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new TableResult(ex.getMessage());
		}
	}

	@Override
	public PropertyValueGroupResult deletePropertyValueGroup(int id) {
        try (Connection connection = DB.init()) {
            PropertyValueGroupDao propertyValueGroup = new PropertyValueGroupDao(connection);
            propertyValueGroup.removeRow(id + "");
            return new PropertyValueGroupResult(null, 0);
        } catch (Exception ex) {
			return new PropertyValueGroupResult(ex.getMessage());
		}
	}

	/**
	 * Passes Integer.MAX_VALUE as the page size, so a single page returns every value list at
	 * once.
	 */
	@Override
	public PropertyValueGroupResult loadPropertyValueGroups(int page) {
        try (Connection connection = DB.init()) {
            PropertyValueGroupDao propertyValueGroup = new PropertyValueGroupDao(connection);
            QueryResult models = propertyValueGroup.select(Integer.MAX_VALUE, page, "");
            return new PropertyValueGroupResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new PropertyValueGroupResult(ex.getMessage());
		}
	}

	@Override
	public PropertyValueResult deletePropertyValue(int id) {
        try (Connection connection = DB.init()) {
            PropertyValueDao propertyValueDao = new PropertyValueDao(connection);
            propertyValueDao.removeRow(id + "");
            return new PropertyValueResult(null, 0);
        } catch (Exception ex) {
			return new PropertyValueResult(ex.getMessage());
		}
	}

	@Override
	public PropertyValueResult loadPropertyValues(int page) {
        try (Connection connection = DB.init()) {
            PropertyValueDao propertyValueDao = new PropertyValueDao(connection);
            QueryResult models = propertyValueDao.select(10, page, "");
            return new PropertyValueResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new PropertyValueResult(ex.getMessage());
		}
	}

	@Override
	public PropertyResult deleteProperty(int id) {
        try (Connection connection = DB.init()) {
            PropertyDao propertyDao = new PropertyDao(connection);
            propertyDao.removeRow(id + "");
            return new PropertyResult(null, 0);
        } catch (Exception ex) {
			return new PropertyResult(ex.getMessage());
		}
	}

	@Override
	public PropertyResult loadPropertys(int page) {
        try (Connection connection = DB.init()) {
            PropertyDao propertyDao = new PropertyDao(connection);
            QueryResult models = propertyDao.select(10, page, "");
            return new PropertyResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new PropertyResult(ex.getMessage());
		}
	}
	
	@Override
	public PlatformResult deletePlatform(int id) {
        try (Connection connection = DB.init()) {
            PlatformDao platformDao = new PlatformDao(connection);
            platformDao.removeRow(id + "");
            return new PlatformResult(null, 0);
        } catch (Exception ex) {
			return new PlatformResult(ex.getMessage());
		}
	}

	@Override
	public PlatformResult loadPlatforms(int page) {
        try (Connection connection = DB.init()) {
            PlatformDao platformDao = new PlatformDao(connection);
            QueryResult models = platformDao.select(10, page, "");
            return new PlatformResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new PlatformResult(ex.getMessage());
		}
	}

	@Override
	public DatabaseResult deleteDatabase(int id) {
        try (Connection connection = DB.init()) {
            DatabaseDao databaseDao = new DatabaseDao(connection);
            databaseDao.removeRow(id + "");
            return new DatabaseResult(null, 0);
        } catch (Exception ex) {
			return new DatabaseResult(ex.getMessage());
		}
	}

	@Override
	public DatabaseResult loadDatabases(int page) {
        try (Connection connection = DB.init()) {
            DatabaseDao databaseDao = new DatabaseDao(connection);
            QueryResult models = databaseDao.select(10, page, "");
            return new DatabaseResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new DatabaseResult(ex.getMessage());
		}
	}

	@Override
	public AppResult deleteApp(int id) {
        try (Connection connection = DB.init()) {
            AppDao appDao = new AppDao(connection);
            appDao.removeRow(id + "");
            return new AppResult(null, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new AppResult(ex.getMessage());
        }
    }

	/**
	 * Lists apps 10 per page and passes "order by id desc", so the highest ids come first. Errors
	 * are printed to the server log as well as returned.
	 */
	@Override
	public AppResult loadApps(int page) {
        try (Connection connection = DB.init()) {
            AppDao appDao = new AppDao(connection);
            QueryResult models = appDao.select(10, page, "order by id desc");
            return new AppResult(models.getList(), models.getCount());
        } catch (Exception ex) {
            ex.printStackTrace();
            return new AppResult(ex.getMessage());
        }
    }

	/**
	 * The save endpoints follow one pattern: saveOrUpdate on the matching DAO, then an empty list
	 * with count 0 on success; the saved object itself is not sent back.
	 */
	@Override
	public TableResult saveTable(Table table) {
        try (Connection connection = DB.init()) {
            TableDao tableDao = new TableDao(connection);
            tableDao.saveOrUpdate(table);
            return new TableResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new TableResult(ex.getMessage());
		}
	}

	/**
	 * Replaces a value list wholesale. The group is saved first; then every stored value of the
	 * group is deleted, and each value in the submitted list is written again under the group's
	 * id, so values left out of the list disappear. The group id is read only after saveOrUpdate
	 * has run.
	 */
	@Override
	public PropertyValueGroupResult savePropertyValueGroup(PropertyValueGroup propertyValueGroup) {
        try (Connection connection = DB.init()) {
            PropertyValueGroupDao propertyValueGroupDao = new PropertyValueGroupDao(connection);
            propertyValueGroupDao.saveOrUpdate(propertyValueGroup);

            PropertyValueDaoExt propertyValueDaoExt = new PropertyValueDaoExt(connection);
            propertyValueDaoExt.removeByPropertyValueGroup(propertyValueGroup.getId() + "");

            for (PropertyValue pv:propertyValueGroup.getPropertyValues()) {
                pv.setPropertyValueGroupId(propertyValueGroup.getId());
                propertyValueDaoExt.saveOrUpdate(pv);
            }
            return new PropertyValueGroupResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new PropertyValueGroupResult(ex.getMessage());
		}
	}

	@Override
	public PropertyValueResult savePropertyValue(PropertyValue propertyValue) {
        try (Connection connection = DB.init()) {
            PropertyValueDao propertyValueDao = new PropertyValueDao(connection);
            propertyValueDao.saveOrUpdate(propertyValue);
            return new PropertyValueResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new PropertyValueResult(ex.getMessage());
		}
	}

	@Override
	public PropertyResult saveProperty(Property property) {
        try (Connection connection = DB.init()) {
            PropertyDao propertyDao = new PropertyDao(connection);
            propertyDao.saveOrUpdate(property);
            return new PropertyResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new PropertyResult(ex.getMessage());
		}
	}

	@Override
	public PlatformResult savePlatform(Platform platform) {
        try (Connection connection = DB.init()) {
            PlatformDao platformDao = new PlatformDao(connection);
            platformDao.saveOrUpdate(platform);
            return new PlatformResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new PlatformResult(ex.getMessage());
		}
	}

	@Override
	public DatabaseResult saveDatabase(Database database) {
        try (Connection connection = DB.init()) {
            DatabaseDao databaseDao = new DatabaseDao(connection);
            databaseDao.saveOrUpdate(database);
            return new DatabaseResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new DatabaseResult(ex.getMessage());
		}
	}

	/**
	 * Runs the whole save as one transaction. Auto-commit is switched off, the DAO receives both
	 * the submitted app and the stored version loaded by the same id, and commit happens only
	 * after saveOrUpdateFully returns. On an exception no commit is issued, and the error message
	 * is returned.
	 */
	@Override
	public AppResult saveApp(App app) {
        try (Connection connection = DB.init()) {
            connection.setAutoCommit(false);
            AppDao appDao = new AppDao(connection);
            appDao.saveOrUpdateFully(app, loadAppFully(app.getId()));
            connection.commit();
            connection.setAutoCommit(true);
            return new AppResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new AppResult(ex.getMessage());
        }
    }

    /**
     * Licence level shared by every request. It starts at the free level, is replaced by MYinit
     * and activate from the licensing server's reply, and is reported by loadVersion.
     */
    public static List<Version> version = Arrays.asList(Version.FREE);
    /**
     * Reports the stored licence text, or "NO-LICENCE" when AppManager.readLicence finds none,
     * with the current version list wrapped in parentheses.
     */
    @Override
    public LicenceResult loadVersion() {
        String licence = AppManager.readLicence();
        if (licence == null)
            licence = "NO-LICENCE";
        return new LicenceResult(licence, "(" + version + ")");
    }

    /**
     * Checks a licence key with the licensing server and keeps it when accepted. The reply is JSON
     * read into TimeVersion, and its version list replaces the static version whenever it is
     * present. Success, and the write of the combined licence text to the LICENCE2 file in the
     * user's home, happen only when that list lacks Version.FREE. An unreachable server, a failed
     * request or a reply without versions each return a result labelled Free Version.
     */
    @Override
	public LicenceResult activate(String uuid) {
		if (AppManager.isServerReachable()) {
			List<String> macAddresses = AppManager.getMacAddresses();
            String oldLicence = AppManager.readLicence();
            if (oldLicence == null)
                oldLicence = "";

			// Keys accumulate in one string, newest first and separated by "---", and a key
			// already contained is not added again. Stored "A" plus key "B" gives "B---A"; with
			// nothing stored the result is "B---", because trim only strips whitespace.
			if (!oldLicence.contains(uuid)) {
                oldLicence = (uuid + "---" + oldLicence).trim();
            }

            try {
				// The key and the toString of AppManager.getMacAddresses are sent as form fields,
				// URL-encoded as UTF-8, together with the application name, through
				// AppManager.postForm.
				String res = AppManager.postForm("https://licensing.example/GeneratorApp/check1.jsp", "app=Generator"
						+ "&uuid=" + URLEncoder.encode(uuid, "UTF-8")
						+ "&mac=" + URLEncoder.encode(macAddresses.toString(), "UTF-8"));

				TimeVersion tv = new Gson().fromJson(res, TimeVersion.class);
				if (tv != null && tv.getVersion() != null) {
					version = tv.getVersion();
					LicenceResult r = new LicenceResult(tv.getMessage(), "(" + tv.getVersion().toString() + ")");
                    if (tv.getVersion() == null || tv.getVersion().contains(Version.FREE)) {
                        r.setSuccess(false);
                    } else {
                        r.setSuccess(true);
                        version = tv.getVersion();

                        // The file is a java.util.Properties file that holds the single key
                        // "licence"; a failure to write it is printed and does not change the
                        // successful result.
                        File f = new File(System.getProperty("user.home"), LICENCE2);
                        Properties properties = new Properties();
                        properties.put("licence", oldLicence.trim());
                        try {
                            properties.store(new FileOutputStream(f), "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    return r;
				}
			} catch (Exception ex) {
				// Some exceptions carry no message, so the class name is reported instead, which
				// keeps the client text non-null.
				String message = ex.getMessage();
				if (message == null)
					message = ex.getClass().getName();
				return new LicenceResult(message, "(" + "Free Version" + ")");
			}
			return new LicenceResult("", "(" + "Free Version" + ")");
		}
		return new LicenceResult("Not connected to Internet", "(" + "Free Version" + ")");
	}

    /**
     * Static start-up check: sets PAGE_SIZE and, if the licensing server is reachable, sends the
     * stored licence text (empty when there is none) with the AppManager.getMacAddresses list.
     * version is set from the reply, or to the free level when the reply has no versions. A failed
     * request is only printed and leaves version as it was, and so does an unreachable server.
     */
    public static void MYinit() {
        PAGE_SIZE = 10;

        String oldLicence = AppManager.readLicence();
        String licence = oldLicence;
        if (licence == null)
            licence = "";

        if (AppManager.isServerReachable()) {

            List<String> macAddresses = AppManager.getMacAddresses();
            try {
                String res = AppManager.postForm("https://licensing.example/GeneratorApp/check1.jsp",
                        "app=GeneratorApp" +
                                "&uuid=" + URLEncoder.encode(licence, "UTF-8") +
								"&mac=" + URLEncoder.encode(macAddresses.toString(), "UTF-8")
								);
                TimeVersion tv = new Gson().fromJson(res, TimeVersion.class);
                if (tv != null && tv.getVersion() != null) {
                    version = tv.getVersion();
                } else {
                    version = Arrays.asList(Version.FREE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

	/**
	 * Loading an app with its databases, tables and references is delegated to AppManager.loadApp;
	 * generate, saveApp, copyApp, exportApp and sync all start from this call.
	 */
	@Override
	public AppResult loadAppFully(int id) {
		return AppManager.loadApp(id);
	}

	@Override
	public PlatformPropertyResult savePlatformProperty(PlatformProperty platformProperty) {
        try (Connection connection = DB.init()) {
            PlatformPropertyDao platformPropertyDao = new PlatformPropertyDao(connection);
            platformPropertyDao.saveOrUpdate(platformProperty);
            return new PlatformPropertyResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
			return new PlatformPropertyResult(ex.getMessage());
		}
	}
	
	@Override
	public PlatformPropertyResult deletePlatformProperty(int id) {
        try (Connection connection = DB.init()) {
            PlatformPropertyDao platformPropertyDao = new PlatformPropertyDao(connection);
            platformPropertyDao.removeRow(id + "");
            return new PlatformPropertyResult(null, 0);
        } catch (Exception ex) {
			return new PlatformPropertyResult(ex.getMessage());
		}
	}

	@Override
	public PlatformPropertyResult loadPlatformProperties(int page) {
        try (Connection connection = DB.init()) {
            PlatformPropertyDao platformPropertyDao = new PlatformPropertyDao(connection);
            QueryResult models = platformPropertyDao.select(10, page, "");
            return new PlatformPropertyResult(models.getList(), models.getCount());
        } catch (Exception ex) {
			return new PlatformPropertyResult(ex.getMessage());
		}
	}

	/**
	 * Only the id of the submitted app is used: the stored app is reloaded and generated. The
	 * reply carries the submitted object with all generator error messages joined by
	 * List.toString, which is "[]" when every platform succeeded. A missing app yields "Fail".
	 */
	@Override
	public AppResult generate(App app) {
		AppResult appResult = loadAppFully(app.getId());
		if (appResult.getRes() != null && appResult.getRes().size() > 0) {
			List<String> messages = doGenerate(appResult, null);
			AppResult result = new AppResult(Arrays.asList(app), 1);
			result.setMessage(messages.toString());
			return result;
		}
		return new AppResult("Fail");
	}

	/**
	 * Generates code for the first app of appResult, database by database and platform by
	 * platform. For each database it calls AppManager.linkTableReferences, removes duplicate
	 * properties and then sets the app on the database. Each platform runs in its own try block,
	 * so a failing generator adds its message to the returned list and the remaining platforms
	 * still run. task is handed to every generator, and generate passes null.
	 */
	public static List<String> doGenerate(AppResult appResult, Task task) {
		List<String> messages = new ArrayList<>();
		for (Database database : appResult.getRes().get(0).getDatabases()) {
			AppManager.linkTableReferences(database);
			fixDuplicateProperties(database);
			database.setApp(appResult.getRes().get(0));
			for (Platform platform : database.getPlatforms()) {
				try {
					String path = platform.getPath();
					PlatformTypeObject platformTypeObject = platform.getPlatformType();
					List<PlatformProperty> platformProperties = platform.getPlatformProperties();

							// The generator class is chosen by the ordinal of the platform type,
							// so these case numbers depend on the declaration order of
							// PlatformTypeObject's constants; reordering the constants would send
							// platforms to other generators. Some generators take the platform
							// properties, others only the database, output directory and task.
							BasicGenerator generator = null;
							File pth = new File(path);
							// The output directory, with any missing parents, is created before
							// the generator is chosen, whatever the platform type.
							pth.mkdirs();

                            // generator chosen by the platform type's ordinal
                            switch (platformTypeObject.ordinal()) {
                                case 0:
                                    generator = new PhpCrudGenerator(database, pth, platformProperties, task);
                                    break;
                                case 1:
                                    generator = new WebContentGenerator(database, pth, platformProperties, task);
                                    break;
                                case 2:
                                    generator = new AndroidAppGenerator(database, pth, platformProperties, task);
                                    break;
                                case 3:
                                    generator = new ClientPackageGenerator(database, pth, platformProperties, task);
                                    break;
                                case 4:
                                    generator = new DaoGenerator(database, pth, platformProperties, task);
                                    break;
                                case 5:
                                    generator = new SqlSchemaGenerator(database, pth, task);
                                    break;
                                case 6:
                                    generator = new GwtModelGenerator(database, pth, platformProperties, task);
                                    break;
                                case 7:
                                    generator = new JavaEntityGenerator2(database, pth, task);
                                    break;
                                case 8:
                                    generator = new PhpGenerator(database, pth, task);
                                    break;
                                case 9:
                                    generator = new PhpDaoGenerator(database, pth, platformProperties, task);
                                    break;
                                case 10:
                                    generator = new SwingViewGenerator(database, pth, platformProperties, task);
                                    break;
                                case 11:
                                    generator = new AngularGenerator(database, pth, platformProperties, task);
                                    break;
                                case 12:
                                    generator = new JspGenerator(database, pth, platformProperties, task);
                                    break;
                                case 13:
                                    generator = new RoomCodeGenerator(database, pth, platformProperties, task);
                                    break;
                                case 14:
                                    generator = new PhpDaoGenerator2(database, pth, platformProperties, task);
                                    break;
                                case 15:
                                    generator = new RoomAppGenerator(database, pth, platformProperties, task);
                                    break;
                                case 16:
                                    generator = new AndroidKotlinGenerator(database, pth, platformProperties, task);
                                    break;
                                case 17:
                                    generator = new AngularComponentGenerator(database, pth, platformProperties, task);
                                    break;
                                case 18:
                                    generator = new EmptyGenerator2(database, pth, task);
                                    break;
                                case 19:
                                    generator = new SwiftModelGenerator(database, pth, platformProperties, task);
                                    break;
                                case 20:
                                    generator = new VaadinGenerator(database, pth, platformProperties, task);
                                    break;
                                case 21:
                                    generator = new JavaModelGenerator(database, pth, platformProperties, task);
                                    break;
                                case 22:
                                    generator = new HibernateDaoGenerator(database, pth, platformProperties, task);
                                    break;
                                case 23:
                                    generator = new HibernateMappingGenerator(database, pth, platformProperties, task);
                                    break;
                                case 26:
                                    generator = new XamarinProjectGenerator(database, pth, task);
                                    break;
                                case 27:
                                    generator = new DatabaseGenerator(database, pth, task);
                                    break;
                                case 29:
                                    generator = new JpaEntityGenerator(database, pth, platformProperties, task);
                                    break;
                                case 30:
                                    generator = new ContentGenerator(database, pth, platformProperties, task);
                                    break;
                                case 31:
                                    generator = new SwiftDaoGenerator(database, pth, platformProperties, task);
                                    break;
                                case 32:
                                    generator = new NativeScriptGenerator(database, pth, platformProperties, task);
                                    break;
                                case 33:
                                    generator = new JavaEntityGenerator(database, pth, platformProperties, task);
                                    break;
                                case 34:
                                    generator = new KotlinEntityGenerator(database, pth, platformProperties, task);
                                    break;
                                case 35:
                                    generator = new FlutterAppGenerator(database, pth, platformProperties, task);
                                    break;
                                case 36:
                                    generator = new AlternateVaadinGenerator(database, pth, platformProperties, task);
                                    break;
                                case 37:
                                    generator = new JHipsterGenerator(database, pth, task);
                                    break;
                                case 38:
                                    generator = new IndexedDbWebGenerator(database, pth, task);
                                    break;
                                case 39:
                                    generator = new EmptyGenerator(database, pth, task);
                                    break;
                                case 40:
                                    generator = new NoOpGenerator(database, pth, task);
                                    break;
                                default:
                                    break;
                            }
                            generator.generate();

                } catch (Exception e) {
					e.printStackTrace();
					// getMessage may return null, and that null entry then shows as "null" in the
					// joined text that generate sends back.
					messages.add(e.getMessage());
				}
			}
		}
		return messages;
	}

	/**
	 * Removes properties that share a name within a table and keeps the copies its references use.
	 * Names are compared pairwise, and each duplicated name collects the ids of its copies. Ids
	 * used as the source or target property of any reference of the table are taken out of that
	 * list; if none was, the first id is taken out instead, so one copy survives. Every property
	 * whose id is still listed is then deleted.
	 */
	private static void fixDuplicateProperties(Database database) {
		for (Table table:database.getTables()) {
			Map<String, List<Integer>> map = new HashMap<>();
			for (int i = 0; i < table.getProperties().size(); i++) {
				for (int j = 0; j < table.getProperties().size(); j++) {
					if (i != j && table.getProperties().get(i).getName().equals(table.getProperties().get(j).getName())) {
						List<Integer> lst = map.get(table.getProperties().get(i).getName());
						if (lst == null) {
							lst = new ArrayList<>();
						}
						if (!lst.contains(table.getProperties().get(i).getId())) {
							lst.add(table.getProperties().get(i).getId());
						}
						if (!lst.contains(table.getProperties().get(j).getId())) {
							lst.add(table.getProperties().get(j).getId());
						}
						map.put(table.getProperties().get(i).getName(), lst);
					}
				}
			}
			List<String> noDups = new ArrayList<>();
			for (Map.Entry<String, List<Integer>> entry:map.entrySet()) {
				List<Integer> ids = entry.getValue();
				int dupCount = ids.size();
				for (Reference ref:table.getReferences()) {
					// The Integer object makes List.remove delete by value; with a plain int it
					// would remove by index.
					ids.remove(new Integer(ref.getSourceProperty()));
					ids.remove(new Integer(ref.getTargetProperty()));
				}
				// When no copy is referenced, index 0 is dropped. Example: two "name" properties
				// with ids 5 and 9 and no reference give [5, 9], then [9], so property 9 is
				// deleted and 5 is kept; if a reference used 9 as its source, the list becomes [5]
				// and 5 is deleted instead.
				if (ids.size() == dupCount) {
					ids.remove(0);
				}
				// Walks the properties backwards, so deleting index j does not shift the ones
				// still to be visited.
				for (int j = table.getProperties().size() - 1; j >= 0; j--) {
					if (ids.contains(new Integer(table.getProperties().get(j).getId()))) {
						ids.remove(new Integer(table.getProperties().get(j).getId()));
						table.getProperties().remove(j);
					}
				}
				if (ids.isEmpty()) {
					noDups.add(entry.getKey());
				}
			}
			for (String key:noDups) {
				map.remove(key);
			}
		}
	}

    @Override
    public ReferenceResult saveReference(Reference reference) {
        try (Connection connection = DB.init()) {
            ReferenceDao referenceDao = new ReferenceDao(connection);
            referenceDao.saveOrUpdate(reference);
            return new ReferenceResult(new ArrayList<>(), 0);
        } catch (Exception ex) {
            return new ReferenceResult(ex.getMessage());
        }
    }

    @Override
    public ReferenceResult deleteReference(int id) {
        try (Connection connection = DB.init()) {
            ReferenceDao referenceDao = new ReferenceDao(connection);
            referenceDao.removeRow(id + "");
            return new ReferenceResult(null, 0);
        } catch (Exception ex) {
            return new ReferenceResult(ex.getMessage());
        }
    }

    @Override
    public ReferenceResult loadReferences(int page) {
        try (Connection connection = DB.init()) {
            ReferenceDao referenceDao = new ReferenceDao(connection);
            QueryResult models = referenceDao.select(10, page, "");
            return new ReferenceResult(models.getList(), models.getCount());
        } catch (Exception ex) {
            return new ReferenceResult(ex.getMessage());
        }
    }

    /**
     * Duplicates a stored app under its name plus " Copy" and saves it as a new app; with the id
     * set to 0, saveApp passes loadAppFully(0) as the stored version. Table and property ids are
     * turned into object links first, while they still match the loaded rows, and only then are
     * AppManager.clearIds and linkReferences applied.
     */
    @Override
	public AppResult copyApp(int id) {
        AppResult appResult = loadAppFully(id);
        App app = appResult.getRes().get(0);
        app.setName(app.getName() + " Copy");
        app.setId(0);

        for (Database database : app.getDatabases()) {
			for (Table table:database.getTables()) {
				// For each reference, the table of the same database whose id equals the stored
				// source or target table id becomes that end's table object, and the property of
				// that table with the matching id becomes its property object.
				for (Reference ref:table.getReferences()) {
					for (Table tbl : database.getTables()) {
						if (ref.getSourceTableId() == tbl.getId()) {
							ref.setSourceTable(tbl);
							for (Property pr:tbl.getProperties()) {
								if (ref.getSourceProperty() == pr.getId()) {
									ref.setSourcePropertyObj(pr);
									break;
								}
							}
						}
						if (ref.getTargetTableId() == tbl.getId()) {
							ref.setTargetTable(tbl);
							for (Property pr:tbl.getProperties()) {
								if (ref.getTargetProperty() == pr.getId()) {
									ref.setTargetPropertyObj(pr);
									break;
								}
							}
						}
					}
				}
			}
		}

		AppManager.clearIds(app);
		AppManager.linkReferences(app);

		return saveApp(app);
	}

    /**
     * Writes the stored app as JSON to "<app name>.jsonschema" in the server process's working
     * directory, after passing every database password through AppManager.encryptPassword and
     * applying AppManager.clearIds. The outcome is reported only through a Swing message dialog;
     * the RPC reply is null on every path.
     */
    @Override
    public AppResult exportApp(int id) {
        AppResult appResult = loadAppFully(id);
        if (appResult != null) {
            if (appResult.getRes() != null && appResult.getRes().size() > 0) {
                App app = appResult.getRes().get(0);
                for (Database db:app.getDatabases()) {
                    db.setPassword(AppManager.encryptPassword(db.getPassword()));
                }
                AppManager.clearIds(app);
                File file = new File(System.getProperty("user.dir"), app.getName() + ".jsonschema");
                String json = new Gson().toJson(appResult.getRes().get(0));

                try {
                    Files.write(Paths.get(file.toURI()), json.getBytes("UTF-8"));
                    // invokeLater shows the dialog on the Swing event thread rather than on the
                    // servlet's request thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(null, "Your App has been exported to '" + file.getName() + "'");
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        }
        return null;
    }

    /**
     * Proposes platform properties for a project directory, dispatching on the platform type's
     * ordinal. Ordinals 1 and 12 use the WebContent layout, the listed mobile ordinals read the
     * manifest package, ordinal 3 derives the package above a client folder, and 10, 20, 30 and 36
     * search for model, dao and similar folders. Any other ordinal gets an empty result.
     */
    @Override
	public PlatformPropertyResult pathChanged(String path, PlatformTypeObject platformTypeObject,
		List<Platform> platforms) {
		
		List<List<String>> packageNames = new ArrayList<>();
		List<String> propertyNames = new ArrayList<>();
		Map<String, String> defaultPropertyValues = new HashMap<>();
		File file = new File(path);

		switch (platformTypeObject.ordinal()) {
			case 1:
			case 12:
				return jspPlatformProperties(path);
			case 2:
			case 13:
			case 15:
			case 16:
			case 33:
			case 34:
				return getAndroidPackage(path);
			case 3:
			{
				List<PlatformProperty> lst = new ArrayList<>();
				String appPackage = "";
				if (file.exists() && file.isDirectory()) {
					File src = new File(file, "src");
					File clientDir = searchDirectoryContaining(src, "client");
					if (clientDir != null && clientDir.getAbsolutePath().contains("src") && clientDir.getAbsolutePath().contains("client")) {
						// The package is the text between the last "src" plus its separator and
						// the trailing separator plus "client", seven characters. Example:
						// ".../src/org/example/app/client" gives "org/example/app", then
						// "org.example.app". With no client folder, the property holds an empty
						// string.
						String absolutePath = clientDir.getAbsolutePath().substring(clientDir.getAbsolutePath().lastIndexOf("src") + 4, clientDir.getAbsolutePath().length() - 7);
						absolutePath = absolutePath.replace(File.separator, ".");
						appPackage = absolutePath;
					}
				}
				lst.add(new PlatformProperty(appPackage));
				return new PlatformPropertyResult(lst, lst.size());
			}
			// packageNames and propertyNames are parallel lists: the i-th property takes the
			// folders found among the i-th list of names, here "dao" or "jdbc" for daoPackage.
			case 10:
			{
				packageNames.add(Arrays.asList("model"));
				packageNames.add(Arrays.asList("dao", "jdbc"));
				packageNames.add(Arrays.asList("ui"));
				packageNames.add(Arrays.asList("i18n"));
				propertyNames.add("modelPackage");
				propertyNames.add("daoPackage");
				propertyNames.add("uiPackage");
				propertyNames.add("i18nPackage");
				return findPackageProperties(path, packageNames, propertyNames, defaultPropertyValues, null);
			}
			case 20:
			case 36:
			{
				packageNames.add(Arrays.asList("model"));
				packageNames.add(Arrays.asList("dao", "jdbc"));
				packageNames.add(Arrays.asList("i18n"));
				packageNames.add(Arrays.asList("ui"));
				propertyNames.add("modelPackage");
				propertyNames.add("daoPackage");
				propertyNames.add("i18nPackage");
				propertyNames.add("uiPackage");
				String appPackage = null;
				String srcMain = "src" + File.separator + "main" + File.separator + "java";
				if (file.exists() && file.isDirectory()) {
					// The deepest folder under src/main/java is taken as the application package,
					// which findPackageProperties uses only when none of the named folders exist.
					// Example: src/main/java/org/example/app with nothing deeper gives
					// "org.example.app"; an empty or missing src/main/java stays at level 0 and
					// leaves the package null.
					Pair<File, Integer> p = search(new File(file, srcMain), 0);
					if (p.getSecond() > 0 && p.getFirst().getAbsolutePath().contains(srcMain)) {
						String absolutePath = p.getFirst().getAbsolutePath().substring(p.getFirst().getAbsolutePath().indexOf(srcMain) + 1 + srcMain.length());
						absolutePath = absolutePath.replace(File.separator, ".");
						appPackage = absolutePath;
					}
				}
				return findPackageProperties(new File(file, srcMain).getAbsolutePath(), packageNames, propertyNames, defaultPropertyValues, appPackage);
			}
			case 30:
			{
				packageNames.add(Arrays.asList("model"));
				packageNames.add(Arrays.asList("dao", "jdbc"));
				packageNames.add(Arrays.asList("i18n"));
				packageNames.add(Arrays.asList("service"));
				packageNames.add(Arrays.asList("web"));
				packageNames.add(Arrays.asList("src" + File.separator + "main" + File.separator + "webapp"));
				packageNames.add(Arrays.asList("SimpleJDBC"));
				packageNames.add(Arrays.asList("src" + File.separator + "test" + File.separator + "java"));

				// i18nDirectory & webPagesDirectory relative to project located under src.main
				propertyNames.add("modelPackage");
				propertyNames.add("daoPackage");
				propertyNames.add("i18nDirectory");
				propertyNames.add("serviceRepositoryPackage");
				propertyNames.add("webJavaPackage");
				propertyNames.add("webPagesSubdirectory");
				propertyNames.add("switchDataAccess");
				propertyNames.add("testsSubdirectory");

				// Where no matching folder is found, these values are used as given instead of a
				// package derived from the application package.
				defaultPropertyValues.put("i18nDirectory", "src" + File.separator + "main" + File.separator + "resources");
				defaultPropertyValues.put("webPagesSubdirectory", "src" + File.separator + "main" + File.separator + "webapp");
				defaultPropertyValues.put("testsSubdirectory", "src" + File.separator + "test" + File.separator + "java");

				String packageName = null;
				String srcMain = "src" + File.separator + "main" + File.separator + "java";
				if (file.exists() && file.isDirectory()) {
					Pair<File, Integer> p = search(new File(file, srcMain), 0);
					if (p.getSecond() > 0 && p.getFirst().getAbsolutePath().contains(srcMain)) {
						String absolutePath = p.getFirst().getAbsolutePath().substring(p.getFirst().getAbsolutePath().indexOf(srcMain) + 1 + srcMain.length());
						packageName = absolutePath.replace(File.separator, ".");
					}
				}

                PlatformPropertyResult properties = findPackageProperties(new File(file, srcMain).getAbsolutePath(), packageNames, propertyNames, defaultPropertyValues, packageName);
                // findPackageProperties returns entries in the order they were found or derived,
                // so they are sorted into the order of propertyNames; the sort is stable, so
                // repeated names keep their relative order.
                Collections.sort(properties.getRes(), new Comparator<PlatformProperty>() {
                    @Override
                    public int compare(PlatformProperty o1, PlatformProperty o2) {
                        int ct1 = propertyNames.indexOf(o1.getName());
                        int ct2 = propertyNames.indexOf(o2.getName());
                        return ct1 - ct2;
                    }
                });
                return properties;
			}
			default:
				break;
		}
		return new PlatformPropertyResult();
	}

	/**
	 * Depth-first search that returns the first folder, the start included, named exactly search.
	 * The visiting order is whatever listFiles gives, so with several matches the one returned
	 * depends on that order.
	 */
	private static File searchDirectoryContaining(File dir, String search) {
		if (dir == null || !dir.exists())
			return null;

		if (dir.getName().equals(search)) {
			return dir;
		}

		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					File f = searchDirectoryContaining(file, search);
					if (f != null)
						return f;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the deepest folder below directory, with its depth relative to it. Candidates are
	 * compared with a strict <, so at equal depth the first one listed wins; a file or a missing
	 * folder comes back as itself with the level unchanged.
	 */
	private static Pair<File, Integer> search(File directory, int level) {
		Pair<File, Integer> winner = new Pair<>();
		winner.setFirst(directory);
		winner.setSecond(level);
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					Pair<File, Integer> p = search(file, level + 1);
					if (winner.getSecond() < p.getSecond()) {
						winner = p;
					}
				}
			}
		}
		return winner;
	}

	/**
	 * Only paths containing "WebContent" are handled. The project folder is the part before the
	 * last "WebContent", and it must hold a "src" folder, otherwise the result is empty. A
	 * "resources" entry there becomes the default i18nDirectory, while the model and dao folders
	 * are searched below path itself.
	 */
	private PlatformPropertyResult jspPlatformProperties(String path) {
		List<PlatformProperty> lst = new ArrayList<>();
		if (path.contains("WebContent")) {
			File f = new File(path.substring(0, path.lastIndexOf("WebContent")));
			if (f.exists()) {
				File[] files = f.listFiles();
				if (files != null) {
					File src = null;
					File resources = null;
					for (File file : files) {
						if (file.getName().equals("resources")) {
							resources = file;
						}
						if (file.getName().equals("src") && file.isDirectory()) {
							src = file;
						}
					}
					if (src != null) {
						Map<String, String> defaultPropertyValues = new HashMap<>();

						List<List<String>> packageNames = new ArrayList<>();
						List<String> propertyNames = new ArrayList<>();
						packageNames.add(Arrays.asList("model"));
						packageNames.add(Arrays.asList("dao", "jdbc"));
						propertyNames.add("modelPackage");
						propertyNames.add("daoPackage");
						if (resources != null) {
							defaultPropertyValues.put("i18nDirectory", resources.getAbsolutePath());
						}
						PlatformPropertyResult found = findPackageProperties(path, packageNames, propertyNames, defaultPropertyValues, null);
						boolean modelPackage = false;
						boolean daoPackage = false;
						for (PlatformProperty prop:found.getRes()) {
							if (prop.getName().equals("modelPackage")) {
								modelPackage = true;
							}
							if (prop.getName().equals("daoPackage")) {
								daoPackage = true;
							}
						}

						// When neither package was found, the user is asked for the application
						// package, and ".model" and ".dao" are appended to it; these answers come
						// before whatever findPackageProperties returned. Cancelling the dialog
						// returns null and adds nothing.
						if (!modelPackage && !daoPackage) {
							String appPackage = JOptionPane.showInputDialog(APPLICATION_PACKAGE);
							if (appPackage != null) {
								lst.add(new PlatformProperty("modelPackage", appPackage + ".model"));
								lst.add(new PlatformProperty("daoPackage", appPackage + ".dao"));
							}
						}

						lst.addAll(found.getRes());
						return new PlatformPropertyResult(lst, lst.size());
					}
				}
			}
		}
		return new PlatformPropertyResult(lst, lst.size());
	}

	/**
	 * Maps each property name to a package found below path. For each index i, every folder name
	 * in packageNames.get(i) is searched with find, and each hit adds a property, so with both
	 * "dao" and "jdbc" present there are two daoPackage entries. A name with no hit takes its
	 * default at most once, since a used default is removed from the map. If no folder was found
	 * at all, or path does not exist, properties are derived from the application package.
	 */
	private PlatformPropertyResult findPackageProperties(String path, List<List<String>> packageNames,
		List<String> propertyNames, Map<String, String> defaultPropertyValues, String packageName) {
		
		List<PlatformProperty> lst = new ArrayList<>();
		File file = new File(path);
		if (file.exists()) {
			boolean found= false;
			for (int i = 0; i < packageNames.size(); i++) {
				boolean foundValue = false;
				for (String pn : packageNames.get(i)) {
					String foundPackage = find(pn, file, file);
					if (foundPackage != null) {
						found = true;
						lst.add(new PlatformProperty(propertyNames.get(i), foundPackage));
						foundValue = true;
					} else {
						if (!foundValue) {
							String defaultVal = defaultPropertyValues.get(propertyNames.get(i));
							if (defaultVal != null) {
								foundValue = true;
								lst.add(new PlatformProperty(propertyNames.get(i), defaultVal));
								defaultPropertyValues.remove(propertyNames.get(i));
							}
						}
					}
				}
				if (!foundValue) {
					String defaultVal = defaultPropertyValues.get(propertyNames.get(i));
					if (defaultVal != null) {
						lst.add(new PlatformProperty(propertyNames.get(i), defaultVal));
					}
				}
			}

			// old Project ->
			// search : com.company.age.app or something else or nothing

			if (!found && path.length() > 0) {
				// With no folder found, the package comes from packageName or, when that is null,
				// from an input dialog. Example: "org.example.app" with candidates ["dao", "jdbc"]
				// gives daoPackage "org.example.app.dao", always built from the first candidate.
				String appPackage = packageName;
				if (packageName == null) {
					appPackage = JOptionPane.showInputDialog(APPLICATION_PACKAGE);
				}
				if (appPackage != null) {
					for (int i = 0; i < propertyNames.size(); i++) {
						String defaultVal = defaultPropertyValues.get(propertyNames.get(i));
						if (defaultVal == null) {
							lst.add(new PlatformProperty(propertyNames.get(i), appPackage + "." + packageNames.get(i).get(0)));
						} else {
							lst.add(new PlatformProperty(propertyNames.get(i), defaultVal));
							defaultPropertyValues.remove(propertyNames.get(i));
						}
					}
				}

				// Defaults whose key is not in propertyNames, such as the i18nDirectory from
				// jspPlatformProperties, are added only here, after the derived properties.
				for (Map.Entry<String, String> entry:defaultPropertyValues.entrySet()) {
					lst.add(new PlatformProperty(entry.getKey(), entry.getValue()));
				}
			}
		} else {
			// new Project -> App package
			if (path.length() > 0) {
				// A path that does not exist is treated as a new project: nothing is searched, and
				// every property is derived from the application package, or none is added if the
				// user cancels the dialog.
				String appPackage = packageName;
				if (packageName == null)
					appPackage = JOptionPane.showInputDialog(APPLICATION_PACKAGE);

				if (appPackage != null) {
					for (int i = 0; i < propertyNames.size(); i++) {
						String defaultVal = defaultPropertyValues.get(propertyNames.get(i));
						if (defaultVal == null) {
							lst.add(new PlatformProperty(propertyNames.get(i), appPackage + "." + packageNames.get(i).get(0)));
						} else {
							lst.add(new PlatformProperty(propertyNames.get(i), defaultVal));
							defaultPropertyValues.remove(propertyNames.get(i));
						}
					}

					for (Map.Entry<String, String> entry:defaultPropertyValues.entrySet()) {
						lst.add(new PlatformProperty(entry.getKey(), entry.getValue()));
					}
				}
			}
		}
		return new PlatformPropertyResult(lst, lst.size());
	}

	/**
	 * Depth-first search for an entry named dirName that returns its location below initial as a
	 * dotted package. Example: initial "/p" and a hit at "/p/src/main/java/org/example/model" give
	 * ".src.main.java.org.example.model", then ".org.example.model", then "org.example.model".
	 * Only names are compared, so the entry may be a file; listFiles returns null for a file,
	 * which ends that branch.
	 */
	private String find(String dirName, File initial, File directory) {
		if (directory.getName().equals(dirName)) {
			String absolutePath = directory.getAbsolutePath().replace(initial.getAbsolutePath(), "").replace(File.separator, ".").replace(".src.main.java", "");
			if (absolutePath.startsWith(".")) {
					absolutePath = absolutePath.substring(1);
			}
			return absolutePath;
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				String found = find(dirName, initial, file);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private PlatformPropertyResult getAndroidPackage(String path) {
		List<PlatformProperty> lst = new ArrayList<>();
		String appPackage = "";
		File file = new File(path);
		if (file.exists()) {

			// When path is not itself the module folder, the first child named "app" or "mobile"
			// in listing order is used. If neither exists, file keeps its own name, and no
			// manifest is read unless that name is one of the two.
			if (!file.getName().equals("app")) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.getName().equals("app")) {
							file = new File(file, "app");
							break;
						}
						if (f.getName().equals("mobile")) {
							file = new File(file, "mobile");
							break;
						}
					}
				}
			}

			if (file.getName().equals("app") || file.getName().equals("mobile")) {
				file = new File(file, "src");
				if (file.exists()) {
					file = new File(file, "main");
					if (file.exists()) {
						file = new File(file, "AndroidManifest.xml");
						if (file.exists()) {
							try {
								String manifest = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));

								String packageAttribute = "package=\"";
								String packageName = "";
								// The package is the text after the first package=" up to the next
								// quote followed by >. For a manifest tag ending
								// package="org.example.app"> that is org.example.app; with no
								// package attribute the value stays empty.
								int start = manifest.indexOf(packageAttribute);
								if (start >= 0) {
									start += packageAttribute.length();
									int end = manifest.indexOf("\">", start);
									if (end != -1) {
										packageName = manifest.substring(start, end);
									}
								}
								if (packageName != null) {
									appPackage = packageName;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// The single property is built with the one-argument constructor, as for ordinal 3 in
		// pathChanged; an empty string means no package was found.
		lst.add(new PlatformProperty(appPackage));
		return new PlatformPropertyResult(lst, lst.size());
	}

	/**
	 * Selects every value whose property_value_group_id column equals id, starting at page 0 with
	 * no size limit.
	 */
	@Override
	public PropertyValueResult loadPropertyValuesByPropertyValueGroupId(int id) {
        try (Connection connection = DB.init()) {
            PropertyValueDao propertyValueDao = new PropertyValueDao(connection);
            QueryResult models = propertyValueDao.filter("property_value_group_id", "" + id,
                    Integer.MAX_VALUE, 0, "");
            return new PropertyValueResult(models.getList(), models.getCount());
        } catch (Exception ex) {
            return new PropertyValueResult(ex.getMessage());
        }
    }

    /**
     * Fetches url and returns the body as text: lines are rejoined with the platform line
     * separator and the whole is trimmed, so trailing line breaks are lost. Any failure, including
     * a malformed url, is rethrown wrapped in a RuntimeException.
     */
    public static String getUrlAsString(String url) {
        try {
            URL website = new URL(url);

            URLConnection urlConnection = website.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {

                StringBuilder builder = new StringBuilder();

                String line = "";
                String newLine = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    builder.append(line + newLine);
                }

                return builder.toString().trim();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the raw document text in the message field without parsing it. URLs that are not
     * http or https are refused before any connection is made; fetch failures reach the client as
     * the RuntimeException from getUrlAsString.
     */
    @Override
    public SwaggerObjectResult parseSwaggerURL(String url) {
        if (!isHttpUrl(url)) {
            throw new IllegalArgumentException("Only http and https URLs are supported");
        }
        SwaggerObjectResult sr = new SwaggerObjectResult();
        sr.setMessage(getUrlAsString(url));
        return sr;
    }

    private static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            String protocol = new URL(url).getProtocol();
            return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
        } catch (IOException e) {
            // java.net.MalformedURLException extends IOException, so an unparsable url or an
            // unknown protocol lands here and counts as not http.
            return false;
        }
    }

    /**
     * Sends the stored app to a remote backend as a task and returns the backend's reply as the
     * message. The first database becomes the app's single database for validation and
     * serialization. The task carries a creator id derived from the machine's address list, a
     * version in seconds from version(), and the app id as guid. A validation failure returns its
     * message, and nothing is sent.
     */
    @Override
	public AppResult sync(int id) {
		AppResult appResult = loadAppFully(id);
		if (appResult.getRes() != null && appResult.getRes().size() > 0) {
			App app = appResult.getRes().get(0);
			if (app.getDatabases() != null && app.getDatabases().size() > 0) {
				app.setDatabase(app.getDatabases().get(0));
			}

			try {
				List<String> macAddresses = AppManager.getMacAddresses();
				if (macAddresses.size() == 0) {
					// With no addresses found, a random UUID is added, so the creator id then
					// differs on every call.
					macAddresses.add(UUID.randomUUID().toString());
				}

				// The list's toString, encrypted by AppManager.encryptPassword, is URL-encoded as
				// UTF-8 before use as the creator id.
				String creator = URLEncoder.encode(AppManager.encryptPassword(macAddresses.toString()), "UTF-8");

				Task task = new Task();
				task.setCreatorGuid(creator);
				task.setVersion(version());
				task.setGuid(String.valueOf(app.getId()));

				if (validateApp(app, appResult)) {
					// The app is serialized with Gson and posted, wrapped in a one-element task
					// list, to the address in the generatorapp.backend system property or, when
					// that is unset, to the built-in default.
					task.setJson(new Gson().toJson(app));

					// send data to Backend
					String res = AppManager.postForm(System.getProperty("generatorapp.backend", "https://licensing.example/appbuilderbackend/execute"), new Gson().toJson(Arrays.asList(task)));

					appResult.setMessage(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
				appResult.setMessage(e.getMessage());
			}
		}
		return appResult;
	}

    /**
     * Checks in order and stops at the first failure, whose text is put on appResult: a database
     * is set, its table list exists and is not empty, each table has a property list with at least
     * one display field, and each ENUM property's value group holds at least one value.
     */
    private boolean validateApp(App app, AppResult appResult) {
        if (app.getDatabase() == null) {
            appResult.setMessage("App is misconfigured");
            return false;
        } else {
            if (app.getDatabase().getTables() != null) {
                if (app.getDatabase().getTables().isEmpty()) {
                    appResult.setMessage("Please Create At Least One Data Model");
                    return false;
                } else {
                    for (Table table:app.getDatabase().getTables()) {
                        if (table.getProperties() == null) {
                            appResult.setMessage("Model " + table.getName() + " is misconfigured");
                            return false;
                        } else {
                            if (!containsDisplay(table.getProperties())) {
                                appResult.setMessage(("Please Create At Least one data model field " + table.getName()));
                                return false;
                            }
                            for (Property property:table.getProperties()) {
                                if (property.getType().ordinal() == PropertyTypeObject.ENUM.ordinal()) {
                                    if (property.getPropertyValueGroup().getPropertyValues().size() == 0) {
                                        appResult.setMessage(("list_of_values_must_have_at_least_one" + property.getPropertyValueGroup().getName()));
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                appResult.setMessage("App is misconfigured");
                return false;
            }
            return true;
        }
    }

    private Boolean containsDisplay(List<Property> properties) {
        for (Property property:properties) {
            if (property.isDisplayField()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole seconds elapsed since a fixed calendar day, used as the task version.
     * Calendar.getInstance starts from the current time and only year, month and day are replaced,
     * so the fixed point shares the call's time of day. The difference is therefore a whole number
     * of days, apart from daylight-saving shifts, and the value changes once per day.
     */
    private int version() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2019);
        cal.set(Calendar.MONTH, 7);
        cal.set(Calendar.DAY_OF_MONTH, 23);
        long launchUnixTime = cal.getTimeInMillis();
        long currentUnixTime = System.currentTimeMillis();

        double diff = currentUnixTime - launchUnixTime;
        return (int) (diff/1000);
    }

    /**
     * Rebuilds, from stored References, the table links that the generators read. Each reference
     * whose target table id matches a table gets both table objects, and its columns are entered
     * on the one-to-many side: the source table for type 1, the target table for type 2. Either
     * way the local list holds the one side's column and the remote list the many side's column,
     * the same layout extractSchema produces. Other types get only the table objects.
     */
    public static void fixReferences(Database db) {
        for (Table sourceTable : db.getTables()) {
            for (Reference ref : sourceTable.getReferences()) {
                for (Table targetTable : db.getTables()) {
                    if (ref.getTargetTableId() == targetTable.getId()) {
                        ref.setTargetTable(targetTable);
                        ref.setSourceTable(sourceTable);

                        switch (ref.getReferenceType()) {
                            case 1:
                                // One to Many
                                if (!sourceTable.getOneToManyReferences().contains(targetTable)) {
                                    sourceTable.getOneToManyReferences().add(targetTable);
                                }
                                if (!targetTable.getManyToOneReferences().contains(sourceTable)) {
                                    targetTable.getManyToOneReferences().add(sourceTable);
                                }
                                // The column lists are created even when no property id matches
                                // below, so each linked pair has both lists, possibly empty.
                                if (sourceTable.getOneToManyReferencesLocalColumns().get(targetTable) == null) {
                                    sourceTable.getOneToManyReferencesLocalColumns().put(targetTable, new ArrayList<>());
                                }
                                if (sourceTable.getOneToManyReferencesRemoteColumns().get(targetTable) == null) {
                                    sourceTable.getOneToManyReferencesRemoteColumns().put(targetTable, new ArrayList<>());
                                }
                                // local column name ----------------------------------
                                String localColumn = null;
                                for (Property property : sourceTable.getProperties()) {
                                    if (property.getId() == ref.getSourceProperty()) {
                                        localColumn = property.getName();
                                        break;
                                    }
                                }
                                if (localColumn != null) {
                                    if (!sourceTable.getOneToManyReferencesLocalColumns().get(targetTable).contains(localColumn)) {
                                        sourceTable.getOneToManyReferencesLocalColumns().get(targetTable).add(localColumn);
                                    }
                                }
                                //------------------------------------------------------

                                // remote column name -----------------------------------
                                String remoteColumn = null;
                                for (Property property : targetTable.getProperties()) {
                                    if (property.getId() == ref.getTargetProperty()) {
                                        remoteColumn = property.getName();
                                        break;
                                    }
                                }
                                if (remoteColumn != null) {
                                    if (!sourceTable.getOneToManyReferencesRemoteColumns().get(targetTable).contains(remoteColumn)) {
                                        sourceTable.getOneToManyReferencesRemoteColumns().get(targetTable).add(remoteColumn);
                                    }
                                }
                                //------------------------------------------------------
                                break;
                            case 2:
                                // Many to One
                                if (!sourceTable.getManyToOneReferences().contains(targetTable)) {
                                    sourceTable.getManyToOneReferences().add(targetTable);
                                }
                                if (!targetTable.getOneToManyReferences().contains(sourceTable)) {
                                    targetTable.getOneToManyReferences().add(sourceTable);
                                }

                                if (targetTable.getOneToManyReferencesLocalColumns().get(sourceTable) == null) {
                                    targetTable.getOneToManyReferencesLocalColumns().put(sourceTable, new ArrayList<>());
                                }
                                if (targetTable.getOneToManyReferencesRemoteColumns().get(sourceTable) == null) {
                                    targetTable.getOneToManyReferencesRemoteColumns().put(sourceTable, new ArrayList<>());
                                }
                                // local column name ----------------------------------
                                String sourceColumn = null;
                                for (Property property : sourceTable.getProperties()) {
                                    if (property.getId() == ref.getSourceProperty()) {
                                        sourceColumn = property.getName();
                                        break;
                                    }
                                }
                                if (sourceColumn != null) {
                                    // Mirrors type 1: the source property, the column on the many
                                    // side, goes to the target table's remote list, and the target
                                    // property goes to its local list.
                                    List<String> lst = targetTable.getOneToManyReferencesRemoteColumns().get(sourceTable);
                                    if (!lst.contains(sourceColumn)) {
                                        lst.add(sourceColumn);
                                    }
                                }
                                //------------------------------------------------------
                                // remote column name -----------------------------------
                                String targetColumn = null;
                                for (Property property : targetTable.getProperties()) {
                                    if (property.getId() == ref.getTargetProperty()) {
                                        targetColumn = property.getName();
                                        break;
                                    }
                                }
                                if (targetColumn != null) {
                                    List<String> lst = targetTable.getOneToManyReferencesLocalColumns().get(sourceTable);
                                    if (!lst.contains(targetColumn)) {
                                        lst.add(targetColumn);
                                    }
                                }
                                //------------------------------------------------------
                                break;
                        }
                    }
                }
            }
        }
    }
}
