/*
 * Builds the Dart source of a singleton data-access class for one table and returns it as one
 * string. The only override, render, writes the imports, the class header and the query methods
 * into a single StringBuilder. Three private helpers append to the same builder at the point where
 * render calls them, so the generated code comes out in call order. Names and paths come from the
 * table model, from static helpers of the other generator classes, and from members inherited from
 * DartModelGenerator such as daoPath, modelPath and snakeProjectName(). clampIndex keeps paired
 * local and remote column lists indexable when their lengths differ.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.RoomCodeGenerator;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Final generator whose output is a Dart class named after the table plus "Dao". Every generated
 * method waits for the database's init() before it touches db, and hands its result back through a
 * Completer.
 */
public final class DartDaoGenerator extends DartModelGenerator {

    /**
     * Passes all three arguments unchanged to the DartModelGenerator constructor and keeps no
     * state of its own.
     */
    public DartDaoGenerator(File baseFolder, Table table, Set<String> messageKeys){
        super(baseFolder, table, messageKeys);
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();
        sb.append("import 'dart:async';\n\n");
        // Turns the dotted daoPath into a package path. For example, a daoPath of "data.dao"
        // becomes "data/dao", and the import then ends in the database class name followed by
        // "Database.dart".
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(daoPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.dart';\n");

        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        // Each many-to-one parent gets an import of its model file. Self-references are skipped by
        // comparing ids, so a table is never imported into its own file twice.
        for(Table t : table.getManyToOneReferences()) {
            if(t.getId() != table.getId()) {
                sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(t.getName())).append(".dart';\n");
            }
        }

        // One-to-many children are imported the same way, because the count columns and the
        // children query below refer to their model classes.
        for(Table t : table.getOneToManyReferences()) {
            if(t.getId() != table.getId()) {
                sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(t.getName())).append(".dart';\n");
            }
        }
        // Result is the wrapper returned by getPage and by the per-parent lookups; it carries a
        // list and a count.
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append("Result.dart';\n");

