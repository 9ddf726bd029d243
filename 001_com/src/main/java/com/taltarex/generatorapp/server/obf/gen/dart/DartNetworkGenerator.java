/*
 * Builds, as one string, the Dart source of a network class for a single table, from the Table and
 * project paths handed to the constructor. render() appends everything to one StringBuilder in
 * file order: imports, a singleton, the single-item, paged, save and delete requests, then one
 * paged lookup per many-to-one reference. Each emitted request wraps an http call in a Completer
 * that is settled at most once, turning transport errors, null responses and non-2xx statuses into
 * an empty value or an error string. Rendering also adds message keys to the set passed in, so the
 * caller's set grows as a side effect.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

/**
 * Emits the Dart source of a `<ClassName>Network` singleton that extends DataAccess. It has get,
 * getPage, update and delete, plus one paged lookup per many-to-one reference. modelPath,
 * networkPath, dartClassName and snakeProjectName are not declared here, so they come from
 * DartModelGenerator.
 */
public class DartNetworkGenerator extends DartModelGenerator {

	/**
	 * Only forwards to DartModelGenerator; messageKeys is the shared set that render() adds
	 * "no_..._selected" keys to.
	 */
	public DartNetworkGenerator(File root, Table table, Set<String> messageKeys) {
		super(root, table, messageKeys);
	}

