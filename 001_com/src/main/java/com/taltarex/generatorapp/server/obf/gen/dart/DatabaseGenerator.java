/*
 * Renders the Dart source of one sqflite database class for a generated Flutter app. The output
 * starts with imports, including one model import per table, then writes a singleton class named
 * after the database. Its _init opens a version 1 file in the app documents directory and, when
 * that file is first created, runs one CREATE TABLE per table. appName and packageName are set
 * through the chained setters and are read only when render runs, so they must be set before it;
 * the Database passed to the constructor supplies the tables and the class name.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * The File goes to the FileTemplate superclass; render only builds and returns the text.
 */
public final class DatabaseGenerator extends FileTemplate {

    private Database database;
    private String appName, packageName;

    /**
     * Both setters return this so they can be chained after the constructor; neither checks for
     * null.
     */
    public DatabaseGenerator setAppName(String appName) {
        this.appName = appName;
        return this;
    }
    public DatabaseGenerator setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
    /**
     * Lowercases the app name and turns each single space into an underscore, so "My App" gives
     * "my_app"; a null name gives an empty string. The result is the package prefix in imports and
     * also the database file name.
     */
    private String snakeAppName() {
        return appName == null ? "" : appName.toLowerCase().replaceAll(" ", "_");
    }

    public DatabaseGenerator(File file, Database database) {
        super(file);

        this.database = database;
    }

    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();

        builder.append("import 'dart:async';\n");
        builder.append("import 'dart:io';\n");
        builder.append("import 'package:path/path.dart';\n");
        builder.append("import 'package:sqflite/sqflite.dart';\n");
        builder.append("import 'package:path_provider/path_provider.dart';\n");

        // One import per table, of the form package:<snake app name>/<package name with dots as
        // slashes>/<ClassName>.dart; packageName.replace runs for each table, so a null package
        // name throws as soon as there is at least one table.
        for(Table t: database.getTables()) {
            builder.append("import 'package:").append(snakeAppName()).append("/").append(packageName.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(t.getName())).append(".dart';\n");
        }

        builder.append("\n");

        builder.append("\n");
        // The class name, the static field, get() and the private _internal constructor form a
        // singleton: get() returns the one instance held in the static final field.
        builder.append("class ").append(JavaEntityGenerator2.toClassName(database.getName())).append("Database {\n");
        builder.append("  static final ").append(JavaEntityGenerator2.toClassName(database.getName())).append("Database _").append(JavaEntityGenerator2.toCamelCase(database.getName())).append("Database = new ").append(JavaEntityGenerator2.toClassName(database.getName())).append("Database._internal();\n");

        builder.append("\n");
        builder.append("\n");
        builder.append("  Database db;\n");
        builder.append("\n");
        builder.append("  bool didInit = false;\n");
        builder.append("\n");
        builder.append("  static ").append(JavaEntityGenerator2.toClassName(database.getName())).append("Database get() {\n");
        builder.append("    return _").append(JavaEntityGenerator2.toCamelCase(database.getName())).append("Database;\n");
        builder.append("  }\n");
        builder.append("\n");
        builder.append("  ").append(JavaEntityGenerator2.toClassName(database.getName())).append("Database._internal();\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("  /// Use this method to access the database, because initialization of the database (it has to go through the method channel)\n");
        builder.append("  Future<Database> _getDb() async{\n");
        // The database opens lazily on the first _getDb call, and didInit only turns true at the
        // end of _init.
        builder.append("    if(!didInit) await _init();\n");
        builder.append("    return db;\n");
        builder.append("  }\n");
        builder.append("\n");

        builder.append("  Future init() async {\n");
        builder.append("    return await _init();\n");
        builder.append("  }\n");
        builder.append("\n");
        builder.append("  Future _init() async {\n");
        builder.append("    // Get a location using path_provider\n");
        builder.append("    Directory documentsDirectory = await getApplicationDocumentsDirectory();\n");
        // The file name comes from the snake-cased app name, so "My App" gives my_app.db; an unset
        // app name gives ".db".
        builder.append("    String path = join(documentsDirectory.path, \"").append(snakeAppName()).append(".db\");\n");
        // The version is fixed at 1, so sqflite calls onCreate only when the file does not exist
        // yet.
        builder.append("    db = await openDatabase(path, version: 1,\n");
        builder.append("        onCreate: (Database db, int version) async {\n");
        builder.append("          // When creating the db, create the table\n");
        // Records whether the current table wrote any column line; it is reset for each table so
        // the comma removal applies to each statement separately.
        boolean hasColumn = false;
        for(Table t: database.getTables()) {
            hasColumn = false;
            builder.append("          await db.execute(\n");
            // The table name is the camel-cased table name, but each column name is interpolated
            // at Dart run time from a db<PropertyClassName> static on the table's model class, so
            // the generated Dart needs those statics to exist.
            builder.append("              \"CREATE TABLE ").append(JavaEntityGenerator2.toCamelCase(t.getName())).append(" (\"\n");
            for (Property p : t.getProperties()) {
                hasColumn = true;
                // Each column line is its own Dart string literal ending in a comma and a quote;
                // Dart joins adjacent literals into one statement. A key column gets " PRIMARY KEY
                // " and an autoincrement column gets " autoincrement " after its SQL type.
                builder.append("                  \"${").append(JavaEntityGenerator2.toClassName(t.getName())).append(".db").append(JavaEntityGenerator2.toClassName(p.getName())).append("} ")
                        .append(FlutterAppGenerator.sqlTypeOf(p))
                        .append(" ").append(p.isPrimaryKey()?" PRIMARY KEY ": "")
                        .append(p.isAutoincrement()?" autoincrement ": "")
                        .append(",\"\n")
                ;
            }
            // removes the comma after the last column
            if(hasColumn)builder.deleteCharAt(builder.length()-3);
            // Closes the column list; a table without properties gives an empty column list,
            // because there was no comma to remove.
            builder.append("                  \")\");\n");
        }
        builder.append("        });\n");
        // Written after the awaited openDatabase, so the flag turns true only once the database is
        // open.
        builder.append("    didInit = true;\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("  }\n");
        builder.append("\n");
        builder.append("  Future close() async {\n");
        // close goes through _getDb, so closing an instance that was never initialised opens the
        // database first.
        builder.append("    var db = await _getDb();\n");
        builder.append("    return db.close();\n");
        builder.append("  }\n");
        builder.append("\n");


        builder.append("}\n");


        return builder.toString();
    }

}
