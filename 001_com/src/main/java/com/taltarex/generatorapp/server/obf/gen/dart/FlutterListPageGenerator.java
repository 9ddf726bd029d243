/*
 * Generates the Dart source of a Flutter list page for one table. The page is a StatefulWidget and
 * its State class, which page through the table's records via the table's view model. An add/edit
 * view appears beside the list on large screens, or is pushed as a route otherwise. render builds
 * the whole file in one StringBuilder, reading the table's many-to-one and one-to-many references
 * to decide the imports, the constructor fields that filter the list by a parent record, and the
 * callbacks that open child lists. Along the way it records each localization key the emitted code
 * reads into the messageKeys set handed to the constructor.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.FlutterAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.Pair;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends DartModelGenerator, which receives the output file, table and key set; render is the
 * only method overridden here, so the emitted text is exactly what it builds.
 */
public class FlutterListPageGenerator extends DartModelGenerator {
    /**
     * Appended wherever a generated fragment must be left out, such as the "else" before the first
     * filter branch or a column name that was not found.
     */
    private static final String EMPTY = "";
    /**
     * Chooses the drawer slot: true puts the drawer in the Scaffold's leading drawer for every
     * page, false puts it in endDrawer and swaps it for an empty Container when the page is
     * headless.
     */
    private boolean useDrawer;

    /**
     * The key set is passed to the parent and only filled while render runs, so a caller sees the
     * page's keys after rendering.
     */
    public FlutterListPageGenerator(File file, Table table, boolean useDrawer, Set<String> messageKeys) {
        super(file, table, messageKeys);
        this.useDrawer = useDrawer;
    }

