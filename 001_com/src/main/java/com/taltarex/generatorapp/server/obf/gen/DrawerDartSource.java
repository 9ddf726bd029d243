/*
 * Renders a Dart source whose top-level function, named from the camel-cased app name plus Drawer,
 * builds a Material Drawer with a header showing the localized app name and, under sidebar
 * navigation, one ListTile per table. Tiles follow the task's navigation items sorted by order
 * number when there are any, and otherwise the database's table order. Each localization getter
 * the output references is also added to generator.messageKeys, so rendering feeds the generator's
 * shared key set as a side effect. All inputs come from the FlutterAppGenerator passed in.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.AppNavigationItem;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class DrawerDartSource extends FileTemplate {
  private FlutterAppGenerator generator;

  DrawerDartSource(final FlutterAppGenerator generator, File file) {
    super(file);
    this.generator = generator;
   }

  @Override
  protected final String render() {
    StringBuilder sb = new StringBuilder();
    sb.append("import 'package:flutter/material.dart';\n");
    sb.append("import 'package:" + generator.getDartPackageName() + "/i18n/AppLocalizations.dart';\n");
    sb.append("\n");
    // MainDartSource emits a call to this same function name as the TabsPage endDrawer, so the two
    // must keep using toCamelCase on appName.
    sb.append(JavaEntityGenerator2.toCamelCase(generator.appName) + "Drawer(BuildContext context) {\n");
    sb.append("  return Drawer(\n");
    sb.append("    child: ListView(\n");
    sb.append("      // Important: Remove any padding from the ListView.\n");
    sb.append("      padding: EdgeInsets.zero,\n");
    sb.append("      children: <Widget>[\n");
    sb.append("        DrawerHeader(\n");
    String appName = JavaEntityGenerator2.normalizeSeparators(generator.appName);
    // The same normalized name is both recorded in messageKeys and used as the AppLocalizations
    // getter below, so the two must stay identical.
    generator.messageKeys.add(appName);
    sb.append("          child: Text(AppLocalizations.of(context)." + appName + ", style: TextStyle(\n");
    sb.append("            color: Color.fromARGB(255, 255, 255, 255)\n");
    sb.append("          ),),\n");
    sb.append("          decoration: BoxDecoration(\n");
    sb.append("            color: Colors.blue,\n");
    sb.append("          ),\n");
    sb.append("        ),\n");
    Map<Integer,Integer> map = null;
    // Without sidebar navigation the ListView holds only the header.
    if (generator.isSideBarNavigation()) {
      if (generator.task!=null && generator.task.getAppNavigationItems()!=null && generator.task.getAppNavigationItems().size()>0 ) {
        // The TreeMap is keyed by order number, so values come back sorted by it; two items with
        // the same order number keep only the later one's table. Example: items (order 2, table 7)
        // and (order 1, table 5) give tiles for table 5, then table 7.
        map = new TreeMap<>();
        for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
          map.put(item.getOrderNumberInTheNavigation(), (int) item.getDataModelId());
        }
      }
      if (map != null) {
        // Emit the items in their navigation order
        for (Integer dataModelId : map.values()) {
          for (Table table : generator.database.getTables()) {
            // Only the first table with a matching id gets a tile, because of the break; an id
            // with no matching table adds nothing.
            if (table.getId()==dataModelId) {
              sb.append("        ListTile(\n");
              String name = JavaEntityGenerator2.normalizeSeparators(table.getName().trim());
              String pluralize = JavaEntityGenerator2.pluralize(name);
              generator.messageKeys.add(pluralize);
              sb.append("          title: Text(AppLocalizations.of(context)." + pluralize + "),\n");
              sb.append("          onTap: () {\n");
              sb.append("\n");
              // Navigator.pop closes the open drawer before navigating.
              sb.append("              Navigator.pop(context);\n");
              // The predicate that always returns false removes every earlier route, so the chosen
              // list page becomes the only one on the stack. The route name must equal a key in
              // the routes map that MainDartSource generates.
              sb.append("              Navigator.of(context).pushNamedAndRemoveUntil('/" + JavaEntityGenerator2.toClassName(table.getName()) + "List',\n");
              sb.append("                      (Route<dynamic> route) => false);\n");
              sb.append("\n");
              sb.append("            // Update the state of the app\n");
              sb.append("            // ...\n");
              sb.append("          },\n");
              sb.append("        ),\n");
              break;
            }
          }
        }
      } else {
        // With no navigation items, every table gets a tile in database order.
        for (Table table : generator.database.getTables()) {
          sb.append("        ListTile(\n");
          String name = JavaEntityGenerator2.normalizeSeparators(table.getName().trim());
          String pluralize = JavaEntityGenerator2.pluralize(name);
          generator.messageKeys.add(pluralize);
          sb.append("          title: Text(AppLocalizations.of(context)." + pluralize + "),\n");
          sb.append("          onTap: () {\n");
          sb.append("\n");
          sb.append("              Navigator.pop(context);\n");
          sb.append("              Navigator.of(context).pushNamedAndRemoveUntil('/" + JavaEntityGenerator2.toClassName(JavaEntityGenerator2.normalizeSeparators(table.getName()))  + "List',\n");
          sb.append("                      (Route<dynamic> route) => false);\n");
          sb.append("\n");
          sb.append("            // Update the state of the app\n");
          sb.append("            // ...\n");
          sb.append("          },\n");
          sb.append("        ),\n");
        }
      }
    }
    sb.append("      ],\n");
    sb.append("    ),\n");
    sb.append("  );\n");
    sb.append("}\n");
    return sb.toString();
  }
}
