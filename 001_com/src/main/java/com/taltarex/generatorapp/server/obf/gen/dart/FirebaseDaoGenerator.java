/*
 * Renders a Dart data-access class that stores one table's rows as documents in a Cloud Firestore
 * collection. The output imports the table's model, a Result wrapper and a DataAccess base class,
 * then writes a singleton reached through instance() with delete, get, getPage and update
 * overrides. Collection names come from the pluralised table name. delete, get and update take
 * document ids from the table's primary key properties, and each scans the property list again to
 * find them. table, modelPath, snakeProjectName and dartClassName come from the DartModelGenerator
 * superclass.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public final class FirebaseDaoGenerator extends DartModelGenerator {

    public FirebaseDaoGenerator(File file, Table table, Set<String> messageKeys) {
        super(file, table, messageKeys);
    }


    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("import 'dart:async';\n");
        builder.append("\n");
        builder.append("import 'package:cloud_firestore/cloud_firestore.dart';\n");
        // modelPath is inserted unchanged here, without the dot-to-slash replace that
        // FlutterDetailsGenerator applies to it.
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart';\n");
        builder.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");
        builder.append("\n");

        // The Dart class is named ClassName + "FireBaseDao" and is parameterised with the model
        // class.
        builder.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("FireBaseDao extends DataAccess<").append(dartClassName(table.getName())).append("> {\n");

        // Singleton: a static final instance built through the private _internal constructor and
        // returned by instance().
        builder.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("FireBaseDao _db_instance =");
        builder.append("new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("FireBaseDao._internal();\n");
        // Each generated instance keeps the shared Firestore.instance, while the transactions
        // below call Firestore.instance directly.
        builder.append("  Firestore db = Firestore.instance;\n");
        builder.append("\n");

        builder.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("FireBaseDao instance() {\n");
        builder.append("    return _db_instance;\n");
        builder.append("  }\n");
        builder.append("\n");

        builder.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("FireBaseDao._internal();\n");
        builder.append("\n");

        builder.append("  @override\n");
        builder.append("  Future delete(t) {\n");
        // The handler reads the document inside the transaction, deletes it through its reference,
        // and returns a map whose deleted flag becomes the Future's value.
        builder.append("    final TransactionHandler deleteTransaction = (Transaction tx) async {\n");
        builder.append("      final DocumentSnapshot ds =\n");
        // The collection is named by pluralizeAs with false; only the first primary key property
        // is written, because the loop breaks after it.
        builder.append("          await tx.get(db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("').document(");
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                builder.append("t.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(".toString()");
                break;
            }
        }
        builder.append("));\n");
        builder.append("\n");
        builder.append("      await tx.delete(ds.reference);\n");
        builder.append("\n");
        builder.append("//      TODO decrease db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count').snapshots().first.then((val) {\n");
        builder.append("//        count = val.documents[0].data['").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count'];\n");
        builder.append("\n");
        builder.append("      return {'deleted': true};\n");
        builder.append("    };\n");
        builder.append("\n");
        builder.append("    return Firestore.instance\n");
        builder.append("        .runTransaction(deleteTransaction)\n");
        // On success the caller gets result['deleted'], which is true; catchError prints the error
        // and makes the Future resolve to false instead of failing.
        builder.append("        .then((result) => result['deleted'])\n");
        builder.append("        .catchError((error) {\n");
        builder.append("      print('error: $error');\n");
        builder.append("      return false;\n");
        builder.append("    });\n");
        builder.append("  }\n");
        builder.append("\n");

        builder.append("  @override\n");
        // get takes one Object parameter for each primary key property. With keys written a and b,
        // the loop leaves "Object a, Object b, " and the two deletions strip the trailing comma
        // and space. With no key property, the single parameter is named id.
        builder.append("  Future<").append(dartClassName(table.getName())).append("> get(");
        boolean hasKeyParameter = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                builder.append("Object ").append(JavaEntityGenerator2.toCamelCase(property.getName()))
                        .append(", ");
                hasKeyParameter = true;
            }
        }
        // drop the trailing ", "
        if (hasKeyParameter) {
            builder.deleteCharAt(builder.length()-1);
            builder.deleteCharAt(builder.length()-1);
        } else {
            builder.append("Object id");
        }
        builder.append(") {\n");

        // A Completer lets the generated method return a Future at once and complete it later from
        // the get() callback.
        builder.append("    Completer<").append(dartClassName(table.getName())).append("> completer = new Completer<").append(dartClassName(table.getName())).append(">();\n");
        builder.append("    DocumentReference snapshots = db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("').document(");
        boolean hasKeyArgument = false;
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey()) {
                // The arguments mirror the parameters above: each key gets .toString() and the
                // same trailing ", " is removed, or id.toString() is used when there is no key.
                builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(".toString(), ");
                hasKeyArgument = true;
            }
        }
        if(hasKeyArgument) {
            builder.deleteCharAt(builder.length()-1);
            builder.deleteCharAt(builder.length()-1);
        } else {
            builder.append("id.toString()");
        }
        builder.append(");\n");
        builder.append("    snapshots.get().then((val){\n");
        // The document's data map becomes a model through its fromJson factory; the isCompleted
        // check keeps a second completion from throwing.
        builder.append("       if(!completer.isCompleted) completer.complete(").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(val.data));\n");
        builder.append("    });\n");
        builder.append("    return completer.future;\n");
        builder.append("  }\n");
        builder.append("\n");

        builder.append("  @override\n");
        // getPage loads the whole collection, flattens the query snapshot into a stream of
        // documents, and pages that stream on the client.
        builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") {\n");
        builder.append("    Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> completer = new Completer<Result<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>();\n");
        builder.append("    Stream<DocumentSnapshot> snapshots = db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("').getDocuments().asStream().expand((qs) => qs.documents);\n");
        builder.append("\n");
        // skip and take act on the stream of documents, and only when offset or limit is
        // non-null.
        builder.append("    if (offset != null) {\n");
        // For example, offset 20 and limit 10 drop the first 20 documents and keep the next 10.
        builder.append("      snapshots = snapshots.skip(offset);\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    if (limit != null) {\n");
        builder.append("      snapshots = snapshots.take(limit);\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    List<").append(dartClassName(table.getName())).append("> list;\n");
        builder.append("    int count;\n");
        // The total count is read separately from the first document of a collection named
        // <plural>Count, in the field of the same name; a missing value counts as 0.
        builder.append("    db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count').snapshots().first.then((val) {\n");
        builder.append("      count = val.documents[0].data['").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count'];\n");
        builder.append("      if (count == null) {\n");
        builder.append("        count = 0;\n");
        builder.append("      }\n");
        // Count and list arrive in two independent callbacks. Each callback completes only when
        // the other's value is already set, so whichever finishes second delivers Result(list,
        // count).
        builder.append("      if (count != null && list != null) {\n");
        builder.append("         if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(list, count));\n");
        builder.append("      }\n");
        builder.append("    });\n");
        builder.append("\n");
        builder.append("    snapshots.toList().then((result) {\n");
        // Each document's data map becomes a model through fromJson, in stream order.
        builder.append("      var tempList = List<").append(dartClassName(table.getName())).append(">();\n");
        builder.append("      result.forEach((f) {\n");
        builder.append("          tempList.add(").append(dartClassName(table.getName())).append(".fromJson(f.data));\n");
        builder.append("      });\n");
        builder.append("      list = tempList;\n");
        builder.append("\n");
        // Same check as in the count callback; isCompleted stops the two callbacks from both
        // completing the Future.
        builder.append("      if (count != null && list != null) {\n");
        builder.append("      if(!completer.isCompleted)  completer.complete(Result<").append(dartClassName(table.getName())).append(">(list, count));\n");
        builder.append("      }\n");
        builder.append("    });\n");
        builder.append("    return completer.future;\n");
        builder.append("  }\n");
        builder.append("\n");



        builder.append("  @override\n");
        builder.append("  Future update(t) {\n");
        builder.append("    //      TODO increase if is update db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count').snapshots().first.then((val) {\n");
        builder.append("//        count = val.documents[0].data['").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("Count'];\n");
        builder.append("\n");
        // update mirrors delete: it reads the document inside a transaction by the first primary
        // key, then writes t.toJson() over it.
        builder.append("    final TransactionHandler updateTransaction = (Transaction tx) async {\n");
        builder.append("      final DocumentSnapshot ds =\n");
        builder.append("          await tx.get(db.collection('").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append("').document(");
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                builder.append("t.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(".toString()");
                break;
            }
        }
        builder.append("));\n");
        builder.append("\n");
        // Firestore's update fails when the document does not exist, and the catchError below
        // turns that failure into false.
        builder.append("      await tx.update(ds.reference, t.toJson());\n");
        builder.append("      return {'updated': true};\n");
        builder.append("    };\n");
        builder.append("\n");
        builder.append("    return Firestore.instance\n");
        builder.append("        .runTransaction(updateTransaction)\n");
        // Resolves to true from the map on success and to false on any error, as delete does.
        builder.append("        .then((result) => result['updated'])\n");
        builder.append("        .catchError((error) {\n");
        builder.append("      print('error: $error');\n");
        builder.append("      return false;\n");
        builder.append("    });\n");
        builder.append("  }\n");
        builder.append("\n");


        builder.append("}\n");
        return builder.toString();
    }


}
