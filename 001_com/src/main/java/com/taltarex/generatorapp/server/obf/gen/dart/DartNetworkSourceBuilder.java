/*
 * Generates the Dart source for a table's network data-access class and returns it as a string.
 * The class is a singleton with methods to fetch one row by its key values, fetch a page, update,
 * delete, and one paged lookup for each many-to-one reference. Every generated method first awaits
 * Util.getGUID() and sends that value as the device_id header. It then builds an HTTPS URI from
 * HOST and the ITEM prefix plus an endpoint constant. Each method returns the future of a
 * Completer, and every completion is guarded by isCompleted. As a side effect, render() adds label
 * keys to the messageKeys set that the caller passes in.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public final class DartNetworkSourceBuilder extends DartNetworkGenerator {



    /**
     * Forwards everything to DartNetworkGenerator. The messageKeys set is kept by reference and
     * filled during render(), so the caller sees the keys that rendering adds.
     */
    public DartNetworkSourceBuilder(File output, Table table, Set<String> messageKeys) {
        super(output, table, messageKeys);
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append("import 'dart:async';\n");
        sb.append("import 'dart:convert';\n");

        // Imports the table's own model class. The loop below adds one import for each many-to-one
        // reference, so the parameter types of the getXByY methods generated at the end resolve.
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        if (table.getManyToOneReferences().size() > 0) {
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append(".dart';\n");
            }
        }
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart';\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");
        sb.append("import 'package:http/http.dart' as http;\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(networkPath).append("/Constants.dart';\n");

        sb.append("\n");
        sb.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network extends DataAccess<").append(dartClassName(table.getName())).append("> {\n");

        // Generated singleton: a static final field named after the camel-cased table holds the
        // one instance made through the private _internal constructor, and instance() returns that
        // field.
        sb.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network._internal();\n");


        sb.append("\n");
        // ITEM is the camel-cased table name plus "/". HOST, SINGLE_ITEM, ITEM_LIST,
        // ITEM_SAVE_OR_UPDATE and ITEM_DELETE are not declared in the generated class, so they
        // have to come from the imported files.
        sb.append("  static const ITEM = " + "\"" + JavaEntityGenerator2.toCamelCase(table.getName()) + "/\"" + ";\n");
        sb.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network instance() {\n");
        sb.append("    return ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network._internal();\n");

        sb.append("\n");
        sb.append("\n");

        sb.append("  Future<").append(dartClassName(table.getName())).append("> get(");
        // Emits one "Object <key>, " for each primary key and then removes the trailing comma and
        // space with the two deleteCharAt calls. For keys orderId and lineNo this yields "Object
        // orderId, Object lineNo". A table with no key falls back to a single "Object id".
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
        sb.append(") async {\n");
        sb.append("\n");
        sb.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
        sb.append("    Util.getGUID().then((guid) {\n");
        sb.append("var uri = Uri.https(HOST,  ITEM + SINGLE_ITEM, { \"id\" : ");

        // Builds the query map. The first key always goes under "id", and each later key is
        // prefixed by ".toString(), \"<name>\" : ". For keys orderId and lineNo the result is {
        // "id" : orderId.toString(), "lineNo" : lineNo.toString() }. With no key it becomes { "id"
        // : id.toString() }.
        pkFound = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                if (pkFound) {
                    sb.append(".toString(), \"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\" : ");
                }
                sb.append(JavaEntityGenerator2.toCamelCase(property.getName()));
                pkFound = true;
            }
        }
        if (!pkFound) {
            sb.append("id");
        }
        sb.append(".toString() });\n");
        sb.append("    http\n");
        sb.append("        .get(uri, headers: {device_id: guid})\n");
        // In the generated code a transport error completes the future with the error "". The
        // isCompleted guards matter because the following then callback can still run and try to
        // complete again.
        sb.append("        .catchError((resp) {\n");
        sb.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
        sb.append("    }).then((response) {\n");
        // Builds a placeholder object with every property passed as a named argument, then
        // replaces it with fromJson on a successful response. The trailing ", " before ")" is left
        // in place, which Dart argument lists accept.
        sb.append("      var result =  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");
        for (Property property : table.getProperties()) {
            if (property.isDisplayField()) {
                if(property.isDisplayField()) {

                    if (property.isText()) {
                        // As a side effect of rendering, each text display field adds a label key
                        // to the shared set. For a table named "Order Item" the key is
                        // "no_order_item_selected". Because messageKeys is a Set, repeated fields
                        // and repeated renders add it only once.
                        messageKeys.add("no_"+table.getName().toLowerCase().replaceAll(" " , "_") + "_selected");
                        // Text and non-text display fields both get dartZeroValue; the only
                        // difference in the text branch is the message key added above.
                        sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(property)).append(", ");
                    } else {
                        sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(property)).append(", ");
                    }
                }else{
                    sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(property)).append(", ");
                }
            } else {
                sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(property)).append(", ");

            }
        }
        sb.append(");\n");
        // A null response completes with null. A non-2xx status completes with the error
        // "<status>_<body>", so a 404 with body "missing" produces "404_missing".
        sb.append("      if (response == null) {\n");
        sb.append("         if(!completer.isCompleted) completer.complete(null);\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        sb.append("      //If there was an error return an empty list\n");
        sb.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
        sb.append("        if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        // A success is expected to carry a single JSON object, which is decoded into a map and
        // turned into the model class.
        sb.append("      Map<String, dynamic> list = json.decode(response.body);\n");
        sb.append("      result = ").append(dartClassName(table.getName())).append(".fromJson(list);\n");
        sb.append("       if(!completer.isCompleted) completer.complete(result);\n");
        sb.append("    });\n");
        sb.append("    });\n");
        sb.append("    return completer.future;\n");
        sb.append("  }\n");
        sb.append("\n");
        // getPage sends limit and offset as query strings. Unlike get, a transport error completes
        // with an empty Result and count 0 instead of an error.
        sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") async {\n");
        sb.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
        sb.append("    Util.getGUID().then((guid) {\n");
        sb.append("var uri = Uri.https(HOST,  ITEM + ITEM_LIST, { \"limit\" : limit.toString() , \"offset\" : offset.toString() });\n");
        sb.append("    http\n");
        sb.append("        .get(uri\n");
        sb.append(", headers: {device_id: guid})\n");
        sb.append("        .catchError((resp) {\n");
        sb.append("      print(resp); if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
        sb.append("    }).then((response) {\n");
        sb.append("      var result = Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[], 0);\n");
        sb.append("      if (response == null) {\n");
        sb.append("         if(!completer.isCompleted) completer.complete(result);\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        sb.append("      //If there was an error return an empty list\n");
        sb.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
        sb.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        sb.append("      Map<String, dynamic> list = json.decode(response.body);\n");
        // The response must be an object with "list" and "count". A missing "list" gives an empty
        // list, and "count" is cast straight to int.
        sb.append("      result = Result<").append(dartClassName(table.getName())).append(">(\n");
        sb.append("          list[\"list\"] != null\n");

        sb.append("              ? (Util.asList(list[\"list\"]) as List)\n");
        sb.append("                  .map((i) => ").append(dartClassName(table.getName())).append(".fromJson(i))\n");
        sb.append("                  .toList()\n");
        sb.append("              : [],\n");

        sb.append("          list[\"count\"] as int);\n");
        sb.append("       if(!completer.isCompleted) completer.complete(result);\n");
        sb.append("    });\n");
        sb.append("    });\n");
        sb.append("    return completer.future;\n");


        sb.append("  }\n");
        sb.append("\n");
        // Generated update takes one untyped parameter named after the camel-cased table.
        // jsonEncode serialises it through its toJson method, which dart:convert calls for objects
        // it cannot encode directly.
        sb.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
        sb.append("    Completer<String> completer = Completer<String>();\n");
        sb.append("    Util.getGUID().then((guid) {\n");
        sb.append("    var uri = Uri.https(HOST,  ITEM + ITEM_SAVE_OR_UPDATE, {});\n");
        sb.append("    http.post(uri , headers: {device_id: guid},\n");
        sb.append("            body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("))\n");
        sb.append("        .catchError((resp) {\n");
        sb.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
        sb.append("    }).then((response) {\n");
        // This placeholder constructor is written after a Dart line comment marker. Nothing
        // appended by the loop below contains a newline until ");\n", so the whole call stays on
        // that commented-out line.
        sb.append("//      var result = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");
        for (Property property : table.getProperties()) {
            if (property.isDisplayField()) {
                // field types with ordinals 4 and 6 get a "No ... Selected" placeholder
                if (property.getType().ordinal() == 6 || property.getType().ordinal() == 4) {
                    sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": \"No ").append(JavaEntityGenerator2.toClassName(table.getName())).append(" Selected\", ");
                } else {
                    sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(property)).append(", ");
                }
            } else {
                sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(property)).append(", ");

            }
        }
        sb.append(");\n");
        // Update reports results as strings. A null response completes with "update_failed", and a
        // non-2xx status gives the error "<status>_<body>update_failed". On success the raw
        // response body is the value.
        sb.append("      if (response == null) {\n");
        sb.append("         if(!completer.isCompleted) completer.complete(\"update_failed\");\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        sb.append("      //If there was an error return an empty list\n");
        sb.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
        sb.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body+\"update_failed\");\n");
        sb.append("        return;\n");
        sb.append("      }\n");
        sb.append("//      Map<String, dynamic> list = json.decode(response.body);\n");
        sb.append("//      result = ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(list);\n");
        sb.append("       if(!completer.isCompleted) completer.complete(response.body);\n");
        sb.append("    });\n");
        sb.append("    });\n");
        sb.append("    return completer.future;\n");
        sb.append("  }\n");
        sb.append("\n");
        // Generated delete posts the object's toJson() output to the delete endpoint. It completes
        // with "" on success and also when the response is null, so callers cannot tell those two
        // cases apart by the value.
        sb.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");


        sb.append("    Completer<String> completer = Completer<String>();\n");
        sb.append("    Util.getGUID().then((guid) {\n");
        sb.append("    var uri = Uri.https(HOST,  ITEM + ITEM_DELETE, {});\n");
        sb.append("    http.post(uri, headers: {device_id: guid},\n");
        sb.append("        body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".toJson()))\n");
        sb.append("        .catchError((resp) {\n");
        sb.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
        sb.append("    }).then((response) {\n");
        sb.append("      if (response == null) {\n");
        sb.append("         if(!completer.isCompleted) completer.complete(\"\");\n");
        sb.append("        return \"\";\n");
        sb.append("      }\n");
        sb.append("      //If there was an error return an empty list\n");
        sb.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
        sb.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
        sb.append("        return \"\";\n");
        sb.append("      }\n");
        sb.append("       if(!completer.isCompleted) completer.complete(\"\");\n");
        sb.append("      return \"\";\n");
        sb.append("    });\n");
        sb.append("    });\n");
        sb.append("    return completer.future;\n");
        sb.append("  }\n");


        if (table.getManyToOneReferences().size() > 0) {

            // For each many-to-one reference, generates get<plural table>By<reference class>,
            // which takes the referenced object plus offset and limit. The endpoint path is ITEM
            // followed by that same method name.
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").append(dartClassName(table.getManyToOneReferences().get(i).getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(",int offset, int limit").append(") {\n");
                sb.append("\n");
                sb.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");

                sb.append("    Util.getGUID().then((guid) {\n");
                sb.append("    var uri = Uri.https(HOST,  ITEM + \"get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("\", { \"limit\" : limit.toString() , \"offset\" : offset.toString() });\n");
                // The referenced object's JSON is posted as the body, while limit and offset
                // travel in the query. Error handling matches getPage: a transport failure or null
                // response gives an empty Result, and a non-2xx status gives "<status>_<body>".
                sb.append("    http.post(uri, headers: {device_id: guid},\n");
                sb.append("        body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(".toJson()))\n");
                sb.append("        .catchError((resp) {\n");
                sb.append("      print(resp); if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
                sb.append("    }).then((response) {\n");
                sb.append("      if (response == null) {\n");
                sb.append("        if(!completer.isCompleted)  completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
                sb.append("        return \"\";\n");
                sb.append("      }\n");
                sb.append("      //If there was an error return an empty list\n");
                sb.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
                sb.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
                sb.append("        return \"\";\n");
                sb.append("      }\n");

                sb.append("   Map<String, dynamic> list = json.decode(response.body);\n");
                sb.append("        Result result = Result<").append(dartClassName(table.getName())).append(">(\n");
                sb.append("                list[\"list\"] != null\n");
                sb.append("                        ? (Util.asList(list[\"list\"]) as List)\n");
                sb.append("                        .map((i) => ").append(dartClassName(table.getName())).append(".fromJson(i))\n");
                sb.append("                        .toList()\n");
                sb.append("                        : [],\n");
                sb.append("                list[\"count\"] as int);\n");
                sb.append("         if(!completer.isCompleted) completer.complete(result);\n");
                sb.append("        return \"\";\n");
                sb.append("    });\n");
                sb.append("    });\n");
                sb.append("    return completer.future;\n");
                sb.append("  }\n");
            }
        }
        sb.append("}\n");


        return sb.toString();
    }

}
