/*
 * Generates the Dart model class for one table: static key-name constants, fields, a
 * named-parameter constructor, a fromJson constructor and a toJson method. render walks
 * table.getProperties() and table.getOneToManyReferences() once per section, so each property and
 * relation appears in the same order in constants, fields, constructor, fromJson and toJson. The
 * property type's ordinal selects how each value is declared, read and written, partly through
 * boolPrefix, boolSuffix and castSuffix. The class also stores the paths, project name and flags
 * that DartDaoGenerator2 reads when it renders its own file.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.TableTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.util.Set;

/**
 * Renders the model file from fields set through the chained setters below; DartDaoGenerator2
 * overrides render and reuses snakeProjectName, dartClassName and the path fields.
 */
public class DartModelGenerator extends TableTemplate {
  protected Set<String> messageKeys;
  protected String library;
  protected String projectName;

  /**
   * These three paths are inserted after the package name in generated import URIs.
   */
  protected String modelPath;
  protected String daoPath;
  protected String networkPath;
  protected boolean daoEnabled;
  protected boolean firebase;
  protected boolean networkEnabled;
  protected boolean networkAndDb;
  protected boolean indexedDb;
  protected Task task;

  public DartModelGenerator(File outDir, Table table, Set<String> messageKeys) {
    super(outDir, table);
    this.messageKeys = messageKeys;
  }
/**
 * Lowercases the name and turns each space into an underscore, so "My App" becomes "my_app"; other
 * whitespace such as tabs is kept, and a null name yields an empty segment.
 */
protected final String snakeProjectName(){
    if (projectName==null)return "";
    return projectName.toLowerCase().replaceAll(" ","_");
}
  @Override
  protected String render() {
    StringBuilder builder = new StringBuilder();
    // dart:convert is needed for the jsonEncode call emitted in toJson.
    builder.append("import 'dart:convert';\n");
    builder.append("\n");
    builder.append("import 'package:meta/meta.dart';\n");
// Add any necessary imports for one-to-many references
for (Table oneToManyReference : table.getOneToManyReferences()) {
        // A relation whose id equals this table's id gets no import, because the referenced class
        // is the one being written in this file.
        if (table.getId() != oneToManyReference.getId()) {
        final String refTableName = oneToManyReference.getName();
            // Dots in modelPath are turned into slashes here, so "a.b" becomes "a/b" in the URI.
            builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(refTableName)).append(".dart';\n");
        }
    }

// Add the utils import
    builder.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");

// Add the Result import
    builder.append("\nimport 'Result.dart';\n");

    
builder.append("\n");
// Class declaration
    builder.append("class ").append(dartClassName(table.getName())).append(" extends JsonModel {\n");

// Define database field constants
for (Property property : table.getProperties()) {
        // location properties expand into longitude, altitude and latitude
        if (property.getType().ordinal() == 13) {
        builder.append("  static final db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Longitude = \"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude\";\n");
        builder.append("  static final db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Altitude = \"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude\";\n");
        builder.append("  static final db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Latitude = \"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude\";\n");
        } else {
        // Each property gets a constant named db plus its class-style name, whose value is the
        // camel-case JSON key; fromJson and toJson both index the map through these constants, so
        // each key is defined once.
        builder.append("  static final db").append(JavaEntityGenerator2.toClassName(property.getName())).append(" = \"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\";\n");
        }
    }
    for (Table oneToManyReference : table.getOneToManyReferences()) {
        // Relation keys use the capitalised plural for the constant name and the lower-case-first
        // plural as the key value, the same text used as the field name below.
        builder.append("  static final db").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(" = \"").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append("\";\n");
    }
    

builder.append("\n");
// Declare member fields
for (Property property : table.getProperties()) {
        if (property.getType().ordinal() == 13) {
        // The three split fields share the Dart type that FlutterAppGenerator.dartTypeOf returns
        // for the property.
        builder.append("  ").append(FlutterAppGenerator.dartTypeOf(property)).append("  ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude;\n");
        builder.append("  ").append(FlutterAppGenerator.dartTypeOf(property)).append("  ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude;\n");
        builder.append("  ").append(FlutterAppGenerator.dartTypeOf(property)).append("  ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude;\n");
        } else {
        builder.append("  ").append(FlutterAppGenerator.dartTypeOf(property)).append("  ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(";\n");
        }
    }
    
for (Table oneToManyReference : table.getOneToManyReferences()) {
        // Relation lists are nullable but start as an empty list, and the matching count field
        // starts at zero.
        builder.append("  List<").append(dartClassName(oneToManyReference.getName())).append(">? ").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append(" = <").append(dartClassName(oneToManyReference.getName())).append(">[];\n");
    }

for (Table oneToManyReference : table.getOneToManyReferences()) {
        builder.append("  int? count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(" = 0;\n");
    }

// Define the class constructor
    builder.append("\n");
    // Every property parameter is required, while relation counts and lists are optional named
    // parameters.
    builder.append("  ").append(dartClassName(table.getName())).append("({\n");

for (Property property : table.getProperties()) {
        if (property.getType().ordinal() == 13) {
        builder.append("    required this.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude,\n");
        builder.append("    required this.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude,\n");
        builder.append("    required this.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude,\n");
        } else {
        builder.append("    required this.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(",\n");
        }
    }
    
for (Table oneToManyReference : table.getOneToManyReferences()) {
        builder.append("    this.count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(",\n");
    }

for (Table oneToManyReference : table.getOneToManyReferences()) {
        builder.append("    this.").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append(",\n");
    }

    builder.append("  });\n");

// Define the fromJson constructor
    builder.append("\n");
    // fromJson forwards to the main constructor through this(...), so every required parameter
    // written there must also be written here, or the generated Dart will not compile.
    builder.append("  ").append(dartClassName(table.getName())).append(".fromJson(Map<String, dynamic> map): this(\n");

for (Property property : table.getProperties()) {
        // these types are read from epoch milliseconds
        if (property.getType().ordinal() == 7 || property.getType().ordinal() == 12) {
        // Dates are read as DateTime.fromMillisecondsSinceEpoch(map[dbX] as int), since castSuffix
        // returns " as int" for ordinals 7 and 12.
        builder.append("    ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(" : DateTime.fromMillisecondsSinceEpoch(map[db").append(JavaEntityGenerator2.toClassName(property.getName())).append("]").append(castSuffix(property)).append("),\n");
        } else if (property.getType().ordinal() == 13) {
        // Each of the three split values is read from its own key and cast to num; boolPrefix and
        // boolSuffix add nothing here because the ordinal is not 0.
        builder.append("    ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude : ").append(boolPrefix(property)).append("map[db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Longitude]").append(boolSuffix(property)).append(" as num,\n");
        builder.append("    ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude : ").append(boolPrefix(property)).append("map[db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Altitude]").append(boolSuffix(property)).append(" as num,\n");
        builder.append("    ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude : ").append(boolPrefix(property)).append("map[db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Latitude]").append(boolSuffix(property)).append(" as num,\n");
        } else {
        // The wrappers combine in this order: for ordinal 0 the text is Util.fromBool(map[dbX]) as
        // bool, for ordinal 3 it is map[dbX] as num, and for ordinal 4 it is map[dbX].toString().
        builder.append("    ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(" : ").append(boolPrefix(property)).append("map[db").append(JavaEntityGenerator2.toClassName(property.getName())).append("]").append(boolSuffix(property)).append(castSuffix(property)).append(",\n");
        }
    }
    
for (Table oneToManyReference : table.getOneToManyReferences()) {
        // The count key is a literal string rather than a db constant, and toJson writes no count,
        // so a map produced by toJson gives null here.
        builder.append("    count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(" : map['count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append("'],\n");
    }

for (Table oneToManyReference : table.getOneToManyReferences()) {
        // A missing or null relation entry gives an empty list; otherwise the value goes through
        // Util.asList and each element through the referenced class's fromJson.
        builder.append("    ").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append(" : map[db").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append("] != null\n");
        builder.append("          ? (Util.asList(map[db").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append("]))\n");
        builder.append("          .map((i) => ").append(dartClassName(oneToManyReference.getName())).append(".fromJson(i))\n");
        builder.append("          .toList()\n");
        builder.append("          : [],\n");
    }

    builder.append("  );\n");

// Define the toJson method
    builder.append("\n");
    // The map written here uses the same db constants that fromJson reads.
    builder.append("  Map<String, dynamic> toJson() {\n");
    builder.append("    return {\n");

for (Property property : table.getProperties()) {
        if (property.getType().ordinal() == 7 || property.getType().ordinal() == 12) {
        // Written as epoch milliseconds, the form fromJson reads back.
        builder.append("      db").append(JavaEntityGenerator2.toClassName(property.getName())).append(": ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(".millisecondsSinceEpoch,\n");
        } else if (property.getType().ordinal() == 13) {
        // The three split values are written under separate keys, matching the three reads in
        // fromJson.
        builder.append("      db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Longitude: ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude,\n");
        builder.append("      db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Altitude: ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude,\n");
        builder.append("      db").append(JavaEntityGenerator2.toClassName(property.getName())).append("Latitude: ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude,\n");
        } else {
        builder.append("      db").append(JavaEntityGenerator2.toClassName(property.getName())).append(": ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(",\n");
        }
    }
    

for (Table oneToManyReference : table.getOneToManyReferences()) {
    // jsonEncode turns the relation list into a JSON string and calls toJson on each element that
    // is not a primitive, so the stored value is text rather than a list.
    builder.append("      db").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(" : jsonEncode(").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append("),\n");
}

builder.append("    };\n");
builder.append("  }\n");
builder.append("}\n");

    return builder.toString();
}

  // closes the Util.fromBool( wrapper for boolean properties
  private static String boolSuffix(Property property) {
    if (property.getType().ordinal() == 0) {
      return ")";
    }
    return "";
  }

  /**
   * boolPrefix and boolSuffix test the same ordinal, so the Util.fromBool( opening and its closing
   * parenthesis are always emitted together.
   */
  private static String boolPrefix(Property property) {
    if (property.getType().ordinal() == 0) {
      return "Util.fromBool(";
    }
    return "";
  }

  /**
   * Declared as Object, but every path returns a String, which StringBuilder.append inserts as
   * text; ordinals 1, 2, 7, 10, 11 and 12 give " as int", 3 gives " as num", 0 gives " as bool ",
   * and 4, 5, 6, 8, 9 or any other ordinal give ".toString()".
   */
  private static Object castSuffix(Property property) {
    switch (property.getType().ordinal()) {
      case 0:
        return " as bool ";
      case 1:
        return " as int";
      case 2:
      case 11:
        return " as int";
      case 3:
        return " as num";
      case 4:
      case 5:
      case 6:
      case 8:
      case 9:
        return ".toString()";
      case 7:
      case 12:
        return " as int";
      case 10:
        return " as int";
    }
    return ".toString()";
  }

  public final String getLibrary() {
    return library;
  }

  /**
   * Each setter returns this so calls can be chained before render runs; the values are only
   * stored.
   */
  public final DartModelGenerator setLibrary(String library) {
    this.library = library;
    return this;
  }


  public final DartModelGenerator setProjectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

  public final DartModelGenerator setModelPath(String modelPath) {
    this.modelPath = modelPath;

    return this;
  }

  public final DartModelGenerator setDaoPath(String daoPath) {
    this.daoPath = daoPath;
    return this;
  }

  public final DartModelGenerator setNetworkPath(String networkPath) {
    this.networkPath = networkPath;

    return this;
  }

  /**
   * A table whose class name is "Table" gets the Dart type name "TableModel"; imports and DAO
   * class names use toClassName directly, so for that table the imported file is still Table.dart.
   */
  public final String dartClassName(String tableName) {
    String className = JavaEntityGenerator2.toClassName(tableName);
    if (className.equals("Table")) {
      return "TableModel";
    }
    return className;
  }


  /**
   * Only stored here; the subclass reads indexedDb and daoEnabled to pick the local DAO class.
   */
  public final DartModelGenerator setFlags(boolean daoEnabled, boolean firebase, boolean networkEnabled, boolean networkAndDb, boolean indexedDb) {
    this.daoEnabled = daoEnabled;
    this.firebase = firebase;
    this.networkEnabled = networkEnabled;
    this.networkAndDb = networkAndDb;
    this.indexedDb = indexedDb;
    return this;
  }

  public final DartModelGenerator setTask(Task task) {
    this.task = task;
    return this;
  }

  protected static String empty() {
    return "";
  }
}