        // DataAccess is the generic base class of the generated DAO. It is parameterised by the
        // table's model class on the next lines.
        sb.append("import 'package:").append(snakeProjectName()).append("/").append("utils/DataAccess.dart';\n");
        sb.append("\n");
        sb.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao extends DataAccess<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {").append("\n");
        // Singleton pattern: a static final field holds the one instance, built through the
        // private named constructor _internal, and instance() returns that field.
        sb.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao _").append( JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao._internal()").append(";\n");
        sb.append("\n");
        sb.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao._internal()").append(";\n");
        sb.append("\n");
        sb.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao instance() {").append("\n");
        sb.append("    return _").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao").append(";\n");
        sb.append("  }").append("\n");
        sb.append("\n");
        // This and the next lines write a Dart doc comment into the generated code, not into this
        // generator.
        sb.append("  /// Get a ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" by its id, if there is not entry for that ID, returns null.").append("\n");
        // get() takes one Object parameter per primary-key property, in property order. The same
        // order is reused for the bound arguments further down.
        sb.append("  Future<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> get(");
        boolean foundKey = false;
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("Object ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
                foundKey = true;
            }
        }
        // Cuts the trailing ", " after the last key parameter. A table with keys a and b gives
        // "get(Object a, Object b)"; a table with no key gets a single "Object id" parameter.
        if (foundKey)
            sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
        else
            sb.append("Object id");
        sb.append(") async {").append("\n");
        // A Completer is used because the query result arrives inside nested then callbacks; the
        // method returns completer.future, not the awaited future.
        sb.append("    Completer<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> completer = Completer<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">()").append(";\n");
        // The rawQuery future is not returned from this then callback, so the await here ends once
        // init() finishes. The caller waits for the row through the completer.
        sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((nothing) {").append("\n");
        // The SQL is written as a double-quoted Dart string because the count subqueries use
        // ${Model.dbColumn} interpolation. That interpolation resolves child column names from
        // static members of the child model class when the Dart code runs.
        sb.append("       ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\n");
        sb.append("          \"SELECT ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".* ");
        // Adds one correlated count subquery per one-to-many child, so each parent row also
        // carries how many children point to it.
        for(Table t : table.getOneToManyReferences()) {
            {
                // The remote-column list is read without a null check before size() is called, so
                // every child in getOneToManyReferences needs an entry in this map.
                List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(t);
                // Children that have no remote column get no count column.
                if(remoteColumns.size() > 0) {
                    // The child table is aliased as its camel-case name followed by its id, for
                    // example "item7" for child "item" with id 7. This keeps aliases distinct, and
                    // spaces in a column name become underscores before the name is turned into a
                    // class-style suffix.
                    sb.append(", (select count(").
                            append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".${").append(JavaEntityGenerator2.toClassName(t.getName())).append(".db").append(JavaEntityGenerator2.toClassName(remoteColumns.get(0).replaceAll(" ", "_")))
                            .append("}) from ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(" as ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId())
                            .append(" where ");
                    List<String> local = table.getOneToManyReferencesLocalColumns().get(t);
                    List<String> remote = table.getOneToManyReferencesRemoteColumns().get(t);
                    if(local != null && remote != null) {
                        // Writes one equality per local column. clampIndex reuses the last remote
                        // column when the remote list is shorter: local [a, b] with remote [x]
                        // gives "item7.${Item.dbX} = shop.a AND item7.${Item.dbX} = shop.b".
                        for(int i = 0; i < local.size(); i++) {
                            sb.append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".${").append(JavaEntityGenerator2.toClassName(t.getName())).append(".db").append(JavaEntityGenerator2.toClassName(remote.get(clampIndex(i, remote)).replaceAll(" ", "_"))).append("} = ")
                                    .append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(local.get(clampIndex(i, local))).append(" AND");
                        }
                        // Deletes three characters, the final "AND", and keeps its leading space
                        // as the gap before the closing parenthesis.
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                    }
                    // The count column is aliased "count" plus the pluralized child name, and this
                    // alias is the key under which it appears in the row map.
                    sb.append(") as count").append(JavaEntityGenerator2.pluralizeAs(t.getName(), true)).append(" ");
                }
            }
        }
        // Every count subquery is complete at this point. The outer FROM names the table itself
        // without an alias, which matches the "table." prefix used inside the subqueries.
        sb.append(" FROM ").append(RoomCodeGenerator.toCamelCase(table.getName())).append("  where ");
        // Appends one "key = ? AND " per primary key, so the placeholders follow property order.
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey())
                sb.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(" = ? AND ");
        }
        // Removes the trailing "AND " after the last key condition, leaving "key = ? ". Without a
        // key the "where " goes instead, so get() reads the first row with the empty binding list.
        sb.setLength(sb.length() - (table.containsId() ? 4 : 6));
        // Grouping by the key columns is added only when count subqueries exist, that is, when
        // there are one-to-many references, and there are keys to group by.
        if(table.getOneToManyReferences().size() > 0 && table.containsId()) {
            // Groups by the key columns, qualified with the table name, for example "group by
            // shop.id".
            sb.append(" group by ");
            // This local flag only records whether a key column was written. It is separate from
            // table.containsId().
            boolean containsId = false;
            for (Property p : table.getProperties()) {
                if (p.isPrimaryKey()) {
                    sb.append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(p.getName()).append(", ");
                    containsId = true;
                }
            }
            //remove last ", "
            if(containsId)
                sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
        }
        // The closing quote ends the SQL literal, and the argument list repeats the key parameter
        // names in the same order as the "?" placeholders. The i-th placeholder therefore binds
        // the i-th argument.
        if (table.containsId()) {
            sb.append(" \", [");
            for (Property p : table.getProperties()) {
                if (p.isPrimaryKey())
                    sb.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
            }
            // Cuts the ", " after the last bound argument.
            sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
            sb.append("] ");
        } else {
            // Without keys no placeholder was written, so the binding list is empty.
            sb.append(" \", []");
        }

        sb.append(").then((res) {").append("\n");
        // Completes with the first row and returns at once, so any further rows are ignored.
        sb.append("        for (Map<String, dynamic> itemX in res) {").append("\n");
        sb.append("          if(!completer.isCompleted) completer.complete(").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(itemX));").append("\n");
        sb.append("          return;").append("\n");
        sb.append("        }").append("\n");
        // An empty result completes the future with null. The isCompleted guards matter because a
        // Dart Completer throws if it is completed twice.
        sb.append("        if(!completer.isCompleted)  completer.complete(null);").append("\n");
        sb.append("      });").append("\n");
        sb.append("    });").append("\n");
        sb.append("    return completer.future;").append("\n");
        sb.append("  }").append("\n");
        sb.append("\n");
        sb.append("  /// Get all ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s with ids, will return a list with all the ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s found").append("\n");
        // getPage returns a Result that holds one page of rows together with the table's total row
        // count.
        sb.append("  Future<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> getPage(int offset, int limit");
        sb.append(") async {").append("\n");
        sb.append("    Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> completer = Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>()").append(";\n");
        sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((nothing) {").append("\n");
        // Both Result fields start as null. Two independent queries each fill one field, and
        // whichever callback finds both set completes the future.
        sb.append("      final result = Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(null, null);").append("\n");
        sb.append("/* select with children");
        appendSelectWithChildren(sb);
        sb.append("*/");
        // This line comment is closed by the newline that appendSimpleSelect writes first. Without
        // that newline, the simple select would be commented out as well.
        sb.append("//simple select");
        appendSimpleSelect(sb);
        sb.append("    });").append("\n");
        sb.append("    return completer.future;").append("\n");
        sb.append("  }").append("\n");

        sb.append("\n");

        // Writes nothing when the table has no one-to-many references.
        appendGetWithChildren(sb, table);

        // update() takes one untyped parameter named after the table. It inserts or updates
        // depending on whether every key still holds its initial value.
        sb.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {").append("\n");
        sb.append("\n");
        sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((nothing) {").append("\n");
        // With no key columns, no condition is written and the method always inserts.
        int count = table.getCountIds();
        if(count > 0)
        sb.append("      if (");
        // Writes "shop.k == <initial literal> &&" for each key k, using the literal that
        // FlutterAppGenerator.initialValueLiteral gives for the property. All keys must still
        // match for the insert branch to run.
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey())
                sb.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(" == ").append(FlutterAppGenerator.initialValueLiteral(p)).append(" &&");
        }
        // Removes the final "&&" and leaves a space before the closing parenthesis.
        if(count > 0) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        if(count > 0)
            sb.append(") {\n");
        // Adjacent single-quoted Dart literals are joined by the Dart compiler into one SQL
        // string. Column names come from ${Model.dbX} interpolation.
        sb.append("        return ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawInsert(\n");
        sb.append("            'INSERT INTO '\n");
        sb.append("            '").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("(");
        // Only non-key columns are inserted, so key values are left for the database to assign.
        for (Property p : table.getProperties())
            if (!p.isPrimaryKey())
                sb.append("${").append(JavaEntityGenerator2.toClassName(table.getName())).append(".db").append(JavaEntityGenerator2.toClassName(p.getName())).append("},");
        // Cuts the trailing comma only if one was written. When there are no non-key columns, the
        // last character is "(" and it is kept.
        if(sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append(")'\n");
        sb.append("            ' VALUES(");
        // Writes one "?" per non-key column, in the same order as the column names above.
        for (Property p : table.getProperties())
            if (!p.isPrimaryKey())
                sb.append("?,");
        if(sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append(")',\n");
        sb.append("            [ ");
        // Binds the parameter's non-key fields in property order, matching the VALUES
        // placeholders.
        for (Property p : table.getProperties())
            if (!p.isPrimaryKey())
                sb.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
        // Removes only the trailing space. The "," that remains is accepted by Dart list literals,
        // and so is the ", " left when there are no keys.
        if(count > 0)
            sb.deleteCharAt(sb.length() - 1);
        sb.append("]);\n");
        // The update branch exists only for tables with keys. It is taken when any key differs
        // from its initial value.
        if(count > 0) {
            sb.append("      } else {\n");

            sb.append("        return ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawUpdate(\n");
            sb.append("            'UPDATE ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" '\n");
            sb.append("                'SET ");
            // Writes "${Model.dbX} = ?" for each non-key column, separated by ", "; the next step
            // trims the last separator.
            for (Property p : table.getProperties())
                if (!p.isPrimaryKey())
                    sb.append("${").append(JavaEntityGenerator2.toClassName(table.getName())).append(".db").append(JavaEntityGenerator2.toClassName(p.getName())).append("} = ?, ");
            if(count > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("'\n");
            sb.append("                'WHERE ");
            // The WHERE clause matches every key column. Cutting four characters removes the final
            // "AND " and keeps "= ? ".
            for (Property p : table.getProperties())
                if (p.isPrimaryKey())
                    sb.append("${").append(JavaEntityGenerator2.toClassName(table.getName())).append(".db").append(JavaEntityGenerator2.toClassName(p.getName())).append("} = ? AND ");
            if(count > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("'\n");
            sb.append("            ,\n");
            // Bindings list the non-key values first and the keys after them, in the same order as
            // the SET placeholders followed by the WHERE placeholders. A trailing comma is allowed
            // in Dart.
            sb.append("            [");
            for (Property p : table.getProperties())
                if (!p.isPrimaryKey())
                    sb.append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(",");
            for (Property p : table.getProperties())
                if (p.isPrimaryKey())
                    sb.append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(",");
            sb.append("]);").append("\n");
            sb.append("      }").append("\n");
        }

        sb.append("    });").append("\n");
        sb.append("  }").append("\n");
        sb.append("\n");
        // delete() completes its String completer with "" once rawDelete has finished. As in
        // get(), the await itself only covers init().
        sb.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {").append("\n");
        sb.append("    Completer<String> completer = Completer<String>()").append(";\n");
        sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((thing){").append("\n");
        sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawDelete('DELETE FROM ").append(JavaEntityGenerator2.toCamelCase(table.getName()));
        // The bound values are collected in a separate builder, in step with the placeholders, so
        // that argument i lines up with "?" number i.
        StringBuilder deleteArgs = new StringBuilder();
        // When the table has no id, every column is matched (with IS, so null columns match too),
        // so only rows equal to the argument are removed.
        if (!table.getProperties().isEmpty()) {
            // A table with no properties gets no WHERE clause and an empty binding list, so the
            // generated statement removes every row.
            sb.append(" WHERE ");
            // Tracks the first written condition, so that " AND" and ", " are placed only between
            // entries and never in front of the first one.
            boolean firstKey = true;
            for (Property p : table.getProperties())
                if (p.isPrimaryKey() || !table.containsId()) {
                    if (!firstKey) {
                        sb.append(" AND");
                        deleteArgs.append(", ");
                    }
                    // Key columns are matched with "=" under their raw property name. Non-key
                    // columns, which appear only when the table has no id, are matched with "IS"
                    // under their camel-case name. For a table whose only key is id this gives "
                    // WHERE id = ?".
                    sb.append(" ").append(p.isPrimaryKey() ? p.getName() + " = ?" : JavaEntityGenerator2.toCamelCase(p.getName()) + " IS ?");
                    deleteArgs.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName()));
                    firstKey = false;
                }
        }
        // The closing quote ends the SQL literal, and the collected arguments become the Dart list
        // passed to rawDelete.
        sb.append(" ', [").append(deleteArgs).append("]).then((nothing) {").append("\n");
        sb.append("         if(!completer.isCompleted) completer.complete(\"\");").append("\n");
        sb.append("      });").append("\n");
        sb.append("    });").append("\n");
        sb.append("    return completer.future;").append("\n");
        sb.append("  }").append("\n");

        // Generates one lookup method per many-to-one parent t. It returns this table's rows that
        // point to the parent instance passed in.
        for(Table t : table.getManyToOneReferences()) {
            sb.append("  Future<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(t.getName())).append("(").append(JavaEntityGenerator2.toClassName(t.getName()))
            .append(" ").append(JavaEntityGenerator2.toCamelCase(t.getName()))
            .append(",int offset, int limit").append(") async {").append("\n");
            sb.append("    Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> completer = Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>()").append(";\n");
            sb.append("\n");
            sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((nothing) {").append("\n");
            sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\n");
            t.getOneToManyReferencesRemoteColumns().get(table);
            t.getOneToManyReferencesLocalColumns().get(table);
            // Unlike get(), this query is a single-quoted Dart literal and writes remote column
            // names directly instead of using ${Model.dbX} interpolation.
            sb.append("'SELECT ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".* ");
            // Adds the same per-child count subqueries as get(), with raw column names and spaces
            // turned into underscores.
            for(Table child : table.getOneToManyReferences()) {
                List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(child);
                if(remoteColumns.size() > 0) {
                    sb.append(", (select count(").
                            append(RoomCodeGenerator.toCamelCase(child.getName())).append(child.getId()).append(".").append((remoteColumns.get(0)))
                            .append(") from ").append(RoomCodeGenerator.toCamelCase(child.getName())).append(" as ").append(RoomCodeGenerator.toCamelCase(child.getName())).append(child.getId())
                            .append(" where ");
                    List<String> local = table.getOneToManyReferencesLocalColumns().get(child);
                    List<String> remote = table.getOneToManyReferencesRemoteColumns().get(child);
                    if(local != null && remote != null) {
                        for(int i = 0; i < local.size(); i++) {
                            sb.append(RoomCodeGenerator.toCamelCase(child.getName())).append(child.getId()).append(".").append(remote.get(clampIndex(i, remote)).replaceAll(" ", "_")).append(" = ")
                                    .append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(local.get(clampIndex(i, local))).append(" AND");
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                    }
                    sb.append(") as count").append(JavaEntityGenerator2.pluralizeAs(child.getName(), true)).append(" ");
                }
            }
            sb.append(" FROM ").append(RoomCodeGenerator.toCamelCase(table.getName()));
            // The parent's one-to-many entry for this table gives the foreign-key pairs. Remote
            // columns belong to this table and are filtered here, while local columns name the
            // parent's fields that supply the values.
            List<String> remote = t.getOneToManyReferencesRemoteColumns().get(table);
            List<String> local = t.getOneToManyReferencesLocalColumns().get(table);
            if(local != null && remote != null) {
                sb.append(" where ");
                // Writes "column = ? AND " per remote column, and the next step cuts the final
                // "AND ".
                for(int i = 0; i < remote.size(); i++) {
                    sb.append(remote.get(clampIndex(i, remote)).replaceAll(" ", "_")).append(" = ? AND ");
                }
                sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
            }
            // Groups by this table's key columns when count subqueries were added, the same as in
            // get().
            if(table.getOneToManyReferences().size() > 0) {
                sb.append(" group by ");
                boolean containsId = false;
                for (Property p : table.getProperties()) {
                    if (p.isPrimaryKey()) {
                        sb.append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(p.getName()).append(", ");
                        containsId = true;
                    }
                }
                //remove last ", "
                if(containsId)
                    sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
            }
            sb.append(" ', [");
            // Binds the parent's fields, named from its local columns in camel case, in the same
            // order as the remote-column placeholders. clampIndex keeps each index inside the
            // list.
            for(int i = 0; i < local.size(); i++) {
                sb.append(JavaEntityGenerator2.toCamelCase(t.getName())).append(".").append(RoomCodeGenerator.toCamelCase(local.get(clampIndex(i, local)))).append(", ");
            }
            // Cuts the ", " after the last bound argument.
            sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
            sb.append("]).then((res) {").append("\n");
            // List() creates an empty growable list in the Dart style this output targets.
            sb.append("        List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> items = List();").append("\n");
            sb.append("        for (Map<String, dynamic> itemX in res) {").append("\n");
            sb.append("          items.add(").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(itemX));").append("\n");
            sb.append("        }").append("\n");
            // Every matching row is returned in a Result whose count is set to 0.
            sb.append("        if(!completer.isCompleted)  completer.complete(Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(items, 0));").append("\n");
            sb.append("      });").append("\n");
            sb.append("    });").append("\n");
            sb.append("    return completer.future;").append("\n");
            sb.append("  }").append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Emits the live body of getPage as two independent queries, one for the total row count and
     * one for the page. Each callback completes only when both result fields are set, so the order
     * in which they finish does not matter. The leading newline ends the "//simple select" line
     * comment that render writes before it.
     */
    private void appendSimpleSelect(StringBuilder sb) {
        sb.append("\n");
        //get total count
        sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\"select count(*) as count").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append(" from ").append(RoomCodeGenerator.toCamelCase(table.getName())).append("\").then((count) {\n");
        sb.append("        result.count = count.single['count").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("'] as int;\n");
        sb.append("\n");

        sb.append("        if (result.count != null && result.list != null) {\n");
        sb.append("           if(!completer.isCompleted) completer.complete(result);").append("\n");

        sb.append("        }").append("\n");
        sb.append("      });").append("\n");

        sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\n");
        // Builds the page query with the same per-child count columns as get(), but without a key
        // filter.
        sb.append("          'SELECT ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".* ");
        for(Table t : table.getOneToManyReferences()) {
            List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(t);
            if(remoteColumns.size() > 0) {
                sb.append(", (select count(").
                        append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".").append((remoteColumns.get(0)))
                        .append(") from ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(" as ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId())
                        .append(" where ");
                List<String> local = table.getOneToManyReferencesLocalColumns().get(t);
                List<String> remote = table.getOneToManyReferencesRemoteColumns().get(t);
                if (local != null && remote != null) {
                    for (int i = 0; i < local.size(); i++) {
                        sb.append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".").append(remote.get(clampIndex(i, remote)).replaceAll(" ", "_")).append(" = ")
                                .append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(local.get(clampIndex(i, local))).append(" AND");
                    }
                    sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                }
                sb.append(") as count").append(JavaEntityGenerator2.pluralizeAs(t.getName(), true)).append(" ");
            }
        }
        sb.append(" FROM ").append(RoomCodeGenerator.toCamelCase(table.getName()));
        if(table.getOneToManyReferences().size() > 0) {
            sb.append(" group by ");
            boolean containsId = false;
            for (Property p : table.getProperties()) {
                if (p.isPrimaryKey()) {
                    sb.append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(p.getName()).append(", ");
                    containsId = true;
                }
            }
            //remove last ", "
            if(containsId)
                sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
        }
        // SQLite reads "LIMIT a, b" as offset a and row count b, which is why the binding list is
        // [offset, limit] in that order.
        sb.append(" LIMIT ?, ? ',\n");
        sb.append("          [offset, limit]).then((res) {").append("\n");
        // The list variable is named with the pluralized table name, and the per-row variable uses
        // the camel-case table name.
        sb.append("        List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" = List();\n");
        sb.append("        for (Map<String, dynamic> itemX in res) {").append("\n");
        sb.append("          var ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(itemX);\n");
        sb.append("           ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".add(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");").append("\n");
        sb.append("        }").append("\n");
        // Stores the page and then checks whether the count query has already filled result.count.
        sb.append("        result.list = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(";").append("\n");
        sb.append("        if (result.count != null && result.list != null) {\n");
        sb.append("           if(!completer.isCompleted) completer.complete(result);").append("\n");

        sb.append("        }").append("\n");
        sb.append("      });").append("\n");
    }

    /**
     * Emits an alternative getPage body that joins each child table with commas and filters on the
     * key pairs. render places all of it inside a Dart block comment. The count query is the same
     * as in appendSimpleSelect.
     */
    private void appendSelectWithChildren(StringBuilder sb) {
        sb.append("\n");
        //get total count
        sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\"select count(*) as count").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append(" from ").append(RoomCodeGenerator.toCamelCase(table.getName())).append("\").then((count) {\n");
        sb.append("        result.count = count.single['count").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("'] as int;\n");
        sb.append("\n");

        sb.append("        if (result.count != null && result.list != null) {\n");
        sb.append("          if(!completer.isCompleted) completer.complete(result);").append("\n");

        sb.append("        }").append("\n");
        sb.append("      });").append("\n");

        sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().db.rawQuery(\n");
        sb.append("          'SELECT ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".* ");
        // Selects all columns of each child through its name-plus-id alias, the same alias that is
        // declared in the FROM list below.
        for(Table t : table.getOneToManyReferences()) {
            sb.append(", ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".*");
        }
        sb.append(" FROM ").append(RoomCodeGenerator.toCamelCase(table.getName()));
        // Adds every child to the FROM list as a comma join. The join conditions are added in the
        // WHERE clause that follows.
        for(Table t : table.getOneToManyReferences()) {
            sb.append(", ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(" as  ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId());
        }
        // Each pair condition ends in " AND ". After all children are written, cutting four
        // characters leaves only the trailing space.
        if(table.getOneToManyReferences().size() > 0) {
            sb.append(" where ");
            for (Table t : table.getOneToManyReferences()) {
                List<String> local = table.getOneToManyReferencesLocalColumns().get(t);
                List<String> remote = table.getOneToManyReferencesRemoteColumns().get(t);
                if(local != null && remote != null) {
                    for (int i = 0; i < local.size(); i++) {
                        sb.append(RoomCodeGenerator.toCamelCase(t.getName())).append(t.getId()).append(".").append(remote.get(clampIndex(i, remote)).replaceAll(" ", "_")).append(" = ")
                                .append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(local.get(clampIndex(i, local))).append(" AND ");
                    }
                }
            }
            sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
        }
        sb.append(" LIMIT ?, ? ',\n");
        sb.append("          [offset, limit]).then((res) {").append("\n");
        sb.append("        List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" = List();\n");
        sb.append("        for (Map<String, dynamic> itemX in res) {").append("\n");
        sb.append("          var ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(itemX);\n");
        // For children with at least one remote column, the same row map is also parsed as the
        // child model and added to the parent's list for that child.
        for(Table t : table.getOneToManyReferences()) {
            List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(t);
            if(remoteColumns.size() > 0) {
                sb.append("          ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.pluralizeAs(t.getName(), false)).append(".add(").append(JavaEntityGenerator2.toClassName(t.getName())).append(".fromJson(itemX));\n");
            }
        }
        sb.append("           ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".add(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");").append("\n");
        sb.append("        }").append("\n");
        sb.append("        result.list = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(";").append("\n");
        sb.append("        if (result.count != null && result.list != null) {\n");
        sb.append("           if(!completer.isCompleted) completer.complete(result);").append("\n");

        sb.append("        }").append("\n");
        sb.append("      });").append("\n");
    }

    /**
     * Generates getXsWithChildren only for tables with one-to-many references. It returns a plain
     * List rather than a Result and uses the table passed as an argument, not the inherited field.
     */
    private void appendGetWithChildren(StringBuilder sb, Table table) {
        if(table.getOneToManyReferences().size() > 0) {
            sb.append("  Future<List<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(),true)).append("WithChildren(int offset, int limit) async {").append("\n");
            sb.append("    Completer<List<").append(dartClassName(table.getName())).append(">> completer = Completer<List<").append(dartClassName(table.getName())).append(">>();").append("\n");

            sb.append("    await ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.get().init().then((nothing) {").append("\n");
            sb.append("\n");
            sb.append("      ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database\n");
            sb.append("          .get()\n");
            // Unlike appendSelectWithChildren, the child tables are used here without aliases, so
            // their columns are qualified by the bare camel-case name.
            sb.append("          .db.rawQuery('SELECT ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".* ");
            for(Table t : table.getOneToManyReferences()) {
                sb.append(", ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(".* ");
            }
            sb.append(" FROM ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(" ");
            for(Table t : table.getOneToManyReferences()) {
                sb.append(", ").append(RoomCodeGenerator.toCamelCase(t.getName())).append(" ");
            }
            // The conditions for all children share one WHERE clause.
            sb.append(" where ");
            for(Table t : table.getOneToManyReferences()) {
                List<String> local = table.getOneToManyReferencesLocalColumns().get(t);
                List<String> remote = table.getOneToManyReferencesRemoteColumns().get(t);
                if(local != null && remote != null) {
                    // Puts "AND " in front of every child's group except the first. The check
                    // looks at whether the builder still ends with " where ", so two children give
                    // "where a.x = t.y AND b.z = t.w".
                    if(!sb.toString().endsWith(" where ")) sb.append("AND ");
                    for(int i = 0; i < local.size(); i++) {
                        sb.append(RoomCodeGenerator.toCamelCase(t.getName())).append(".").append(remote.get(clampIndex(i, remote)).replaceAll(" ", "_"));
                        sb.append(" = ").append(RoomCodeGenerator.toCamelCase(table.getName())).append(".").append(local.get(clampIndex(i, local))).append(" AND");
                    }
                    // Cuts the final "AND" of this child's group and keeps its leading space as
                    // the separator before the next group or LIMIT.
                    sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                }
            }
            sb.append(" LIMIT ?, ?");

            // Offset and limit are bound in the order SQLite expects for "LIMIT ?, ?".
            sb.append(" ', [offset, limit])\n");
            sb.append("          .then((res) {").append("\n");
            sb.append("        List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" = List();\n");
            sb.append("        for (Map<String, dynamic> itemX in res) {").append("\n");
            sb.append("          var ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(itemX);\n");
            // Every child is parsed from the same row map here, with no check for remote columns,
            // unlike the commented-out variant.
            for (Table t : table.getOneToManyReferences()) {
                sb.append("          ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.pluralizeAs(t.getName(), false)).append(".add(").append(JavaEntityGenerator2.toClassName(t.getName())).append(".fromJson(itemX));\n");
            }
            sb.append("          ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".add(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
            sb.append("        }").append("\n");
            // Completes with the whole list of parsed rows. The isCompleted guard avoids
            // completing twice.
            sb.append("         if(!completer.isCompleted) completer.complete(").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(");\n");
            sb.append("      });").append("\n");
            sb.append("    });").append("\n");
            sb.append("    return completer.future;").append("\n");
            sb.append("  }").append("\n");
            sb.append("\n");
        }
    }

    // Returns i when it is a valid index of the list, otherwise the nearest lower valid index (or 0).
    private static int clampIndex(int i, List<String> list) {
        if (list.size() > i)
            return i;
        do {
            i--;
            if (list.size() > i)
                return i;
        } while(i > 0);
        return 0;
    }

}
