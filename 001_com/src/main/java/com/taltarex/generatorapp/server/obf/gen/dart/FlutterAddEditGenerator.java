/*
 * Generates, as one Dart source string, an add/edit form screen for one table: a StatefulWidget
 * that holds the list screen's state and a layout flag, plus a State class that edits that state's
 * `detail` record. `render` scans the table's properties and many-to-one references several times,
 * once for each section of the Dart class: fields, picker dialogs, `initState`, `dispose`,
 * `build`, dropdown helpers, the form body, save and cancel, and optional location code. Names
 * written in one pass must match names written in a later pass, for example `current…`,
 * `hideCurrent…`, `init…`, `_textController…` and `_dropdown…`. Each localization key the Dart
 * code reads is added to the shared `messageKeys` set while the text is written.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders the Dart source of a `<Table>AddEdit` StatefulWidget and its State class. Each
 * localization key used by the emitted code is added to `messageKeys` as it is written, and the key
 * string must equal the `AppLocalizations.of(context).…` getter emitted beside it.
 */
public final class FlutterAddEditGenerator extends DartModelGenerator {
    /**
     * Only passes the output folder, table and shared key set to DartModelGenerator; `table`,
     * `messageKeys`, `modelPath` and `library` used by `render` come from that superclass.
     */
    public FlutterAddEditGenerator(final File folder, final Table table, final Set<String> messageKeys) {
        super(folder, table, messageKeys);
    }