    /**
     * Besides returning the source, this adds every localization key the page uses to messageKeys,
     * so each call changes that shared set.
     */
    @Override
    protected String render() {
        // The order of appends is the order of the emitted source, so sections such as the if/else
        // chain in load must be appended strictly in sequence.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("import 'package:flutter/material.dart';\n");
        // build references the drawer widget whichever slot useDrawer selects, so this import is
        // unconditional.
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/ui/").append(JavaEntityGenerator2.toClassName(projectName)).append("Drawer.dart';\n");
        stringBuilder.append("\n");
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");
        //import list
        for (Table many : table.getManyToOneReferences()) {
            // Each many-to-one parent's model is imported because the widget declares a nullable
            // field of that parent's type for every linking column, below; dots in modelPath
            // become path slashes.
            stringBuilder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(many.getName())).append(".dart';\n");
        }
        for (Table many : table.getOneToManyReferences()) {
            // A table that references itself is skipped so the page does not import its own List
            // file; every other child's List page is imported for the navigation callbacks emitted
            // near the end.
            if (many.getId() == table.getId()) continue;
            stringBuilder.append("import 'package:").append(snakeProjectName()).append("/").append(getLibrary().replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(many.getName())).append("List.dart';\n");
        }
        // The table's own model, list item, add/edit page, localization class and view model are
        // always imported, since load, build and the callbacks all refer to them.
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/").append(getLibrary().replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListItem.dart';\n");
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/").append(getLibrary().replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append("" +
                "AddEdit").append(".dart';\n");
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/i18n/AppLocalizations.dart';\n");
        stringBuilder.append("import 'package:").append(snakeProjectName()).append("/viewModel/").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.dart';\n");
        stringBuilder.append("\n");
        // The widget carries mutable filter fields and headless, so the analyzer's immutability
        // lint is silenced in the generated file.
        stringBuilder.append("// ignore: must_be_immutable\n");
        stringBuilder.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("List extends StatefulWidget {\n");
        //properties
        for (Table other : table.getManyToOneReferences()) {
            // Link columns are looked up from the parent's side: the parent's one-to-many remote
            // columns keyed by this table. A parent with no entry adds no field. For example,
            // parent T listing columns [a, b] yields two fields of type T, each named from T's
            // camel form followed by the column's class form.
            List<String> remoteColumns = other.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (String columnName : remoteColumns) {
                    stringBuilder.append("  ").append(dartClassName(other.getName())).append("? ").append(JavaEntityGenerator2.toCamelCase(other.getName())).append(JavaEntityGenerator2.toClassName(columnName)).append(";\n");
                }
            }
        }
        // Because the named this.headless parameter has no default, a caller that omits it leaves
        // the field null despite this initializer, which is why build checks for null before
        // unwrapping.
        stringBuilder.append("  bool? headless = false;\n");
        stringBuilder.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("List(");
        stringBuilder.append("{");
        // Parameters are generated by the same loop as the fields above, so each field gets a
        // matching this.<name> parameter in the same order.
        for (Table other : table.getManyToOneReferences()) {
            List<String> remoteColumns = other.getOneToManyReferencesRemoteColumns().get(table);
            if (remoteColumns != null) {
                for (String columnName : remoteColumns) {
                    stringBuilder.append("this.").append(JavaEntityGenerator2.toCamelCase(other.getName())).append(JavaEntityGenerator2.toClassName(columnName)).append(",");
                }
            }
        }
        // The trailing comma after headless is valid Dart, and it lets the loop above end every
        // parameter with a comma.
        stringBuilder.append(" this.headless,}");
        stringBuilder.append(");\n"); //end ctor
        stringBuilder.append("\n");
        stringBuilder.append("  @override\n");
        stringBuilder.append("  State<StatefulWidget> createState() => ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListState();\n");
        stringBuilder.append("}\n"); //end StatefulWidget
        stringBuilder.append("\n");
        // The WidgetsBindingObserver mixin is what lets didChangeAppLifecycleState reload the page
        // when the app resumes.
        stringBuilder.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListState extends State<").append(JavaEntityGenerator2.toClassName(table.getName())).append("List> with WidgetsBindingObserver {\n");
        // Used both for every fetch and for the previous/next offset arithmetic in
        // widgetAccordingToConstrains.
        stringBuilder.append("  static const PAGE_SIZE = 10;\n");
        stringBuilder.append("  List<").append(dartClassName(table.getName())).append(">? _items = <").append(JavaEntityGenerator2.toClassName(table.getName())).append(">[];\n");
        stringBuilder.append("\n");
        stringBuilder.append("  bool _isLoading = false;\n");
        stringBuilder.append("  var message = \"\";\n");
        // detail is the record shown in the add/edit view; onCardClick, the add button and the Add
        // method set it, and a non-null value on a large screen opens the side pane.
        stringBuilder.append("  ").append(dartClassName(table.getName())).append("? detail;\n");
        // offset is the index of the first record on the current page; together with totalCount,
        // the count returned by the view model, it decides which paging buttons appear.
        stringBuilder.append("  int offset = 0;\n");
        stringBuilder.append("  int totalCount = 0;\n");
        stringBuilder.append("\n");
        stringBuilder.append("  void load() {\n");
        stringBuilder.append("      setState(() {\n");
        // With indexedDb, load also sets the window title from the localized plural table name,
        // emitted inside the setState closure before _isLoading is raised.
        if (indexedDb) {
            String tableName = JavaEntityGenerator2.pluralize(JavaEntityGenerator2.normalizeSeparators(table.getName()));
            // Every key the page reads from AppLocalizations is added to the shared messageKeys
            // set, so a caller can emit a matching entry. Being a set, it collapses repeats across
            // pages.
            messageKeys.add(tableName);
            stringBuilder.append("  Util.setTitle(AppLocalizations.of(context).").append(tableName).append(");\n");
        }
        //end if indexed DB
        stringBuilder.append("        _isLoading = true;\n");
        stringBuilder.append("      });\n");

        // With parents, load becomes an if/else-if chain over every link column: the first
        // non-null parent field picks the filtered query, and an else after the last branch falls
        // back to the unfiltered page. For parents P with column x and Q with column y it emits
        // "if (widget.<p><X> != null) {…} else if (widget.<q><Y> != null) {…} else { getPage… }".
        if (table.getManyToOneReferences().size() > 0) {
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                Table other = table.getManyToOneReferences().get(i);
                List<String> columns = other.getOneToManyReferencesRemoteColumns().get(table);
                if (columns != null) {
                    for (int j = 0; j < columns.size(); j++) {
                        String column = columns.get(j);

                        // "else" is prefixed to every branch except the first column of the first
                        // parent, so the branches read as one statement.
                        stringBuilder.append("    ").append((i > 0 || j > 0) ? "else" : EMPTY).append(" if (widget.").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(JavaEntityGenerator2.toClassName(column)).append(" != null) {\n");
                        // The filtered call is named get + plural class form + By + the parent's
                        // class form; it passes the force-unwrapped parent, the current offset and
                        // PAGE_SIZE, and the result's list and count replace _items and
                        // totalCount.
                        stringBuilder.append("      ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.instance().get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(widget.").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(JavaEntityGenerator2.toClassName(column)).append("!, offset, PAGE_SIZE").append(").then((").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(") {\n");
                        stringBuilder.append("        setState(() {\n");
                        stringBuilder.append("      //if (").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" != null) {\n");
                        stringBuilder.append("          _items = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".list;\n");
                        stringBuilder.append("          totalCount = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".count;\n");
                        stringBuilder.append("          //message = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".message;\n");
                        stringBuilder.append("      //}\n");
                        stringBuilder.append("        _isLoading = false;\n");
                        stringBuilder.append("        });\n");
                        stringBuilder.append("      });\n");
                        // Each branch closes its brace here; only after the last column of the
                        // last parent is "else {" opened, which the getPage block below fills.
                        stringBuilder.append("        } ").append((i == table.getManyToOneReferences().size() - 1 && j == columns.size() - 1) ? "else {\n" : EMPTY).append(" ");

                    }
                }

            }

            // This fallback is the body of the trailing else; unlike the filtered branches it
            // checks the result for null before reading list and count.
            stringBuilder.append("    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.instance().getPage(offset, PAGE_SIZE").append(").then((").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(") {\n");
            stringBuilder.append("      setState(() {\n");
            stringBuilder.append("      if (").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" != null) {\n");
            stringBuilder.append("          _items = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".list;\n");
            stringBuilder.append("          totalCount = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".count;\n");
            stringBuilder.append("          //message = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".message;\n");
            stringBuilder.append("      }\n");
            stringBuilder.append("        _isLoading = false;\n");
            stringBuilder.append("      });\n");
            stringBuilder.append("    });\n");

            // Closes the else opened after the final filter branch.
            stringBuilder.append("        }\n");
        } else {
            // Without parents, load always fetches the unfiltered page at the current offset.
            stringBuilder.append("    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.instance().getPage(offset, PAGE_SIZE").append(").then((").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(") {\n");
            stringBuilder.append("      setState(() {\n");
            stringBuilder.append("      //if (").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(" != null) {\n");
            stringBuilder.append("          _items = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".list;\n");
            stringBuilder.append("          totalCount = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".count;\n");
            stringBuilder.append("          //message = ").append(JavaEntityGenerator2.pluralizeAs(table.getName(), false)).append(".message;\n");
            stringBuilder.append("      //}\n");
            stringBuilder.append("        _isLoading = false;\n");
            stringBuilder.append("      });\n");
            stringBuilder.append("    });\n");
        }
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        stringBuilder.append("  @override\n");
        // Reloading on resume refreshes the page after the app returns to the foreground; the
        // observer is added in initState and removed in dispose, so this callback only runs while
        // the state is alive.
        stringBuilder.append("  void didChangeAppLifecycleState(AppLifecycleState state) {\n"); //lifecycle
        stringBuilder.append("    if (state == AppLifecycleState.resumed) {\n");
        stringBuilder.append("      load();\n");
        stringBuilder.append("    }\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        stringBuilder.append("@override\n");
        stringBuilder.append("  void dispose() {\n"); //dispose
        stringBuilder.append("    WidgetsBinding.instance!.removeObserver(this);\n");
        stringBuilder.append("    super.dispose();\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        stringBuilder.append("  @override\n");
        stringBuilder.append("  void initState() {\n"); //initState
        stringBuilder.append("    super.initState();\n");
        // The observer is registered before the first load, and load runs once at creation to fill
        // the first page at offset 0.
        stringBuilder.append("    WidgetsBinding.instance!.addObserver(this);\n");
        stringBuilder.append("    load();\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        stringBuilder.append("  @override\n");
        stringBuilder.append("  Widget build(BuildContext context) {\n"); // build
        stringBuilder.append("    return Scaffold(\n");
        // Only the endDrawer variant honours headless; with useDrawer the drawer is built even for
        // a headless page.
        if (useDrawer) {
            stringBuilder.append("      drawer: ").append(JavaEntityGenerator2.toCamelCase(projectName)).append("Drawer(context),\n");
        } else {
            stringBuilder.append("      endDrawer: widget.headless != null && widget.headless! ? Container() : ").append(JavaEntityGenerator2.toCamelCase(projectName)).append("Drawer(context),\n");
        }
        // A headless page drops the app bar by substituting a zero-sized PreferredSize, which the
        // Scaffold accepts in the appBar slot.
        stringBuilder.append("      appBar: widget.headless != null && widget.headless! ? PreferredSize(child: Container(),preferredSize: Size(0,0),) : AppBar(\n");
        // The plural of the table name with spaces turned into underscores is registered as the
        // localization key for the app bar title.
        String tableName = JavaEntityGenerator2.pluralize(table.getName().replace(" ", "_"));
        messageKeys.add(tableName);
        stringBuilder.append("        title: Text(AppLocalizations.of(context).").append(JavaEntityGenerator2.normalizeSeparators(JavaEntityGenerator2.pluralize(table.getName().replace(" ", "_")))).append("),\n");
        stringBuilder.append("      ),\n");
        // LayoutBuilder rebuilds the body through widgetAccordingToConstrains whenever constraints
        // change, and that method decides between the list alone and the list with a side pane.
        stringBuilder.append("      body: LayoutBuilder(\n");
        stringBuilder.append("          builder: (context, constrains) =>\n");
        stringBuilder.append("              widgetAccordingToConstrains(context, constrains)),\n");
        stringBuilder.append(" \n");
        stringBuilder.append("      floatingActionButton: Builder(\n");
        stringBuilder.append("          builder: (BuildContext context) {\n");
        stringBuilder.append("            return FloatingActionButton(\n");
        stringBuilder.append("              onPressed: () {\n");
        // isLarge is read once, before setState, so the same answer decides afterwards whether the
        // add/edit route is pushed.
        stringBuilder.append("       \t\t   var isLarge = Util.isLarge(context);\n");
        stringBuilder.append("              setState(() {\n");
        // The add button seeds detail with a fresh record whose constructor arguments are
        // generated from the table's properties below.
        stringBuilder.append("                detail = ").append(dartClassName(table.getName())).append("(");
        // Maps each link column to the parent's first local column, which is the parent field read
        // to prefill it; parents without local columns get no entry, and the lookup then falls
        // back to an empty name.
        Map<String, String> foreignKeyRemoteLocalMap = new HashMap<>();
        // One entry per link column pairs it with its parent, so a property can be matched to the
        // parent table that supplies its value.
        List<Pair<String, Table>> remoteForeignKeys = new ArrayList<>();
        //collect the foreign key columns of the many-to-one relationships
        for (Table other : table.getManyToOneReferences()) {
            List<String> remoteColumns = other.getOneToManyReferencesRemoteColumns().get(table);
            List<String> localColumns = other.getOneToManyReferencesLocalColumns().get(table);

            if (remoteColumns == null) continue;
            for (String remoteColumn : remoteColumns) {
                remoteForeignKeys.add(new Pair<>(remoteColumn, other));
                if (localColumns != null && localColumns.size() > 0) {
                    foreignKeyRemoteLocalMap.put(remoteColumn, localColumns.get(0));
                }
            }
        }
        // Declared outside the loop and reassigned on each match; the Add method below reuses this
        // same variable.
        Table foreignTable = null;
        for (Property property : table.getProperties()) {
            String foreignPropertyLocal = null;
            // When a property name matches several link columns, the last match wins for both the
            // name and the parent table.
            for (Pair<String, Table> remoteKeyPair : remoteForeignKeys) {
                if (property.getName().contentEquals(remoteKeyPair.getFirst())) {
                    foreignPropertyLocal = property.getName();
                    foreignTable = remoteKeyPair.getSecond();
                }
            }
            if (foreignPropertyLocal != null) {
                // A link property is prefilled from the parent passed to the widget: for column c
                // on parent T with local column k it emits "<c>: widget.<t><C>?.<k> ?? <zero>, ",
                // so a list opened without that parent falls back to the property's zero value.
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": widget.").append(JavaEntityGenerator2.toCamelCase(foreignTable.getName())).append(JavaEntityGenerator2.toClassName(foreignPropertyLocal)).append("?.").append(JavaEntityGenerator2.toCamelCase(foreignKeyRemoteLocalMap.get(foreignPropertyLocal) != null ? foreignKeyRemoteLocalMap.get(foreignPropertyLocal) : EMPTY)).append(" ?? ").append(FlutterAppGenerator.dartZeroValue(property)).append(", ");
            } else if (property.getType().ordinal() == 13) {
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
            } else {
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
            }
        }
        // Removes the last character appended: the comma after a plain or split property, or the
        // trailing space after a link property, whose comma then stays as a Dart trailing comma.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(");\n");
        stringBuilder.append("              });\n");
        // On a large screen nothing is pushed, since the side pane in widgetAccordingToConstrains
        // shows the new detail instead.
        stringBuilder.append("            if (!isLarge) {\n");
        stringBuilder.append("              Navigator.of(context)\n");
        stringBuilder.append("                  .push(FadeRoute(\n");
        // The add/edit page receives this state and isLarge; load runs again when the pushed route
        // is popped, so new records appear in the list.
        stringBuilder.append("                builder: (BuildContext context) => ").append(JavaEntityGenerator2.toClassName(table.getName())).append("" +
                "AddEdit").append("(this, isLarge),\n"); //link to AddEdit
        stringBuilder.append("                settings: RouteSettings(\n");
        stringBuilder.append("                    name: '/").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("'),\n");
        stringBuilder.append("              ))\n");
        stringBuilder.append("                  .then((val) {\n");
        stringBuilder.append("                load();\n");
        stringBuilder.append("              });\n");
        stringBuilder.append("            }\n");
        stringBuilder.append("              },\n");
        stringBuilder.append("              tooltip: 'Add',\n");
        stringBuilder.append("              child: Icon(Icons.add),);\n");
        stringBuilder.append("          }),\n");
        stringBuilder.append("    );\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        // Tapping a card makes that record the detail. On a small screen it also opens the
        // add/edit page as a route whose name is prefixed with "/AddEdit", and reloads the page
        // when that route returns.
        stringBuilder.append("  void onCardClick(").append(dartClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        stringBuilder.append(" //   return () {\n");
        stringBuilder.append("      var isLarge = Util.isLarge(context);\n");
        stringBuilder.append("        setState(() {\n");
        stringBuilder.append("          detail = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
        stringBuilder.append("        });\n");
        stringBuilder.append("      if (!isLarge) {\n");
        stringBuilder.append("                    Navigator\n");
        stringBuilder.append("                        .of(context)\n");
        stringBuilder.append("                        .push(FadeRoute(\n");
        stringBuilder.append("                          builder: (BuildContext context) =>\n");
        stringBuilder.append("                              ").append(JavaEntityGenerator2.toClassName(table.getName())).append("" +
                "AddEdit").append("(this, isLarge),\n");
        stringBuilder.append("                          settings: RouteSettings(\n");
        stringBuilder.append("                              name: '/").append("" +
                "AddEdit").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("'),\n");
        stringBuilder.append("                        ))\n");
        stringBuilder.append("                        .then((val) {\n");
        stringBuilder.append("                      load();\n");
        stringBuilder.append("                    });\n");
        stringBuilder.append("      }\n");
        stringBuilder.append("//    };\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        // Returns a closure instead of deleting at once, so it can be handed to a widget as a
        // callback; once the view model's delete completes, the current page is reloaded.
        stringBuilder.append("  VoidCallback onDeleteClick(").append(dartClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        stringBuilder.append("    return () {\n");
        stringBuilder.append("      ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.instance().delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")").append(".then((thing) {\n");
        stringBuilder.append("        load();\n");
        stringBuilder.append("      });\n");
        stringBuilder.append("    };\n");
        stringBuilder.append("  }\n");
        // Each child table gets a callback that opens the child's List page filtered by the given
        // record, reloading this page when it returns.
        for (Table other : table.getOneToManyReferences()) {
            String columnName = EMPTY;
            // The link column comes from this table's one-to-many remote columns for the child;
            // only the first is used, and with none the argument name is built from an empty
            // column name.
            List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(other);
            if (remoteColumns != null && remoteColumns.size() > 0) {
                columnName = remoteColumns.get(0);
            }
            stringBuilder.append("\n");
            stringBuilder.append("  VoidCallback ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.pluralizeAs(other.getName(), true)).append("(").append(dartClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
            stringBuilder.append("    return () {\n");
            stringBuilder.append("      Navigator.of(context)\n");
            stringBuilder.append("          .push(FadeRoute(\n");
            // The named argument is this table's camel form followed by the column's class form,
            // the same shape the child's page gives its parent fields, so the record fills the
            // child widget's matching field and the child's load takes its filtered branch.
            stringBuilder.append("        builder: (BuildContext context) =>  ").append(JavaEntityGenerator2.toClassName(other.getName())).append("List(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(columnName)).append(": ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("),\n");
            stringBuilder.append("        settings:\n");
            stringBuilder.append("            RouteSettings(name: '/").append(JavaEntityGenerator2.toClassName(other.getName())).append("List'),\n");
            stringBuilder.append("      ))\n");
            stringBuilder.append("          .then((val) {\n");
            stringBuilder.append("        load();\n");
            stringBuilder.append("      });\n");
            stringBuilder.append("    };\n");
            stringBuilder.append("  }\n");
        }
        stringBuilder.append("\n");
        stringBuilder.append("  Widget widgetAccordingToConstrains(\n");
        stringBuilder.append("      BuildContext context, BoxConstraints constrains) {\n");
        // isLarge decides whether the add/edit view sits beside the list in a second pane.
        stringBuilder.append("    var isLarge = Util.isLarge(context);\n");
        stringBuilder.append("\n");
        stringBuilder.append("    return Row(\n");
        stringBuilder.append("      crossAxisAlignment: CrossAxisAlignment.stretch,\n");
        stringBuilder.append("      mainAxisSize: MainAxisSize.min,\n");
        stringBuilder.append("      mainAxisAlignment: MainAxisAlignment.spaceBetween,\n");
        stringBuilder.append("      children: <Widget>[\n");
        stringBuilder.append("        Flexible(\n");
        stringBuilder.append("          flex: 2,\n");
        stringBuilder.append("          child:Column(mainAxisSize: MainAxisSize.max, children: <Widget>[\n");
        // While loading, a spinner shows; otherwise a zero-size Container takes its place, so the
        // column always has the same children.
        stringBuilder.append("              _isLoading\n");
        stringBuilder.append("                  ? CircularProgressIndicator()\n");
        stringBuilder.append("                  : Container(\n");
        stringBuilder.append("                      width: 0,\n");
        stringBuilder.append("                      height: 0,\n");
        stringBuilder.append("                    ), Text(message),\n");
        // Shown only past the first page, this button steps back by PAGE_SIZE and clamps at zero
        // before reloading; offset 5 becomes -5 and then 0.
        stringBuilder.append("              offset > 0 ? Center(child:   RaisedButton(\n");
        stringBuilder.append("                  color: Colors.grey[100],\n");
        stringBuilder.append("                  onPressed: () {\n");
        stringBuilder.append("                    setState(() {\n");
        stringBuilder.append("                      offset = offset - PAGE_SIZE;\n");
        stringBuilder.append("                      if(offset < 0){\n");
        stringBuilder.append("                        offset = 0;\n");
        stringBuilder.append("                      }\n");
        stringBuilder.append("                    load();\n");
        stringBuilder.append("                    });\n");
        stringBuilder.append("                  },\n");
        stringBuilder.append("                  child: Text(AppLocalizations.of(context).previous_page))) : Container(),\n");
        messageKeys.add("previous_page");
        stringBuilder.append("              Expanded(\n");
        // A non-empty list is shown through a ListView of list items, each given this state and
        // its record; a null or empty list shows the localized empty message instead.
        stringBuilder.append("          child: _items != null && _items!.isNotEmpty ? ListView.builder(\n");
        stringBuilder.append("            padding: EdgeInsets.all(8.0),\n");
        stringBuilder.append("            itemCount: _items!.length,\n");
        stringBuilder.append("            itemBuilder: (BuildContext context, int index) {\n");
        stringBuilder.append("              return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListItem(\n");
        stringBuilder.append("                  ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("ListState: this, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": _items![index]);\n");
        stringBuilder.append("            },\n");
        stringBuilder.append("          ) : Center(\n"); //end if it has items
        // The empty-list key is "no_" plus the normalized table name plus "_created_yet",
        // registered so the message has an entry.
        String pluralKey = "no_" + JavaEntityGenerator2.normalizeSeparators(table.getName()) + "_created_yet";
        messageKeys.add(pluralKey);
        stringBuilder.append("                          child: Text(AppLocalizations.of(context).").append(pluralKey).append("),\n");
        stringBuilder.append("                        )\n");
        stringBuilder.append("        )");
        // The next button is hidden once the page reaches totalCount: offset 20 with totalCount 30
        // gives 30 >= 30 and hides it, while totalCount 31 shows it. Pressing it advances offset
        // inside setState and then calls load.
        stringBuilder.append("              ,offset + PAGE_SIZE >= totalCount ? Container() :\n");
        stringBuilder.append("              Center(child:   RaisedButton(\n");
        stringBuilder.append("                  color: Colors.grey[100],\n");
        stringBuilder.append("                  onPressed: () {\n");
        stringBuilder.append("                    setState(() {\n");
        stringBuilder.append("                      offset = offset + PAGE_SIZE;\n");
        stringBuilder.append("                    });\n");
        stringBuilder.append("                    load();\n");
        stringBuilder.append("                  },\n");
        stringBuilder.append("                  child: Text(AppLocalizations.of(context).next_page)))\n");
        messageKeys.add("next_page");
        stringBuilder.append("])),\n");
        // On a large screen a non-null detail opens the add/edit view in a pane with the same flex
        // as the list, so the two split the width.
        stringBuilder.append("        isLarge && detail != null\n");
        stringBuilder.append("            ? Flexible(flex: 2, child: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("" +
                "AddEdit").append("(this, isLarge))\n");
        stringBuilder.append("            : Container()\n");
        stringBuilder.append("      ],\n");
        stringBuilder.append("    );\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("\n");
        // Emitted helper that resets detail to a fresh record and returns an add/edit widget built
        // with isLarge false; it prefills link columns with the add button's logic, using its own
        // map and list.
        stringBuilder.append("  ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Add() {\n");
        stringBuilder.append("    setState(() {\n");
        stringBuilder.append("    detail = ").append(dartClassName(table.getName())).append("(");
        Map<String, String> addForeignMap = new HashMap<>();
        List<Pair<String, Table>> addForeignKeys = new ArrayList<>();
        //collect the foreign key columns of the many-to-one relationships
        for (Table other : table.getManyToOneReferences()) {
            List<String> remoteColumns = other.getOneToManyReferencesRemoteColumns().get(table);
            List<String> localColumns = other.getOneToManyReferencesLocalColumns().get(table);

            if (remoteColumns == null) continue;
            for (String remoteColumn : remoteColumns) {
                addForeignKeys.add(new Pair<>(remoteColumn, other));
                if (localColumns != null && localColumns.size() > 0) {
                    addForeignMap.put(remoteColumn, localColumns.get(0));
                }
            }
        }
        for (Property property : table.getProperties()) {
            String foreignPropertyLocal = null;
            for (Pair<String, Table> remoteKeyPair : addForeignKeys) {
                if (property.getName().contentEquals(remoteKeyPair.getFirst())) {
                    foreignPropertyLocal = property.getName();
                    foreignTable = remoteKeyPair.getSecond();
                }
            }
            if (foreignPropertyLocal != null) {
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": widget.").append(JavaEntityGenerator2.toCamelCase(foreignTable.getName())).append(JavaEntityGenerator2.toClassName(foreignPropertyLocal)).append("?.").append(JavaEntityGenerator2.toCamelCase(addForeignMap.get(foreignPropertyLocal) != null ? addForeignMap.get(foreignPropertyLocal) : EMPTY)).append(" ?? ").append(FlutterAppGenerator.dartZeroValue(property)).append(", ");
            } else if (property.isDisplayField()) {
                // Display-field properties whose type ordinal is 4 or 6 start as an empty string
                // literal instead of their zero value.
                if (property.getType().ordinal() == 6 || property.getType().ordinal() == 4) {
                    stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": \"\", ");
                } else if (property.getType().ordinal() == 13) {
                    stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                    stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                    stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude: ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                } else {
                    stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(property)).append(",");
                }
            } else {
                // Properties that are neither link columns nor display fields always take the
                // property's zero value.
                stringBuilder.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(FlutterAppGenerator.dartZeroValue(property)).append(", ");
            }
        }
        // No character is removed here; each argument ends in a comma, sometimes followed by a
        // space, which Dart accepts before the closing parenthesis.
        stringBuilder.append(");\n"); //end ctor
        stringBuilder.append("    });\n");
        stringBuilder.append("    return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("" +
                "AddEdit").append("(this, false);\n");
        stringBuilder.append("  }\n");
        stringBuilder.append("}\n"); //end State
        return stringBuilder.toString();
    }
}
