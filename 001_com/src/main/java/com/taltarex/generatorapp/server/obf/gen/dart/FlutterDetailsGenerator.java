/*
 * Renders a Flutter details screen for one table: a StatefulWidget that holds the list screen's
 * state object and an isLarge flag, plus its State class. On large layouts the state returns only
 * a card of field texts. Otherwise it wraps a Hero and that card in a Scaffold whose title is a
 * localised string. Building the output also records the title's localisation key in messageKeys,
 * and the Hero's tag lines are written through AppManager.visitDisplayField with a
 * DetailsTagWriter that shares this builder.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public final class FlutterDetailsGenerator extends DartModelGenerator {

    /**
     * File, table and messageKeys go to DartModelGenerator, whose table and messageKeys fields
     * render uses.
     */
    public FlutterDetailsGenerator(File file, Table table, boolean inState, Set<String> messageKeys) {
        super(file, table, messageKeys);
    }


    @Override
    final protected String render() {

        StringBuilder builder = new StringBuilder();

        builder.append("import 'package:flutter/material.dart';\n");
        // Imports the model from modelPath and the <ClassName>List screen from library, each with
        // dots turned into slashes, so a value like a.b becomes a/b in the package URI.
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(library.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append("List.dart';\n");
        builder.append("import 'package:").append(snakeProjectName()).append("/i18n/AppLocalizations.dart';\n");
        builder.append("\n");

        // The widget's fields are assignable rather than final, so the generated file carries an
        // analyzer ignore for must_be_immutable.
        builder.append("// ignore: must_be_immutable\n");
        builder.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Details extends StatefulWidget {\n");
        // The widget keeps the list screen's state object and reads the selected row through it as
        // <table>State.detail.
        builder.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Details(this.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("State, this.isLarge);\n");
        builder.append("\n");
        builder.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListState ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("State;\n");
        builder.append("  bool isLarge;\n");
        builder.append("\n");
        builder.append("  @override\n");
        builder.append("  State<StatefulWidget> createState() => _").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailsState();\n");
        builder.append("}\n");
        builder.append("\n");
        builder.append("class _").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailsState extends State<").append(JavaEntityGenerator2.toClassName(table.getName())).append("Details> {\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("  @override\n");
        builder.append("  void initState() {\n");
        builder.append("    super.initState();\n");
        builder.append("  }\n");
        builder.append("\n");
        builder.append("  @override\n");
        builder.append("  Widget build(BuildContext context) {\n");
        // On large layouts the details render as the bare card, with no Scaffold, app bar or Hero.
        builder.append("    if (widget.isLarge) {\n");
        builder.append("      return content();\n");
        builder.append("    }\n");
        builder.append("    return Scaffold(\n");

        // Adds "<ClassName>_details" to messageKeys, the same name used as the AppLocalizations
        // getter on the next line; the two strings must stay identical.
        messageKeys.add(JavaEntityGenerator2.toClassName(table.getName()) + "_details");
        builder.append("      appBar: AppBar(title: Text(AppLocalizations.of(context).").append(JavaEntityGenerator2.toClassName(table.getName())).append("_details),),\n");

        builder.append("      body: Container(\n");
        builder.append("        child: Padding(\n");
        builder.append("          padding: EdgeInsets.all(8.0),\n");
        builder.append("          child: Column(\n");
        builder.append("            children: <Widget>[\n");
        builder.append("              Hero(\n");
        // The Hero gets an empty Container as its child; the image line after it is written as a
        // Dart comment.
        builder.append("                  child: Container(),//  child: Image.network(widget.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("State.detail.url),\n");

        // For each property visitDisplayField hands it, the writer appends a tag line straight
        // into this builder, inside the Hero opened above.
        AppManager.visitDisplayField(table, new DetailsTagWriter(
                FlutterDetailsGenerator.this,
                builder));

        builder.append("              ),\n");
        builder.append("              content(),\n");
        builder.append("            ],\n");
        builder.append("          ),\n");
        builder.append("        ),\n");
        builder.append("      ),\n");
        builder.append("    );\n");
        builder.append("  }\n");
        builder.append("\n");
        // content() builds the card of field texts that both layouts use.
        builder.append("  Widget content() {\n");
        builder.append("    return Card(\n");
        builder.append("      child: Padding(\n");
        builder.append("          padding: EdgeInsets.all(8.0),\n");
        builder.append("          child: Column(\n");
        builder.append("            mainAxisAlignment: MainAxisAlignment.start,\n");
        builder.append("            crossAxisAlignment: CrossAxisAlignment.center,\n");
        builder.append("            mainAxisSize: MainAxisSize.max,\n");
        builder.append("            children: [\n");

        // Set once any display field line is written; it decides whether the fallback below runs.
        boolean added = false;
        for (Property p : table.getProperties()) {
            // Only properties marked as display fields with type ordinal 4, 5 or 6 are written,
            // each passed to Text directly. A display field with ordinal 5 gives one Text line;
            // one with ordinal 2 gives none.
            if (p.isDisplayField() && (p.getType().ordinal() == 5 || p.getType().ordinal() == 6 || p.getType().ordinal() == 4)) {
                builder.append("               Text(widget.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("State.detail!.").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("),\n");
                added = true;
            }
        }
        // fall back to the first property when no display field was written
        if (!added && table.getProperties().size() > 0) {
            // The fallback uses the first property and calls toString() on it, so Text gets a
            // String whatever the property type; a table without properties leaves the children
            // list empty.
            builder.append("               Text(widget.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("State.detail!.").append(JavaEntityGenerator2.toCamelCase(table.getProperties().get(0).getName())).append(".toString()),\n");
        }
        builder.append("            ],\n");
        builder.append("          )),\n");
        builder.append("    );\n");
        builder.append("  }\n");
        builder.append("}\n");
        return builder.toString();
    }


}
