/*
 * Renders the app's main.dart: imports for every table's list widget and the drawer, a MyApp
 * MaterialApp with a fixed locale list, localization delegates, a localized title and named
 * routes, and optionally a page class for the layout. The layout comes from the navigation type of
 * the task's first navigation item. Type 3 adds a /TabsPage route and a TabsPage class, type 4
 * adds a /BottomNavigationPage route and a BottomNavigationPage class, and any other type or no
 * items adds neither. The route check and the class flags test the same condition, so a route is
 * registered exactly when its class is emitted. Tab, view and bar entries all come from the same
 * item-by-table matching loops, which keeps their indices aligned.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.AppNavigationItem;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class MainDartSource extends FileTemplate {

  /**
   * Supplies the table list, the names, the task's navigation items and the feature flags; render
   * only reads from it.
   */
  private FlutterAppGenerator generator;

  MainDartSource(final FlutterAppGenerator generator, File file) {
    super(file);
    this.generator = generator;
  }

  @Override
  protected final String render() {
    StringBuilder sb = new StringBuilder();
    sb.append("import 'package:flutter/material.dart';\n");
    // One import per table, so every list widget named in routes and page classes below resolves.
    for (int i = 0; i<generator.database.getTables().size(); i++) {
      sb.append("import 'package:" + generator.getDartPackageName() + "/" + generator.widgetPackageName+"/" + JavaEntityGenerator2.toClassName(generator.database.getTables().get(i).getName()) + "List.dart';\n");
    }
    sb.append("import 'package:flutter_localizations/flutter_localizations.dart';\n");
    sb.append("import 'i18n/AppLocalizations.dart';\n");
    // The drawer file is named with toClassName(appName), while the function inside it, called
    // from TabsPage, is named with toCamelCase.
    sb.append("import 'package:" + generator.getDartPackageName() + "/" + generator.widgetPackageName + "/" + JavaEntityGenerator2.toClassName(generator.appName) + "Drawer.dart';\n");
    sb.append("\n");
    sb.append("void main() => runApp(MyApp());\n");
    sb.append("\n");
    sb.append("class MyApp extends StatelessWidget {\n");
    sb.append("  @override\n");
    sb.append("  Widget build(BuildContext context) {\n");
    sb.append("    return MaterialApp(\n");
    sb.append("      \n");
    sb.append("      supportedLocales: [\n");
    sb.append("        const Locale('en'),\n");
    sb.append("        const Locale('bg'),\n");
    sb.append("        const Locale('de'),\n");
    sb.append("        const Locale('ar'),\n");
    sb.append("        const Locale('es'),\n");
    sb.append("        const Locale('fr'),\n");
    sb.append("        const Locale('ru'),\n");
    sb.append("        const Locale('ru'),\n");
    sb.append("        const Locale('zh-CN'),\n");
    sb.append("        const Locale('zh-TW'),\n");
    sb.append("        const Locale('tr'),\n");
    sb.append("        const Locale('it'),\n");
    sb.append("        const Locale('pl'),\n");
    sb.append("        const Locale('sk'),\n");
    sb.append("        const Locale('hr'),\n");
    sb.append("        const Locale('hi'),\n");
    sb.append("        const Locale('jp'),\n");
    sb.append("        const Locale('af'),\n");
    sb.append("        const Locale('az'),\n");
    sb.append("        const Locale('eu'),\n");
    sb.append("        const Locale('be'),\n");
    sb.append("        const Locale('bn'),\n");
    sb.append("        const Locale('ca'),\n");
    sb.append("        const Locale('cs'),\n");
    sb.append("        const Locale('da'),\n");
    sb.append("        const Locale('nl'),\n");
    sb.append("        const Locale('et'),\n");
    sb.append("        const Locale('fi'),\n");
    sb.append("        const Locale('gl'),\n");
    sb.append("        const Locale('el'),\n");
    sb.append("        const Locale('iw'),\n");
    sb.append("        const Locale('hu'),\n");
    sb.append("        const Locale('is'),\n");
    sb.append("        const Locale('id'),\n");
    sb.append("        const Locale('kn'),\n");
    sb.append("        const Locale('ko'),\n");
    sb.append("        const Locale('lv'),\n");
    sb.append("        const Locale('lt'),\n");
    sb.append("        const Locale('mk'),\n");
    sb.append("        const Locale('ms'),\n");
    sb.append("        const Locale('ml'),\n");
    sb.append("        const Locale('no'),\n");
    sb.append("        const Locale('ro'),\n");
    sb.append("        const Locale('sr'),\n");
    sb.append("        const Locale('sl'),\n");
    sb.append("        const Locale('sw'),\n");
    sb.append("        const Locale('sv'),\n");
    sb.append("        const Locale('ta'),\n");
    sb.append("        const Locale('te'),\n");
    sb.append("        const Locale('th'),\n");
    sb.append("        const Locale('uk'),\n");
    sb.append("        const Locale('vi'),\n");
    sb.append("      ],\n");
    sb.append("      localizationsDelegates: [\n");
    // When web is enabled, the leading "//" turns the AppLocalizationsDelegate entry into a Dart
    // comment, leaving only the two global delegates.
    sb.append(generator.isWebEnabled()?"//":"").append("        AppLocalizationsDelegate(),\n");
    sb.append("        // FallbackCupertinoLocalisationsDelegate(),\n");
    sb.append("        GlobalMaterialLocalizations.delegate,\n");
    sb.append("        GlobalWidgetsLocalizations.delegate,\n");
    sb.append("      ],\n");
    // The getter is appName with each space replaced by an underscore; AppLocalizations must
    // expose a getter with that exact name.
    sb.append("      onGenerateTitle: (context) => AppLocalizations.of(context)." + generator.appName.replace(" ", "_") +",\n");
    sb.append("      theme: ThemeData(\n");
    sb.append("        primarySwatch: Colors.blue,\n");
    sb.append("      ),\n");
    sb.append("      routes: {\n");
    if (generator.task != null && generator.task.getAppNavigationItems() != null && generator.task.getAppNavigationItems().size() > 0) {
      // The first item's navigation type decides the layout: 3 = tabs, 4 = bottom navigation
      switch (generator.task.getAppNavigationItems().get(0).getNavigationType()) {
        case 3: {
          sb.append("        '/TabsPage': (BuildContext context) => new TabsPage(),\n");
          break;
        }
        case 4: {
          sb.append("        '/BottomNavigationPage': (BuildContext context) => new BottomNavigationPage(),\n");
        }
      }
    }
    // One named route per table, keyed '/' + toClassName(raw name) + 'List'. If toClassName yields
    // Order, the key is '/OrderList', and it builds the list widget named from the
    // separator-normalized table name.
    for (int i = 0; i<generator.database.getTables().size(); i++) {
      sb.append("        '/" + JavaEntityGenerator2.toClassName(generator.database.getTables().get(i).getName()) + "List': (context) => " + JavaEntityGenerator2.toClassName(JavaEntityGenerator2.normalizeSeparators(generator.database.getTables().get(i).getName())) + "List(),\n");
    }
    // The home route '/' opens the first table's list; the size check keeps get(0) from running on
    // an empty table list, in which case no home route is written.
    if (generator.database.getTables().size() > 0) {
      sb.append("        '/': (context) => " + JavaEntityGenerator2.toClassName(JavaEntityGenerator2.normalizeSeparators(generator.database.getTables().get(0).getName())) + "List(),\n");
    }
    sb.append("      },\n");
    sb.append("    );\n");
    // The two closing braces end build() and then class MyApp.
    sb.append("  }\n");
    sb.append("  }\n");
    // Recomputed with the same first-item test as the routes switch above, so this class is
    // written only when '/BottomNavigationPage' was registered.
    boolean bottomNavigation = false;
    if (generator.task!=null && generator.task.getAppNavigationItems()!=null && generator.task.getAppNavigationItems().size()>0 ) {
      switch (generator.task.getAppNavigationItems().get(0).getNavigationType()) {
        case 4: {
          bottomNavigation = true;
        }
      }
    }
    if (bottomNavigation) {
      sb.append("\n");
      sb.append("class BottomNavigationPage extends StatefulWidget {\n");
      sb.append("  @override\n");
      sb.append("  State<StatefulWidget> createState() => BottomNavigationPageState();\n");
      sb.append("}\n");
      sb.append("\n");
      sb.append("class BottomNavigationPageState extends State<BottomNavigationPage> {\n");
      // _selectedIndex starts at 0, so the first matched table's list shows on launch.
      sb.append("  int _selectedIndex = 0;\n");
      sb.append("  static const TextStyle optionStyle = TextStyle(fontSize: 30, fontWeight: FontWeight.bold);\n");
      // One widget per item-to-table match, in the order of the navigation item list rather than
      // by order number; an item with no matching table adds nothing. The loop matches the one
      // that builds the bar items, so tapping bar item i shows _widgetOptions[i].
      sb.append("  List<Widget> _widgetOptions = <Widget>[\n");
      for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
        for (Table table : generator.database.getTables()) {
          if (item.getDataModelId()==table.getId()) {
            sb.append("    " + JavaEntityGenerator2.toClassName(table.getName().replace(" ", "_")) + "List(),\n");
          }
        }
      }
      sb.append("  ];\n");
      sb.append("\n");
      sb.append("  void _onItemTapped(int index) {\n");
      sb.append("    setState(() {\n");
      sb.append("      _selectedIndex = index;\n");
      sb.append("    });\n");
      sb.append("  }\n");
      sb.append("\n");
      sb.append("  @override\n");
      sb.append("  Widget build(BuildContext context) {\n");
      sb.append("    return Scaffold(\n");
      sb.append("      body: Center(\n");
      sb.append("        child: _widgetOptions.elementAt(_selectedIndex),\n");
      sb.append("      ),\n");
      sb.append("      bottomNavigationBar: BottomNavigationBar(\n");
      sb.append("        items:  <BottomNavigationBarItem>[\n");
      for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
        for (Table table : generator.database.getTables()) {
          if (item.getDataModelId()==table.getId()) {
            sb.append("          BottomNavigationBarItem(\n");
            sb.append("            icon: Icon(Icons.drag_handle),\n");
            // The label getter is the pluralized table name with spaces replaced by underscores, a
            // key the localization class must define.
            sb.append("            title: Text(AppLocalizations.of(context)." + JavaEntityGenerator2.pluralize(table.getName().replace(" ", "_")) + "),\n");
            sb.append("          ),\n");
          }
        }
      }
      sb.append("        ],\n");
      sb.append("        currentIndex: _selectedIndex,\n");
      sb.append("        selectedItemColor: Colors.amber[800],\n");
      sb.append("        onTap: _onItemTapped,\n");
      sb.append("      ),\n");
      sb.append("    );\n");
      sb.append("  }\n");
      sb.append("}\n");
    }
    // Set by the same first-item test that registered '/TabsPage', so the class exists exactly
    // when the route does.
    boolean tabs = false;
    if (generator.task!=null && generator.task.getAppNavigationItems()!=null && generator.task.getAppNavigationItems().size()>0 ) {
      switch (generator.task.getAppNavigationItems().get(0).getNavigationType()) {
        case 3: {
          tabs = true;
        }
      }
    }
    if (tabs) {
      sb.append("\n");
      sb.append("class TabsPage extends StatefulWidget {\n");
      sb.append("  TabsPage() : super();\n");
      sb.append("\n");
      sb.append("  @override\n");
      sb.append("  TabsPageState createState() => TabsPageState();\n");
      sb.append("}\n");
      sb.append("\n");
      sb.append("class TabsPageState extends State<TabsPage> {\n");
      sb.append("  @override\n");
      sb.append("  Widget build(BuildContext context) {\n");
      sb.append("    return DefaultTabController(\n");
      // DefaultTabController needs length to equal the number of tabs and views emitted below.
      // The count uses the same item-to-table matching as those loops.
      int tabCount = 0;
      // Example: three items where one names a table id missing from the database give tabCount 2,
      // matching the two Tab entries and two views emitted below.
      for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
        for (Table table : generator.database.getTables()) {
          if (item.getDataModelId()==table.getId()) {
            tabCount++;
          }
        }
      }
      sb.append("      length: " + tabCount + ",\n");
      sb.append("      child: Scaffold(\n");
      sb.append("        endDrawer: " + JavaEntityGenerator2.toCamelCase(generator.appName) + "Drawer(context),\n");
      sb.append("        appBar: AppBar(\n");
      sb.append("          bottom: TabBar(\n");
      sb.append("            tabs: [\n");
      for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
        for (Table table : generator.database.getTables()) {
          if (item.getDataModelId()==table.getId()) {
            sb.append("              Tab(\n");
            sb.append("                text: AppLocalizations.of(context)." + JavaEntityGenerator2.pluralize(table.getName().replace(" ", "_")) + ",\n");
            sb.append("              ),\n");
          }
        }
      }
      sb.append("            ],\n");
      sb.append("          ),\n");
      // The title uses the same underscore form of appName as onGenerateTitle in MyApp.
      sb.append("          title: Text(AppLocalizations.of(context)."+ generator.appName.replace(" ", "_")+"),\n");
      sb.append("        ),\n");
      sb.append("        body: TabBarView(\n");
      sb.append("          children: [\n");
      for (AppNavigationItem item : generator.task.getAppNavigationItems()) {
        for (Table table : generator.database.getTables()) {
          if (item.getDataModelId()==table.getId()) {
            // Views are emitted in the same order as the tabs above, so TabBar and TabBarView
            // indices match; headless: true is passed to each list widget shown inside a tab.
            sb.append("            " + JavaEntityGenerator2.toClassName(table.getName().replace(" ", "_")) + "List(headless: true),\n");
          }
        }
      }
      sb.append("          ],\n");
      sb.append("        ),\n");
      sb.append("      ),\n");
      sb.append("    );\n");
      sb.append("  }\n");
      sb.append("}\n");
    }
    return sb.toString();
  }
}
