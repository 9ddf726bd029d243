/*
 * Generates the Dart source for a table's view model, a singleton that forwards delete, get,
 * getPage, update and each per-reference lookup to one data-access object. That object's class and
 * import path are chosen from the inherited implementation flags. The generated file imports the
 * chosen class, the table's model, Result, DataAccess, and the models of tables referenced in
 * either direction. When the table has more than one primary key, the key lookup is generated
 * under a different method name, and get(Object key) is generated to fail.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public final class DartViewModelSourceBuilder extends DartModelGenerator {



    public DartViewModelSourceBuilder(File output, Table table, Set<String> messageKeys) {
        super(output, table, messageKeys);
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        // The default "<Class>Dao" under daoPath is kept when only daoEnabled is set. It is also
        // kept when no flag is set, and in that case only a warning comment is added to the
        // output.
        String daoClass = JavaEntityGenerator2.toClassName(table.getName()) + "Dao";
        String daoPath = this.daoPath;

        // pick the data access class the view model delegates to
        if (!daoEnabled && !firebase && !networkEnabled && !networkAndDb && !indexedDb) {
            sb.append("//Please select at least one Data Access Implementation\n");
        } else if (firebase) {
            daoClass = JavaEntityGenerator2.toClassName(table.getName()) + "FireBaseDao";
            daoPath = networkPath;
        } else if (networkAndDb) {
            daoClass = JavaEntityGenerator2.toClassName(table.getName()) + "NetworkAndDb";
            daoPath = networkPath;
        } else if (networkEnabled) {
            daoClass = JavaEntityGenerator2.toClassName(table.getName()) + "Network";
            daoPath = networkPath;
        } else if (indexedDb) {
            daoClass = JavaEntityGenerator2.toClassName(table.getName()) + "IndexedDbDao";
        }


        sb.append("import 'dart:async';\n\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(daoPath).append("/").append(daoClass).append(".dart';\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart';\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");

        // Imports each referenced model except the table itself, which is matched by id and
        // already imported above. Dots in modelPath are turned into slashes for these paths.
        for (Table ref : table.getManyToOneReferences()) {
            if (ref.getId() != table.getId()) {

                sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(ref.getName())).append(".dart';\n");
            }
        }
        for (Table ref : table.getOneToManyReferences()) {
            if (ref.getId() != table.getId()) {

                sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(ref.getName())).append(".dart';\n");
            }
        }


        sb.append("\n");

        sb.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel extends DataAccess<").append(dartClassName(table.getName())).append("> {\n");
        // The dao field is filled from the chosen class's static instance(). The network class
        // rendered by DartNetworkSourceBuilder provides that method.
        sb.append("  final ").append(daoClass).append(" dao = ").append(daoClass).append(".instance();\n");
        sb.append("\n");
        sb.append("  static var _instance = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel._internal();\n");

        sb.append("\n");
        sb.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel._internal();\n");

        sb.append("\n");
        sb.append("  @override\n");
        sb.append("  Future delete(t) {\n");
        sb.append("    return dao.delete(t);\n");
        sb.append("  }\n");
        sb.append("\n");
        // countPk decides the lookup name. With one key or none the method is plain get. With two
        // or more it becomes get<Class>, for example get<Class>(Object orderId, Object lineNo),
        // forwarding to dao.get<Class>(orderId, lineNo).
        int countPk = 0;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                countPk++;
            }
        }
        sb.append("  Future<").append(dartClassName(table.getName())).append("> get").append(countPk > 1 ? JavaEntityGenerator2.toClassName(table.getName()) : "").append("(");
        boolean pkFound = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                sb.append("Object ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                pkFound = true;
            }
        }
        if (pkFound) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        } else {
            sb.append("Object id");
        }
        sb.append(") {\n");

        // The forwarding argument list repeats the key names in the same order as the parameters.
        // It trims the trailing ", " or passes id when the table has no key, so it always lines up
        // with the signature above.
        sb.append("    return dao.get").append(countPk > 1 ? JavaEntityGenerator2.toClassName(table.getName()) : "").append("(");
        pkFound = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                pkFound = true;
            }
        }
        if (!pkFound) {
            sb.append("id");
        } else {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(");\n");
        sb.append("  }\n");
        sb.append("\n");

        sb.append("  @override\n");
        sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") {\n");
        sb.append("    return dao.getPage(offset, limit").append(");\n");
        sb.append("  }\n");
        sb.append("\n");
        // With composite keys the single-argument get still exists, but its future fails with
        // UnsupportedError pointing callers to get<Class> with every key value.
        if (countPk > 1) {
            sb.append("  Future<").append(dartClassName(table.getName())).append("> get(Object key) async {\n");
            sb.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
            sb.append("    completer.completeError(UnsupportedError('Use get").append(JavaEntityGenerator2.toClassName(table.getName())).append(" with all key values'));\n");
            sb.append("    return completer.future;\n");
            sb.append("  }\n");
        }
        sb.append("  @override\n");
        sb.append("  Future update(t) {\n");
        sb.append("    return dao.update(t);\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel instance() {\n");
        sb.append("    return _instance;\n");
        sb.append("  }\n");


        if (table.getManyToOneReferences().size() > 0) {

            // For each many-to-one reference, generates a method with the same name and signature
            // as the one the network class produces, and it passes the reference, offset and limit
            // straight to the dao.
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").append(dartClassName(table.getManyToOneReferences().get(i).getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(", int offset, int limit").append(") {\n");
                sb.append("    return dao.get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(", offset, limit").append(");\n");
                sb.append("  }\n");
            }
        }
        sb.append("}\n");


        return sb.toString();
    }

}