    /**
     * Builds the whole file in one StringBuilder in a fixed order and returns it. Calling it also
     * fills `messageKeys`; since that is a Set, rendering the same table again adds no duplicates.
     */
    @Override
    protected final String render() {
        // One property with type ordinal 13 is enough to add the location import, the `Location`
        // field, the `initLocation` call and method, and the `checkNull` helper. Every ordinal-13
        // property later gets Altitude/Latitude/Longitude handling.
        var hasLocation = false;
        for (final var prop : table.getProperties()) {
            if (prop.getType().ordinal() == 13) {
                hasLocation = true;
                break;
            }
        }

        final var result = new StringBuilder();

        result.append("import 'package:flutter/material.dart';\n");
        if (hasLocation) {
            result.append("import 'package:location/location.dart';\n");
        }
        // `modelPath` is package-style with dots, so dots become slashes for the Dart import path.
        // For example, "model.entity" with table "car" gives
        // `package:<project>/model/entity/Car.dart`.
        result.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(capitalize(table.getName())).append(".dart';\n");
        result.append("import 'package:").append(snakeProjectName()).append("/viewModel/").append(capitalize(table.getName())).append("ViewModel.dart';\n");
        for (final var neighbourTable : table.getManyToOneReferences()) {
            // A self-reference is skipped here because this table's own model and ViewModel were
            // already imported on the two lines above, and Dart would otherwise see the same
            // import twice.
            if (neighbourTable.getId() != table.getId()) {
                result.append("import 'package:").append(snakeProjectName()).append("/viewModel/").append(capitalize(neighbourTable.getName())).append("ViewModel.dart';\n");
                result.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(capitalize(neighbourTable.getName())).append(".dart';\n");
            }
        }
        // This import supplies the `<Table>ListState` type used for the widget's state field and
        // for `load()` after save or cancel.
        result.append("import 'package:").append(snakeProjectName()).append("/").append(library).append("/").append(capitalize(table.getName())).append("List.dart';\n");
        result.append("\n");
        result.append("import 'package:").append(snakeProjectName()).append("/i18n/AppLocalizations.dart';\n");
        result.append("\n");
        // Both widget fields are plain mutable fields assigned by the constructor, so the lint
        // about StatefulWidget immutability is silenced instead of making them final.
        result.append("// ignore: must_be_immutable\n");
        result.append("class ").append(capitalize(table.getName())).append("AddEdit extends StatefulWidget {\n");
        result.append("  ").append(capitalize(table.getName())).append("AddEdit(this.").append(uncapitalize(table.getName())).append("State, this.isLarge);\n");
        result.append("\n");
        result.append("  ").append(capitalize(table.getName())).append("ListState ").append(uncapitalize(table.getName())).append("State;\n");
        result.append("  bool isLarge;\n");
        result.append("\n");
        result.append("  @override\n");
        result.append("  State<StatefulWidget> createState() => _").append(capitalize(table.getName())).append("AddEditState();\n");
        result.append("}\n");
        result.append("\n");
        result.append("class _").append(capitalize(table.getName())).append("AddEditState extends State<").append(capitalize(table.getName())).append("AddEdit> {\n");

        // For each referenced table, every column listed for this table gets its own
        // `current<Assoc><Column>` value and `hideCurrent…` flag. One table can therefore be
        // referenced through several columns, each with a separate picker.
        for (final var associationTable : table.getManyToOneReferences()) {
            // The map is keyed by the referencing table; when it has no entry for this table, no
            // `current` fields are emitted, but the ViewModel field below is still written.
            final var remoteColumns = associationTable.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (var j = 0; j < remoteColumns.size(); j++) {
                    result.append("" +
                            "\t\t  final ").append(dartClassName(associationTable.getName())).append(" current").append(capitalize(associationTable.getName())).append(capitalize(remoteColumns.get(j))).append(" = ").append(dartClassName(associationTable.getName())).append("(");
                    // The placeholder object is built from every property of the referenced table.
                    // Display fields take the zero value from `dartZeroValue` (both branches of
                    // the text check emit the same thing), and all other properties take
                    // `initialValueLiteral`.
                    for (final var prop : associationTable.getProperties()) {
                        if (prop.isDisplayField()) {
                            if (prop.isText()) {
                                result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(prop)).append(", ");
                            } else {
                                result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(prop)).append(", ");
                            }
                        } else {
                            result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(prop)).append(", ");
                        }
                    }
                    result.append(");\n");
                    result.append("\t\t  bool hideCurrent").append(capitalize(associationTable.getName())).append(capitalize(remoteColumns.get(j))).append(" = false;\n");
                }
            }
            // A ViewModel field is emitted once per referenced table, not per column, and the
            // generated `init…` methods below call `getPage` on it.
            result.append("      final ").append(uncapitalize(associationTable.getName())).append("ViewModel = ").append(capitalize(associationTable.getName())).append("ViewModel.instance();\n");
        }
        // `_isLoading` and `message` are rendered under the form fields, just above the
        // Save/Cancel ButtonBar.
        result.append("  bool _isLoading = false;\n");
        result.append("  var message = \"\";\n");
        if (hasLocation) {
            result.append("  Location location = new Location();\n");
            result.append("\n");
            result.append("  // bool _serviceEnabled;\n");
            result.append("  // PermissionStatus _permissionGranted;\n");
            result.append("  // LocationData _locationData;\n");
        }
        result.append("\n");

        // A controller is declared for exactly the properties that `boolPrefix` accepts.
        // `initState` and `dispose` use the same predicate, so every declared controller is
        // created and released.
        for (final var prop : table.getProperties()) {
            if (boolPrefix(prop)) {
                result.append("  late TextEditingController _textController").append(capitalize(prop.getName())).append(";\n");
            }
        }

        // `fn` is attached only to the first generated TextField, so that field receives focus
        // when the screen opens.
        result.append("   late FocusNode fn;\n");

        // This pass writes two Dart methods for each referenced table and column. `init…` opens a
        // selection dialog, and `changedDropDown…` applies a chosen row; both update
        // `current<Assoc><Column>`.
        for (final var associationTable : table.getManyToOneReferences()) {
            final var remoteColumns = associationTable.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (var j = 0; j < remoteColumns.size(); j++) {
                    // The method name uses `toCamelCase(..., true)`, and the button in `content()`
                    // calls it with the same conversion, so the two names agree.
                    result.append(" void init").append(toCamelCase(associationTable.getName(), true)).append(capitalize(remoteColumns.get(j))).append("(BuildContext context) {\n");
                    // The dialog is filled from the result of `getPage(0, 100…)`, with the extra
                    // arguments from `empty()` appended. Only the rows in that result's `list`
                    // become choices.
                    result.append("    ").append(uncapitalize(associationTable.getName())).append("ViewModel.getPage(0, 100").append(empty()).append(").then((").append(toCamelCase(associationTable.getName(), false)).append(") {\n");
                    result.append("      var listOfWidgets = <Widget>[];\n");
                    result.append("\n");
                    result.append("      var d = SimpleDialog(\n");

                    // The key is registered in the same form as the getter written on the next
                    // line, `choose_<Assoc>`, so the localization file gets a matching entry.
                    messageKeys.add("choose_" + capitalize(associationTable.getName()));
                    result.append("        title: Text(AppLocalizations.of(context).choose_").append(capitalize(associationTable.getName())).append("),\n");
                    result.append("        children: listOfWidgets,\n");
                    result.append("      );\n");
                    result.append("\n");
                    // The first dialog entry is a "none selected" option; it builds a placeholder
                    // row instead of using a loaded one.
                    result.append("      listOfWidgets.add(Padding(\n");
                    result.append("          padding: EdgeInsets.all(16.0),\n");
                    result.append("          child: FlatButton(\n");
                    messageKeys.add("no_" + capitalize(associationTable.getName()) + "_selected");
                    result.append("              child: Text(AppLocalizations.of(context).no_").append(capitalize(associationTable.getName())).append("_selected),\n");
                    result.append("              onPressed: () {\n");
                    result.append("                var new").append(capitalize(associationTable.getName())).append(" = ").append(dartClassName(associationTable.getName())).append("(");
                    // `ids` records which properties were already written, so the last loop emits
                    // each remaining property once and Dart never gets a duplicate named argument.
                    final Set<Object> ids = new HashSet<>();
                    for (final var prop : associationTable.getProperties()) {
                        // Primary keys that are not display fields come first and take their
                        // initial literal. A primary key that is also a display field is skipped
                        // here and by the next loop, so it is written by the last loop.
                        if (prop.isPrimaryKey() && !prop.isDisplayField()) {
                            result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(prop)).append(", ");
                            ids.add(prop.getId());
                        }
                    }

                    // Only the first non-key display field is used, because of the `break`. If it
                    // is text it shows the localized `no_<Prop>_selected` label; otherwise it
                    // takes the initial literal.
                    for (final var prop : associationTable.getProperties()) {
                        if (prop.isDisplayField() && !prop.isPrimaryKey()) {
                            if (prop.isText()) {
                                messageKeys.add("no_" + capitalize(prop.getName()) + "_selected");
                                result.append(uncapitalize(prop.getName())).append(": AppLocalizations.of(context).no_").append(capitalize(prop.getName())).append("_selected, ");
                            } else {
                                result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(prop)).append(", ");
                            }
                            ids.add(prop.getId());
                            break;
                        }
                    }
                    for (final var prop : associationTable.getProperties()) {
                        if (!ids.contains(prop.getId())) {
                            result.append(uncapitalize(prop.getName())).append(": ").append(FlutterAppGenerator.initialValueLiteral(prop)).append(", ");
                        }
                    }
                    result.append(");\n");
                    // `showDialog` pushes onto the root navigator by default, so the dialog is
                    // closed through the root navigator too. Closing the inner one would pop the
                    // wrong route.
                    result.append("                Navigator.of(context, rootNavigator: true).pop('dialog');\n");
                    result.append("                setState(() {\n");
                    // The placeholder row is copied field by field into the matching `current…`
                    // value, so the button label changes to the "none selected" text.
                    appendCurrentAssignments(remoteColumns.get(j), associationTable, result);
                    result.append("\n");
                    result.append("                });\n");
                    result.append("              })));\n");
                    // Each loaded row `h` becomes a button that copies every property of `h` into
                    // a new object and then into `current…`.
                    result.append("      for (").append(dartClassName(associationTable.getName())).append(" h in ").append(toCamelCase(associationTable.getName(), false)).append(".list) {\n");
                    result.append("        listOfWidgets.add(Padding(\n");
                    result.append("            padding: EdgeInsets.all(16.0),\n");
                    result.append("            child: FlatButton(\n");
                    result.append("                onPressed: () {\n");
                    result.append("                  var new").append(capitalize(associationTable.getName())).append(" = ").append(dartClassName(associationTable.getName())).append("(");
                    for (final var prop : associationTable.getProperties()) {
                        result.append(uncapitalize(prop.getName())).append(": ").append("h.").append(uncapitalize(prop.getName())).append(", ");
                    }
                    result.append(");\n");
                    result.append("                  Navigator.of(context, rootNavigator: true).pop('dialog');\n");
                    result.append("                  setState(() {\n");
                    appendCurrentAssignments(remoteColumns.get(j), associationTable, result);
                    result.append("                  });\n");
                    result.append("                },\n");
                    result.append("                child: Text(h.");
                    // The visitor writes the display-field name after `h.`, and `.toString()`
                    // follows, so non-text display fields also render as labels.
                    AppManager.visitDisplayField(associationTable, new PropertyNameAppender(this, result));

                    result.append(".toString()))));\n");
                    result.append("      }\n");
                    result.append("      showDialog(\n");
                    result.append("          context: context,\n");
                    result.append("          builder: (BuildContext c) {\n");
                    result.append("            return d;\n");
                    result.append("          });\n");
                    result.append("    });\n");
                    result.append("  }\n");
                    result.append("\n");
                    // Unlike the dialog, this method also writes the chosen row's key columns into
                    // the list state's `detail`, using the loop below.
                    result.append("  void changedDropDown").append(capitalize(associationTable.getName())).append(capitalize(remoteColumns.get(j))).append("(").append(dartClassName(associationTable.getName())).append(" new").append(capitalize(associationTable.getName())).append(") {\n");
                    result.append("    setState(() {\n");

                    appendCurrentAssignments(remoteColumns.get(j), associationTable, result);
                    // These are the table's own column lists toward the association, written into
                    // `detail` from the chosen row. When the two lists differ in length,
                    // `clampIndex` reuses the last valid index. For example, with `ownRemoteColumns` of
                    // size 1 and `ownLocalColumns` of size 2, j1 = 1 writes `ownRemoteColumns[0]` again. The
                    // loop runs to `ownLocalColumns.size()` here but to `ownRemoteColumns.size()` further down.
                    final var ownRemoteColumns = table.getOneToManyReferencesRemoteColumns().get(associationTable);
                    final var ownLocalColumns = table.getOneToManyReferencesLocalColumns().get(associationTable);
                    // `clampIndex` returns 0 for an empty list, so `ownRemoteColumns` must be non-empty
                    // before `get` is called. An empty `ownLocalColumns` simply yields no iterations.
                    if (ownRemoteColumns != null && ownLocalColumns != null && ownRemoteColumns.size() > 0) {
                        for (int j1 = 0; j1 < ownLocalColumns.size(); j1++) {
                            result.append("          this.widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(ownRemoteColumns.get(clampIndex(j1, ownRemoteColumns)))).append(" = new").append(capitalize(associationTable.getName())).append(".").append(uncapitalize(ownLocalColumns.get(clampIndex(j1, ownLocalColumns)))).append(";\n");
                        }
                    }
                    result.append("    });\n");
                    result.append("  }\n");
                }
            }
        }

        result.append("\n");
        result.append("  @override\n");
        result.append("  void initState() {\n");
        result.append("    super.initState();\n");

        // Any property with type ordinal 10 is rendered as a dropdown. Its options come from the
        // property's value group, and `detail` stores the chosen option's position.
        var hasDropdown = false;
        for (final var prop : table.getProperties()) {
            if (prop.getType().ordinal() == 10) {
                hasDropdown = true;
                break;
            }
        }
        if (hasDropdown) {
            // Building the items is delayed by 50 ms and done inside `setState`. Until then
            // `_dropdown…` is null, and `content()` shows an empty Container in the dropdown's
            // place.
            result.append("  Future.delayed(Duration(milliseconds: 50), (){\n");
            result.append("      setState(() {\n");

            for (final var prop : table.getProperties()) {
                if (prop.getType().ordinal() == 10) {
                    result.append("        _dropdown").append(toCamelCase(prop.getName(), true)).append(" = build").append(toCamelCase(prop.getName(), true)).append("();\n");
                    // The stored value is an index into the localized list. For example, with
                    // options [a, b, c] and a stored 1, `selected` becomes "b"; on save,
                    // `indexOf("b")` writes 1 back.
                    result.append("        selected").append(capitalize(prop.getName())).append(" = get").append(toCamelCase(prop.getName(), true)).append("()[widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("];\n");
                }
            }
            result.append("      });\n");
            result.append("    });\n");
        }


        // Each text field starts from the current `detail` value converted to a string; the `?.`
        // keeps this line from throwing when `detail` is null.
        for (final var prop : table.getProperties()) {
            if (boolPrefix(prop)) {
                result.append("    _textController").append(capitalize(prop.getName())).append(" = TextEditingController(text: widget.").append(uncapitalize(table.getName())).append("State.detail?.").append(uncapitalize(prop.getName())).append(".toString());\n");
            }
        }


        // When the record already refers to a row (its column differs from the zero value), the
        // picker button is hidden and the referenced row is fetched by that column's value to fill
        // `current…`.
        for (final var associationTable : table.getManyToOneReferences()) {
            final var remoteColumns = associationTable.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (var j = 0; j < remoteColumns.size(); j++) {

                    final var remote = associationTable.getOneToManyReferencesRemoteColumns().get(table);
                    final var local = associationTable.getOneToManyReferencesLocalColumns().get(table);
                    if (remote != null && remote.size() > 0) {
                        // The zero value to compare against comes from this table's property whose
                        // name equals the column exactly. If none matches, the literal `0` is
                        // used.
                        Property matchingProperty = null;

                        final var remoteColumn = remoteColumns.get(j);
                        for (final var p : table.getProperties()) {
                            if (p.getName().equals(remoteColumn)) {
                                matchingProperty = p;
                                break;
                            }
                        }

                        result.append("\n");
                        result.append("    if (");
                        result.append("widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(remoteColumns.get(j))).append(" != ");

                        if (matchingProperty != null) {
                            result.append(FlutterAppGenerator.dartZeroValue(matchingProperty));
                        } else {
                            result.append("0");
                        }
                        // trim the trailing "&& " of the condition
                        result.append(" && ");
                        // Appending " && " and then deleting three characters leaves one space, so
                        // the condition ends as `!= <zero> )`.
                        result.deleteCharAt(result.length() - 1);
                        result.deleteCharAt(result.length() - 1);
                        result.deleteCharAt(result.length() - 1);

                        result.append(") {\n");
                        result.append("\t\t  hideCurrent").append(capitalize(associationTable.getName())).append(capitalize(remoteColumns.get(j))).append(" = true;\n");
                        // The call passes a single argument; the two deletions remove the ", "
                        // written after it before `)` is added.
                        result.append("      ").append(capitalize(associationTable.getName())).append("ViewModel.instance().get(");
                        result.append("widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(remoteColumns.get(j))).append(", ");
                        result.deleteCharAt(result.length() - 1);
                        result.deleteCharAt(result.length() - 1);
                        result.append(").then((new").append(capitalize(associationTable.getName())).append(") {\n");
                        result.append("        setState(() {\n");

                        appendCurrentAssignments(remoteColumns.get(j), associationTable, result);

                        // Here the loop runs over `ownRemoteColumns` and also requires
                        // `ownLocalColumns` to be non-empty. `clampIndex` pairs any extra remote
                        // column with the last local column.
                        final var ownRemoteColumns = table.getOneToManyReferencesRemoteColumns().get(associationTable);
                        final var ownLocalColumns = table.getOneToManyReferencesLocalColumns().get(associationTable);
                        if (ownRemoteColumns != null && ownLocalColumns != null && ownRemoteColumns.size() > 0 && ownLocalColumns.size() > 0) {
                            for (int j1 = 0; j1 < ownRemoteColumns.size(); j1++) {
                                result.append("      this.widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(ownRemoteColumns.get(clampIndex(j1, ownRemoteColumns)))).append(" = new").append(capitalize(associationTable.getName())).append(".").append(uncapitalize(ownLocalColumns.get(clampIndex(j1, ownLocalColumns)))).append(";\n");
                            }
                        }
                        result.append("\n");
                        result.append("        });\n");
                        result.append("      });\n");
                        result.append("    }\n");
                    }
                }
            }
        }

        // The focus request is deferred because `fn` is attached to a TextField only once `build`
        // has run.
        result.append("  \tfn = FocusNode();\n");
        result.append(" \tFuture.delayed(Duration(microseconds: 50), () {\n");
        result.append("      fn.requestFocus();\n");
        result.append("    });\n");
        // Location errors are only printed, so a denied permission or disabled service leaves the
        // form usable with blank coordinates.
        if (hasLocation) {
            result.append(" \tinitLocation().catchError((onError){ print(onError); });\n");
        }

        result.append("  }\n");
        result.append("\n");
        result.append("  @override\n");
        // Releases `fn` and each controller created in `initState`, before `super.dispose()`.
        result.append("  void dispose() {\n");
        result.append("    fn.dispose();\n");
        for (final var prop : table.getProperties()) {
            if (boolPrefix(prop)) {
                result.append("    _textController").append(capitalize(prop.getName())).append(".dispose();\n");
            }
        }
        result.append("    super.dispose();\n");
        result.append("  }\n");
        result.append("  @override\n");
        result.append("  Widget build(BuildContext context) {\n");
        // In the large layout the form is embedded next to the list, so only `content()` is
        // returned, without a Scaffold or app bar.
        result.append("    if (widget.isLarge) {\n");
        result.append("      return content();\n");
        result.append("    }\n");
        result.append("    return Scaffold(\n");
        // The title key is built with `uncapitalize`, unlike the capitalized association keys, and
        // the getter below uses the same form.
        messageKeys.add("add_or_edit_" + uncapitalize(table.getName()));
        result.append("      appBar: AppBar(title: Text(AppLocalizations.of(context).add_or_edit_").append(uncapitalize(table.getName())).append("),),\n");
        result.append("      body: Container(\n");
        result.append("        child: Padding(\n");
        result.append("          padding: EdgeInsets.all(8.0),\n");
        result.append("          child: Column(\n");
        result.append("            children: <Widget>[\n");
        result.append("              Hero(\n");
        result.append("               child: Container(),//  child: Image.network(widget.").append(uncapitalize(table.getName())).append("State.detail.url),\n");

        // The labeled block lets the `break` leave both the check and the loop after one tag line.
        // If no property is a primary key, the Hero gets no `tag` line.
        search:
        {
            if (table.getProperties().size() > 0) {
                for (final var prop : table.getProperties()) {
                    if (prop.isPrimaryKey()) {
                        // The tag reads the first property in the list, whichever property passed
                        // the primary-key check, and falls back to 0 when `detail` is null.
                        result.append("                tag: widget.").append(uncapitalize(table.getName())).append("State.detail?.").append(uncapitalize(table.getProperties().get(0).getName())).append(" ?? 0\n");
                        break search;
                    }
                }
            }
        }
        result.append("              ),\n");
        result.append(" content(),\n");
        result.append("            ],\n");
        result.append("          ),\n");
        result.append("        ),\n");
        result.append("      ),\n");
        result.append("    );\n");
        result.append("  }\n");


        // For each dropdown property this writes a change handler, an item builder, a cached items
        // list, the selected string, and a lazily filled list of localized options.
        for (final var prop : table.getProperties()) {
            if (prop.getType().ordinal() == 10) {
                result.append("  void onChangeDropdownItem").append(capitalize(prop.getName())).append("(String? selected").append(capitalize(prop.getName())).append(") {\n");
                result.append("    setState(() {\n");
                result.append("      this.selected").append(capitalize(prop.getName())).append(" = selected").append(capitalize(prop.getName())).append(";\n");
                result.append("    });\n");
                result.append("  }\n");
            }
            if (prop.getType().ordinal() == 10) {
                result.append("  List<DropdownMenuItem<String>> build").append(toCamelCase(prop.getName(), true)).append("(){\n");
                result.append("    List<DropdownMenuItem<String>> items = <DropdownMenuItem<String>>[];\n");
                result.append("    for (String t in get").append(toCamelCase(prop.getName(), true)).append("()) {\n");
                result.append("      items.add(\n");
                result.append("        DropdownMenuItem(\n");
                result.append("          value: t,\n");
                result.append("          child: Text(t),\n");
                result.append("        ),\n");
                result.append("      );\n");
                result.append("  }\n");
                result.append("    return items;}\n");
                result.append("  List<DropdownMenuItem<String>>? _dropdown").append(toCamelCase(prop.getName(), true)).append(";\n");
                result.append("  String? selected").append(capitalize(prop.getName())).append(";\n");
                result.append("  List<String>? ").append(toCamelCase(prop.getName(), false)).append(";\n");
                // The option list is filled once, on first call, and then reused. The same
                // instance is used both to build items and to convert the selection back to an
                // index.
                result.append("  List<String> get").append(toCamelCase(prop.getName(), true)).append("(){\n");
                result.append("    if(").append(toCamelCase(prop.getName(), false)).append(" == null){\n");
                result.append("      ").append(toCamelCase(prop.getName(), false)).append(" = [");
                // Each value's key is its snake_case name plus a trailing underscore, and the
                // getter written uses the same text.
                for (final var v : prop.getPropertyValueGroup().getPropertyValues()) {
                    result.append("AppLocalizations.of(context).").append(toSnakeCase(v.getName())).append("_,");
                    messageKeys.add(toSnakeCase(v.getName()) + "_");
                }
                // Removes the comma after the last option. With no values, nothing is removed and
                // the list is `[]`.
                if(prop.getPropertyValueGroup().getPropertyValues().size() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                result.append("];\n");
                result.append("    }\n");
                result.append("      return ").append(toCamelCase(prop.getName(), false)).append("!;\n");
                result.append("  }\n");
            }
        }
        result.append("\n");
        result.append("  Widget content() {\n");
        result.append("                return Card(\n");
        result.append("                    child: Padding(\n");
        result.append("                      padding: EdgeInsets.all(8.0),\n");
        result.append("                      child: Column(\n");
        result.append("                  \t \t mainAxisAlignment: MainAxisAlignment.start,\n");
        result.append("             \t\t     crossAxisAlignment: CrossAxisAlignment.center,\n");
        result.append("               \t\t     mainAxisSize: MainAxisSize.max,\n");
        result.append("                          children: [\n");


        // Ensures that only the first text field gets the focus node, since one FocusNode can be
        // attached to only one field.
        var requestedFocus = false;
        for (final var prop : table.getProperties()) {
            if (boolPrefix(prop)) {
                result.append("                            TextField(\n");
                result.append("                              keyboardType: TextInputType.").append(boolSuffix(prop)).append(",\n");
                if (!requestedFocus) {
                    requestedFocus = true;
                    result.append("                              focusNode: fn,\n");
                }

                // The key lowercases the property name and replaces spaces with underscores. For
                // example, "Last Name" gives `please_enter_a_last_name`.
                messageKeys.add("please_enter_a_" + prop.getName().toLowerCase().replace(" ", "_"));
                result.append("                              decoration: InputDecoration( labelText : AppLocalizations.of(context).please_enter_a_").append(prop.getName().toLowerCase().replace(" ", "_")).append("),\n");
                // Ordinal 6 gets unlimited lines, matching the `multiline` keyboard that
                // `boolSuffix` picks for the same ordinal.
                if (prop.getType().ordinal() != 6) {
                    result.append("                              maxLines: 1,\n");
                } else {
                    result.append("                              maxLines: null,\n");
                }
                result.append("                              controller: _textController").append(capitalize(prop.getName())).append(",\n");
                result.append("                            ),\n");
                // A property that got a text field skips the location, dropdown and checkbox
                // checks below.
                continue;
            } else if (prop.getType().ordinal() == 13) {
                result.append("Text(\n");
                result.append("      checkNull(widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Altitude)\n");
                result.append("      +\" / \"+\n");
                result.append("          checkNull(widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Latitude)\n");
                result.append("      +\" / \"+\n");
                result.append("      checkNull(widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Longitude)\n");
                result.append("  ),\n");
            }
            if (prop.getType().ordinal() == 10) {
                result.append("_dropdown").append(toCamelCase(prop.getName(), true)).append(" != null ?\n");
                result.append("              DropdownButton(\n");
                result.append("                value: selected").append(capitalize(prop.getName())).append(",\n");
                result.append("                items: _dropdown").append(toCamelCase(prop.getName(), true)).append(",\n");
                result.append("                onChanged: onChangeDropdownItem").append(capitalize(prop.getName())).append(",\n");
                result.append("              ) : Container(),\n");
            }

            // Ordinal 0 is rendered as a checkbox that writes straight into `detail` through
            // `setState`, so Save needs no separate copy step for it.
            if (prop.getType().ordinal() == 0) {
                result.append("              CheckboxListTile(\n");
                messageKeys.add(prop.getName().replace(" ", "_"));
                result.append("                              title: Text(AppLocalizations.of(context).").append(toSnakeCase(prop.getName())).append("),\n");
                result.append("                value: widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append(",\n");
                result.append("                onChanged: (v) {\n");
                result.append("                  setState(() {\n");
                result.append("                  \twidget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append(" = v;\n");
                result.append("                  });\n");
                result.append("                },\n");
                result.append("              ),\n");
            }
        }


        // Each referenced table and column gets a button, unless `initState` found an existing
        // reference and set its `hideCurrent…` flag.
        for (final var associationTable : table.getManyToOneReferences()) {
            final var remoteColumns = associationTable.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (var column : remoteColumns) {

                    result.append("                            hideCurrent").append(capitalize(associationTable.getName())).append(capitalize(column)).append(" ? Container() :\n");
                    result.append("                            Row(\n");
                    result.append("                        children: <Widget>[\n");
                    result.append("                          Expanded(\n");
                    result.append("                            child: RaisedButton(\n");
                    result.append("                                onPressed: () {\n");
                    result.append("                                  init").append(toCamelCase(associationTable.getName(), true)).append(capitalize(column)).append("(context);\n");
                    result.append("                                },\n");
                    // The label reads the field chosen by `displayName`. For the placeholder or
                    // loaded row, that is the display field or, failing that, the first property.
                    result.append("                                child: Text(current").append(capitalize(associationTable.getName())).append(capitalize(column)).append(".").append(displayName(associationTable)).append(".toString())),\n");
                    result.append("                          ),\n");
                    result.append("                        ],\n");
                    result.append("                      ),\n");
                }
            }
        }


        result.append("\n");
        result.append("  _isLoading ? CircularProgressIndicator() : Container(), Text(message),\n");
        result.append("                                ButtonBar(\n");
        result.append("                                  \n");
        result.append("                                  children: <Widget>[\n");
        result.append("                                    RaisedButton(\n");
        result.append("                  \t \t\t\t\tcolor: Colors.green[100],\n");
        result.append("                  \t \t\t\t\tonPressed: () {\n");

        // Save first copies the edited values from the form back into `detail`. Text is copied
        // only for ordinals 4 and 6; other text-field types are not written back here.
        for (final var prop : table.getProperties()) {
            if (boolPrefix(prop)) {
                if (prop.getType().ordinal() == 4 || prop.getType().ordinal() == 6) {
                    result.append("         \t\t                     widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append(" = _textController").append(capitalize(prop.getName())).append(".text;\n");
                }
            } else if (prop.getType().ordinal() == 10) {
                result.append("                    if(selected").append(capitalize(prop.getName())).append(" != null)\n");
                result.append("         \t\t                     widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append(" = ").append(toCamelCase(prop.getName(), false)).append("!.indexOf(selected").append(capitalize(prop.getName())).append("!);\n");
            }
        }

        // Each column is copied from the current selection into `detail`. With lists `remote`
        // [ownerId] and `local` [id], this writes `detail.ownerId = currentOwnerOwnerId.id`.
        for (final var associationTable : table.getManyToOneReferences()) {
            final var remote = associationTable.getOneToManyReferencesRemoteColumns().get(table);
            final var local = associationTable.getOneToManyReferencesLocalColumns().get(table);

            if (local != null && remote != null && remote.size() > 0 && local.size() > 0) {
                for (int r = 0; r < remote.size(); r++) {
                    result.append("         \t\t                     widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(remote.get(clampIndex(r, remote)))).append(" = current").append(capitalize(associationTable.getName())).append(capitalize(remote.get(clampIndex(r, remote)))).append(".").append(uncapitalize(local.get(clampIndex(r, local)))).append(";\n");
                }
            }
        }


        // Navigation waits until `update` completes, so the list reloads or the route pops only
        // after the record is saved.
        result.append("                                ").append(capitalize(table.getName())).append("ViewModel.instance().update(widget.").append(uncapitalize(table.getName())).append("State.detail!).then((nothing) {\n");
        result.append("\n");

        // In the large layout, clearing `detail` and calling `load()` closes the embedded form and
        // refreshes the list; otherwise the pushed route is popped.
        result.append("                      if (widget.isLarge) {\n");
        result.append("                        setState(() {\n");
        result.append("                          widget.").append(uncapitalize(table.getName())).append("State.detail = null;\n");
        result.append("                        });\n");
        result.append("                        widget.").append(uncapitalize(table.getName())).append("State.load();\n");
        result.append("                      } else {\n");
        result.append("                        Navigator.of(context).pop([]);\n");
        result.append("                      }\n");
        result.append("                                });\n");

        messageKeys.add("save");
        result.append("                                    },  child: Text(AppLocalizations.of(context).save),),\n");
        // Cancel runs the same close logic as Save without calling `update`. Because checkbox
        // changes were written into `detail` directly, they remain in memory after cancel.
        result.append("                                    RaisedButton(\n");
        result.append("                  \t \t\t\t\tcolor: Colors.grey[100],\n");
        result.append("                  \t \t\t\t\tonPressed: () {\n");
        result.append("                      if (widget.isLarge) {\n");
        result.append("                        setState(() {\n");
        result.append("                          widget.").append(uncapitalize(table.getName())).append("State.detail = null;\n");
        result.append("                        });\n");
        result.append("                        widget.").append(uncapitalize(table.getName())).append("State.load();\n");
        result.append("                      } else {\n");
        result.append("                        Navigator.of(context).pop([]);\n");
        result.append("                      }\n");
        messageKeys.add("cancel");
        result.append("                                    },  child: Text(AppLocalizations.of(context).cancel),)\n");
        result.append("\n");
        result.append("                                  ],\n");
        result.append("                                )\n");
        result.append("                          ]\n");
        result.append("                      ),\n");
        result.append("                    ),\n");
        result.append("              );\n");
        result.append("  }\n");


        // The location helpers are emitted only when the earlier scan found an ordinal-13
        // property, since `initState` and `content()` reference them only in that case.
        if (hasLocation) {
            result.append("\n");
            result.append("  Future<void> initLocation() async {\n");
            result.append("    Location location = new Location();\n");
            result.append("\n");
            result.append("    bool _serviceEnabled;\n");
            result.append("    PermissionStatus _permissionGranted;\n");
            result.append("    // LocationData _locationData;\n");
            result.append("\n");
            // The steps run in order: the service must be enabled (requested once if not), then
            // permission must be granted (requested once if denied). If either is refused, the
            // method returns without touching `detail`.
            result.append("    _serviceEnabled = await location.serviceEnabled();\n");
            result.append("    if (!_serviceEnabled) {\n");
            result.append("      _serviceEnabled = await location.requestService();\n");
            result.append("      if (!_serviceEnabled) {\n");
            result.append("        return;\n");
            result.append("      }\n");
            result.append("    }\n");
            result.append("\n");
            result.append("    _permissionGranted = await location.hasPermission();\n");
            result.append("    if (_permissionGranted == PermissionStatus.denied) {\n");
            result.append("      _permissionGranted = await location.requestPermission();\n");
            result.append("      if (_permissionGranted != PermissionStatus.granted) {\n");
            result.append("        return;\n");
            result.append("      }\n");
            result.append("    }\n");
            result.append("    var _locationData = await location.getLocation();\n");
            result.append("    if(_locationData != null) {\n");
            result.append("      setState(() {\n");
            // Every location property receives the same single reading, so a table with two
            // location properties gets identical coordinates in both.
            for (var prop : table.getProperties()) {
                if (prop.getType().ordinal() == 13) {
                    result.append("        widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Longitude = _locationData.longitude;\n");
                    result.append("        widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Latitude = _locationData.latitude;\n");
                    result.append("        widget.").append(uncapitalize(table.getName())).append("State.detail!.").append(uncapitalize(prop.getName())).append("Altitude = _locationData.altitude;\n");
                }
            }
            result.append("\n");
            result.append("      });\n");
            result.append("    }\n");
            result.append("\n");
            result.append("  }\n");

            result.append("\n");
            // Returns " - " for a null coordinate and the number's string form otherwise, so the
            // joined label always has three parts.
            result.append("  checkNull(num d) {\n");
            result.append("    if(d == null){\n");
            result.append("      return \" - \";\n");
            result.append("    } else {\n");
            result.append("      return d.toString();\n");
            result.append("    }\n");
            result.append("  }\n");

        }


        result.append("}\n");

        return result.toString();
    }

    /**
     * Picks the `TextInputType` name for a text field. The type ordinal decides first; otherwise
     * the name is tested for "password", "phone", "email" and "url" in that order,
     * case-sensitively. For example, "phoneUrl" gives "phone", and "Email" falls through to
     * "text".
     */
    private static String boolSuffix(Property prop) {
        switch (prop.getType().ordinal()) {
            case 1:
            case 2:
            case 3:
                return "number";
            case 6:
                return "multiline";
            case 7:
                return "datetime";
        }

        if (prop.getName().contains("password")) {
            return "visiblePassword";
        }
        if (prop.getName().contains("phone")) {
            return "phone";
        }
        if (prop.getName().contains("email")) {
            return "emailAddress";
        }

        if (prop.getName().contains("url")) {
            return "url";
        }
        return "text";
    }

    /**
     * Returns the camel-cased name of the first display field, else of the first property, else an
     * empty string for a table with no properties.
     */
    private String displayName(Table associationTable) {
        if (associationTable.getProperties().size() > 0) {
            for (final var property : associationTable.getProperties()) {
                if (property.isDisplayField()) {
                    return JavaEntityGenerator2.toCamelCase(property.getName());
                }
            }
            return JavaEntityGenerator2.toCamelCase(associationTable.getProperties().get(0).getName());
        } else {
            return "";
        }
    }

    /**
     * Decides which properties get a TextEditingController and a TextField: only display fields
     * whose type is one of the seven listed types. Non-display properties of those types get no
     * input.
     */
    private static boolean boolPrefix(Property prop) {
        if (prop.getType().is(PropertyTypeObject.String, PropertyTypeObject.Text, PropertyTypeObject.Double, PropertyTypeObject.Date, PropertyTypeObject.Int, PropertyTypeObject.Long, PropertyTypeObject.Char)) {
            if (prop.isDisplayField()) return true;
        }
        return false;
    }

    // Falls back to the nearest lower index that exists in the list.
    private static int clampIndex(int j, List<String> list) {
        // Returns `j` when it is in range; otherwise it counts down from `j - 1`. For a non-empty
        // list the result is min(j, size-1): with size 3 and j = 5, index 4 and 3 fail and 2 is
        // returned.
        if (list.size() > j) {
            return j;
        }
        int index = j - 1;
        do {
            if (list.size() > index) {
                return index;
            }
            index--;
        } while (index > 0);
        // Reached only when the countdown ends without a hit. For a list of size 1 and j = 5,
        // indexes 4 to 1 fail, so 0 is returned.
        return 0;
    }

    /**
     * Writes one assignment per property of the referenced table, copying `new<Assoc>` into
     * `current<Assoc><Column>`. The field name is built here with `toClassName`, while its
     * declaration uses `capitalize`, so both must produce the same text.
     */
    private void appendCurrentAssignments(String column, Table associationTable, StringBuilder result) {
        // The null check is written as a Dart comment, so the assignments always run. The variable
        // name between the comment markers must match the `new<Assoc>` name that each caller
        // declares.
        result.append("         // if (new").append(JavaEntityGenerator2.toClassName(associationTable.getName())).append(" != null) {\n");
        for (var p : associationTable.getProperties()) {
            result.append("          this.current").append(JavaEntityGenerator2.toClassName(associationTable.getName())).append(JavaEntityGenerator2.toClassName(column)).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(" = new").append(JavaEntityGenerator2.toClassName(associationTable.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(p.getName())).append(";\n");
        }
        result.append("         // }\n");
    }
}