	@Override
	protected String render() {
		// Everything is appended to this one builder, so the append order is the exact layout of
		// the Dart file, and the imports must precede the class body.
		StringBuilder builder = new StringBuilder();
		builder.append("import 'dart:async';\n");
		builder.append("import 'dart:convert';\n");
		// Imports the table's own model file at package:<snake project
		// name>/<modelPath>/<ClassName>.dart.
		builder.append("import 'package:")
				.append(snakeProjectName())
				.append("/")
				.append(modelPath)
				.append("/")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(".dart")
				.append("';\n");
		if (table.getManyToOneReferences().size() > 0) {
			// One model import per many-to-one reference, because the lookup methods emitted at
			// the end take the referenced Dart type as a parameter.
			for (int i=0; i< table.getManyToOneReferences().size(); i++) {
				builder.append("import 'package:")
						.append(snakeProjectName())
						.append("/")
						.append(modelPath)
						.append("/")
						.append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName()))
						.append(".dart")
						.append("';\n");
			}
		}
		// Result, DataAccess, utils (which supplies Util.asList) and Constants.dart come from
		// fixed locations; Constants.dart sits under networkPath rather than modelPath.
		builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart").append("';\n");
		builder.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart").append("';\n");
		builder.append("import 'package:http/http.dart' as http;\n");
		builder.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");
		builder.append("import 'package:").append(snakeProjectName()).append("/").append(networkPath).append("/Constants.dart';\n");
		builder.append("\n");
		builder.append("class ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("Network extends DataAccess<")
				.append(dartClassName(table.getName()))
				.append("> {\n");
		// The singleton is a static final field named after the camel-cased table and built
		// through the private _internal constructor emitted below; instance() returns that same
		// object on every call.
		builder.append("  static final ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("Network ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append(" = ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("Network._internal();\n");
		builder.append("\n");
		// ITEM is the camel-cased table name plus a slash, and every request path below starts
		// with it.
		builder.append("  static const ITEM = \"").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("/\";\n");
		builder.append("  static ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("Network instance() {\n");
		builder.append("    return ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
		builder.append("  }\n");
		builder.append("\n");
		// A private named constructor, so Dart code outside this library reaches the object only
		// through the static field or instance().
		builder.append("  ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("Network._internal();\n");
		builder.append("\n");
		builder.append("\n");
		builder.append("  Future<").append(dartClassName(table.getName())).append("> get(");
		// Despite its name, isFirst records whether any primary key was seen. Each key adds
		// "Object name, ", so keys orderId and lineNo give "Object orderId, Object lineNo, "
		// before trimming. With no key the parameter falls back to "Object id".
		boolean isFirst = false;
		for(Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				builder.append("Object ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(", ");
				isFirst = true;
			}
		}
		if (isFirst) {
			// The two deletes strip the trailing space and comma left by the last key.
			builder.deleteCharAt(builder.length()-1);
			builder.deleteCharAt(builder.length()-1);
		} else {
			builder.append("Object id");
		}
		builder.append(") async {\n");
		builder.append("\n");
		// The method returns completer.future at once; the callback chain below settles it when
		// the http call finishes.
		builder.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
		// The first key's value always goes under the query name "id". Each later key first closes
		// the previous value with .toString() and then opens its own entry. Keys orderId and
		// lineNo give { "id" : orderId.toString(), "lineNo" : lineNo.toString() }. With no key,
		// the get parameter id is used.
		builder.append("var uri = Uri.https(HOST,  ITEM + SINGLE_ITEM, { \"id\" : ");
		isFirst = false;
		for(Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				if (isFirst) {
					builder.append(".toString(), \"").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("\" : ");
				}
				builder.append(JavaEntityGenerator2.toCamelCase(p.getName()));
				isFirst = true;
			}
		}
		if (!isFirst) {
			builder.append("id");
		}
		builder.append(".toString() });\n");
		builder.append("    http\n");
		builder.append("        .get(uri)\n");
		// The catchError handler returns nothing, so the following then() still runs, with a null
		// response. The isCompleted checks keep the Completer from being settled twice, which Dart
		// rejects with a StateError.
		builder.append("        .catchError((resp) {\n");
		builder.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
		builder.append("    }).then((response) {\n");
		// Emits a placeholder object that fromJson replaces on success. Display fields get
		// dartZeroValue and all other properties get initialValueLiteral.
		builder.append("      var result =  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");
		for(Property p : table.getProperties()) {
			if (p.isDisplayField()) {
				if (p.isDisplayField()) {
					if (p.isText()) {
						// Side effect: each text display field adds a key to the shared messageKeys
						// set passed to the constructor. Table "Order Item" adds
						// "no_order_item_selected".
						messageKeys.add(new StringBuilder().append("no_")
								.append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_selected").toString());
						builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": " )
								.append(FlutterAppGenerator.dartZeroValue(p)).append(", ");
					} else {
						builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": " )
								.append(FlutterAppGenerator.dartZeroValue(p)).append(", ");
					}
				} else {
					builder.append(JavaEntityGenerator2.toCamelCase(p.getName()))
							.append(": ").append(FlutterAppGenerator.initialValueLiteral(p)).append(", ");
				}
			} else {
				builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(p)).append(", ");
			}
		}
		builder.append(");\n");
		// A null response follows a caught transport error, when the Completer already holds an
		// error, so complete(null) takes effect only if nothing settled it first.
		builder.append("      if (response == null) {\n");
		builder.append("         if(!completer.isCompleted) completer.complete(null);\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		builder.append("      //If there was an error return an empty list\n");
		// Any status outside 200–299 fails the future with "<status>_<body>", for example "404_Not
		// found".
		builder.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
		builder.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		// The body must decode to a JSON object, which fromJson turns into the returned model.
		builder.append("      Map<String, dynamic> list = json.decode(response.body);\n");
		builder.append("      result = ").append(dartClassName(table.getName())).append(".fromJson(list);\n");
		builder.append("       if(!completer.isCompleted) completer.complete(result);\n");
		builder.append("    });\n");
		builder.append("    return completer.future;\n");
		builder.append("  }\n");
		builder.append("\n");
		// getPage sends limit and offset as query strings to ITEM + ITEM_LIST. Unlike get, a
		// transport error resolves to an empty Result with count 0 rather than an error.
		builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit");
		builder.append(") async {\n");
		builder.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
		builder.append("var uri = Uri.https(HOST,  ITEM + ITEM_LIST, { \"limit\" : limit.toString() , \"offset\" : offset.toString() });\n");
		builder.append("    http\n");
		builder.append("        .get(uri)\n");
		builder.append("        .catchError((resp) {\n");
		builder.append("      print(resp); if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
		builder.append("    }).then((response) {\n");
		builder.append("      var result = Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[], 0);\n");
		builder.append("      if (response == null) {\n");
		builder.append("         if(!completer.isCompleted) completer.complete(result);\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		builder.append("      //If there was an error return an empty list\n");
		builder.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
		builder.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		builder.append("      Map<String, dynamic> list = json.decode(response.body);\n");
		// The decoded object's "list" entry goes through Util.asList and fromJson, and a missing
		// entry becomes an empty list. Its "count" entry is cast to int and becomes the Result's
		// total.
		builder.append("      result = Result<").append(dartClassName(table.getName())).append(">(\n");
		builder.append("          list[\"list\"] != null\n");
		builder.append("              ? (Util.asList(list[\"list\"]) as List)\n");
		builder.append("                  .map((i) => ").append(dartClassName(table.getName())).append(".fromJson(i))\n");
		builder.append("                  .toList()\n");
		builder.append("              : [],\n");
		builder.append("          list[\"count\"] as int);\n");
		builder.append("       if(!completer.isCompleted) completer.complete(result);\n");
		builder.append("    });\n");
		builder.append("    return completer.future;\n");
		builder.append("  }\n");
		builder.append("\n");
		// update takes one untyped parameter named after the camel-cased table, posts jsonEncode
		// of it to ITEM + ITEM_SAVE_OR_UPDATE and completes with the raw response body.
		builder.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
		builder.append("    Completer<String> completer = Completer<String>();\n");
		builder.append("    var uri = Uri.https(HOST,  ITEM + ITEM_SAVE_OR_UPDATE, {});\n");
		builder.append("    http.post(uri,\n");
		builder.append("            body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("))\n");
		builder.append("        .catchError((resp) {\n");
		builder.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
		builder.append("    }).then((response) {\n");
		// This emitted line starts with //, and the property loop appends to it without a newline
		// before ");\n", so the whole placeholder constructor call stays inside that Dart comment.
		builder.append("//      var result = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");

		for(Property p : table.getProperties()) {
			if (p.isDisplayField()) {
				// property types with ordinals 4 and 6 get a "No ... Selected" placeholder
				if (p.getType().ordinal() == 6 || p.getType().ordinal() == 4) {
					// Such display fields get the string literal "No <ClassName> Selected"; other
					// display fields and non-display fields use initialValueLiteral.
					builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": \"No ").append(JavaEntityGenerator2.toClassName(table.getName())).append(" Selected\", ");
				} else {
					builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": " ).append(FlutterAppGenerator.initialValueLiteral(p)).append(", ");
				}
			} else {
				builder.append(JavaEntityGenerator2.toCamelCase(p.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(p)).append(", ");
			}
		}
		builder.append(");\n");
		// A null response completes normally with the value "update_failed", while a non-2xx
		// status fails with "<status>_<body>update_failed".
		builder.append("      if (response == null) {\n");
		builder.append("         if(!completer.isCompleted) completer.complete(\"update_failed\");\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		builder.append("      //If there was an error return an empty list\n");
		builder.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
		builder.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body+\"update_failed\");\n");
		builder.append("        return;\n");
		builder.append("      }\n");
		builder.append("//      Map<String, dynamic> list = json.decode(response.body);\n");
		builder.append("//      result = ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".fromJson(list);\n");
		builder.append("       if(!completer.isCompleted) completer.complete(response.body);\n");
		builder.append("    });\n");
		builder.append("    return completer.future;\n");
		builder.append("  }\n");
		builder.append("\n");
		// delete posts the object's toJson() encoding to ITEM + ITEM_DELETE. It completes with an
		// empty string both on success and on a null response; the return "" lines only give the
		// then() callback a value.
		builder.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
		builder.append("    Completer<String> completer = Completer<String>();\n");
		builder.append("    var uri = Uri.https(HOST,  ITEM + ITEM_DELETE, {});\n");
		builder.append("    http.post(uri,\n");
		builder.append("        body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".toJson()))\n");
		builder.append("        .catchError((resp) {\n");
		builder.append("      print(resp); if(!completer.isCompleted) completer.completeError(\"\");\n");
		builder.append("    }).then((response) {\n");
		builder.append("      if (response == null) {\n");
		builder.append("         if(!completer.isCompleted) completer.complete(\"\");\n");
		builder.append("        return \"\";\n");
		builder.append("      }\n");
		builder.append("      //If there was an error return an empty list\n");
		builder.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
		builder.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
		builder.append("        return \"\";\n");
		builder.append("      }\n");
		builder.append("       if(!completer.isCompleted) completer.complete(\"\");\n");
		builder.append("      return \"\";\n");
		builder.append("    });\n");
		builder.append("    return completer.future;\n");
		builder.append("  }\n");

		// One lookup per many-to-one reference, named get<pluralized table>By<reference class>. It
		// takes the referenced object plus offset and limit.
		if (table.getManyToOneReferences().size() > 0) {
			for (int i=0; i< table.getManyToOneReferences().size(); i++) {
				builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").append(dartClassName(table.getManyToOneReferences().get(i).getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(",int offset, int limit").append(") {\n");
				builder.append("\n");
				builder.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
				// The path after ITEM is built exactly like the method name, so the Dart method
				// name and its request segment stay identical.
				builder.append("    var uri = Uri.https(HOST,  ITEM + \"get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("\", { \"limit\" : limit.toString() , \"offset\" : offset.toString() });\n");
				builder.append("    http.post(uri,\n");
				// The referenced object's toJson() encoding is the POST body, while limit and
				// offset travel in the query string as in getPage.
				builder.append("        body: jsonEncode(").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(".toJson()))\n");
				builder.append("        .catchError((resp) {\n");
				// As in getPage, transport errors and null responses resolve to an empty Result
				// with count 0; only a non-2xx status produces an error.
				builder.append("      print(resp); if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
				builder.append("    }).then((response) {\n");
				builder.append("      if (response == null) {\n");
				builder.append("         if(!completer.isCompleted) completer.complete(Result<").append(dartClassName(table.getName())).append(">(<").append(dartClassName(table.getName())).append(">[],0));\n");
				builder.append("        return \"\";\n");
				builder.append("      }\n");
				builder.append("      //If there was an error return an empty list\n");
				builder.append("      if (response.statusCode < 200 || response.statusCode >= 300) {\n");
				builder.append("         if(!completer.isCompleted) completer.completeError(response.statusCode.toString()+\"_\"+response.body);\n");
				builder.append("        return \"\";\n");
				builder.append("      }\n");
				builder.append("   Map<String, dynamic> list = json.decode(response.body);\n");
				// The response is parsed the same way as in getPage: a "list" entry mapped through
				// fromJson, or an empty list, plus an int "count".
				builder.append("        Result result = Result<").append(dartClassName(table.getName())).append(">(\n");
				builder.append("                list[\"list\"] != null\n");
				builder.append("                        ? (Util.asList(list[\"list\"]) as List)\n");
				builder.append("                        .map((i) => ").append(dartClassName(table.getName())).append(".fromJson(i))\n");
				builder.append("                        .toList()\n");
				builder.append("                        : [],\n");
				builder.append("                list[\"count\"] as int);\n");
				builder.append("         if(!completer.isCompleted) completer.complete(result);\n");
				builder.append("        return \"\";\n");
				builder.append("    });\n");
				builder.append("    return completer.future;\n");
				builder.append("  }\n");
			}
		}

		// Closes the class opened after the imports; the returned string is the complete Dart
		// file.
		builder.append("}\n");
		return builder.toString();
	}

}
