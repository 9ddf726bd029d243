package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.dart.DartDaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.DartDaoGenerator2;
import com.taltarex.generatorapp.server.obf.gen.dart.DartModelGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.DartNetworkGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.DartNetworkSourceBuilder;
import com.taltarex.generatorapp.server.obf.gen.dart.DartViewModelSourceBuilder;
import com.taltarex.generatorapp.server.obf.gen.dart.DatabaseGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.ErrorHandlingDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.dart.FirebaseDaoGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.FlutterAddEditGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.FlutterDetailsGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.FlutterListItemWriter;
import com.taltarex.generatorapp.server.obf.gen.dart.FlutterListPageGenerator;
import com.taltarex.generatorapp.server.obf.gen.dart.IndexedDbDaoWriter;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.DataModelListItem;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FlutterAppGenerator extends BasicGenerator {
    private List<PlatformProperty> platformProperties;
    protected String appName;
    private String modelPackageName;
    private String databasePackageName;
    private String restPackageName;
    protected String widgetPackageName;
    private String navigationMode;
    protected Set<String> messageKeys = new HashSet<>();

    public FlutterAppGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, sourceDir, task);
        this.platformProperties = platformProperties;
        this.appName = database.getApp().getName();
        this.modelPackageName = findPlatformValue("modelPackage", platformProperties);
        this.databasePackageName = findPlatformValue("databasePackage", platformProperties);
        this.restPackageName = findPlatformValue("restPackage", platformProperties);
        this.widgetPackageName = findPlatformValue("widgetPackage", platformProperties);
        this.navigationMode = findPlatformValue("switchNavigationMode", platformProperties);
    }

    @Override
    public final BasicGenerator generate() throws IOException {
        File pubspecFile = new File(this.sourceDir, "pubspec.yaml");
        if (pubspecFile.exists()) {
            StringBuilder pubspec = new StringBuilder(new String(Files.readAllBytes(Paths.get(pubspecFile.getAbsolutePath()))));
            int flutterSdkIndex = pubspec.indexOf("sdk: flutter");
            if (flutterSdkIndex != -1) {
                StringBuilder missingDependencies = new StringBuilder();
                if (pubspec.indexOf("sqflite: ") == -1) {
                    missingDependencies.append("\n");
                    missingDependencies.append("  sqflite: any\n");
                }
                if (pubspec.indexOf("path_provider: ") == -1) {
                    missingDependencies.append("  path_provider: any\n");
                }
                if (pubspec.indexOf("shared_preferences: ") == -1) {
                    missingDependencies.append("  shared_preferences: any\n");
                }
                if (pubspec.indexOf("connectivity: ") == -1) {
                    missingDependencies.append("  connectivity: any\n");
                }
                if (pubspec.indexOf("http: ") == -1) {
                    missingDependencies.append("  http: any\n");
                }
                if (pubspec.indexOf("redux: ") == -1) {
                    missingDependencies.append("  redux: any\n");
                }
                if (pubspec.indexOf("rxdart: ") == -1) {
                    missingDependencies.append("  rxdart: any\n");
                }
                if (pubspec.indexOf("flutter_redux: ") == -1) {
                    missingDependencies.append("  flutter_redux: any\n");
                }
                if (pubspec.indexOf("cloud_firestore: ") == -1) {
                    missingDependencies.append("  cloud_firestore: ^0.7.4\n");
                }
                if (pubspec.indexOf("flutter_localizations: ") == -1) {
                    missingDependencies.append("  flutter_localizations:\n");
                    missingDependencies.append("    sdk: flutter\n");
                }
                if (pubspec.indexOf("intl: ") == -1) {
                    missingDependencies.append("  intl: ^0.15.8 #in dev_dependencies:\n");
                }
                if (missingDependencies.length() > 0) {
                    int lineEnd = pubspec.indexOf("\n", flutterSdkIndex);
                    if (lineEnd == -1) {
                        pubspec.append("\n");
                        lineEnd = pubspec.length() - 1;
                    }
                    pubspec.insert(lineEnd + 1, missingDependencies);
                    Files.write(Paths.get(pubspecFile.toURI()), pubspec.toString().getBytes());
                }
            }
        }
        File utilsDir = new File(this.sourceDir, "utils");
        utilsDir.mkdirs();
        new UtilDartSource(this, new File(utilsDir, "utils.dart")).write();
        new DrawerDartSource(this, new File(getDirectory(this.widgetPackageName), toClassName(this.appName) + "Drawer.dart")).write();
        new MainDartSource(this, new File(this.sourceDir, "main.dart")).write();
        new PubspecDependencies(this, new File(this.sourceDir, "adddependencies.txt")).write();
        if (isDaoEnabled()) {
            File databaseFile = new File(getDirectory(this.databasePackageName), toClassName(this.database.getName()) + "Database.dart");
            new DatabaseGenerator(databaseFile, this.database).setPackageName(this.modelPackageName).setAppName(this.appName).write();
        }
        File resultFile = new File(getDirectory(this.modelPackageName), "Result.dart");
        if (!resultFile.exists()) {
            StringBuilder resultSource = new StringBuilder();
            resultSource.append("import 'dart:convert';\n");
            resultSource.append("\n");
            resultSource.append("import 'package:");
            resultSource.append(getDartPackageName());
            resultSource.append("/utils/utils.dart';\n");
            resultSource.append("\n");
            resultSource.append("class Result<T extends JsonModel> {\n");
            resultSource.append("  List<T> list = [];\n");
            resultSource.append("  var count = 0;\n");
            resultSource.append("\n");
            resultSource.append("  Result(this.list, this.count);\n");
            resultSource.append("\n");
            resultSource.append("  Result.fromJson(Map<String, dynamic> map)\n");
            resultSource.append("      : this(\n");
            resultSource.append("            map[\"list\"] != null\n");
            resultSource.append("                ? (Util.asList(map[\"list\"]) as List<T>)\n");
            resultSource.append("                    .map((i) => (T as JsonModel).fromJson(i) as T)\n");
            resultSource.append("                    .toList()\n");
            resultSource.append("                : [],\n");
            resultSource.append("            map[\"count\"] as int);\n");
            resultSource.append("\n");
            resultSource.append("  Map<String, dynamic> toJson() {\n");
            resultSource.append("    return {\"count\": count, \"list\": jsonEncode(list)};\n");
            resultSource.append("  }\n");
            resultSource.append("}\n");
            resultSource.append("\n");
            resultSource.append("abstract class JsonModel {\n");
            resultSource.append("  Map<String, dynamic> toJson();\n");
            resultSource.append("\n");
            resultSource.append("  JsonModel();\n");
            resultSource.append("\n");
            resultSource.append("  fromJson(i) {}\n");
            resultSource.append("\n");
            resultSource.append("}\n");
            writeFile(resultFile, resultSource);
        }
        File constantsFile = new File(getDirectory(this.restPackageName), "Constants.dart");
        if (!constantsFile.exists()) {
            StringBuilder constantsSource = new StringBuilder();
            constantsSource.append("const HOST = \"http://localhost:8080\";\n");
            constantsSource.append("const ITEM_LIST = \"\";\n");
            constantsSource.append("const ITEM_SAVE_OR_UPDATE = \"\";\n");
            constantsSource.append("const SINGLE_ITEM = \"\";\n");
            constantsSource.append("const ITEM_DELETE = \"\";\n");
            if (isLegacyNetwork()) {
                constantsSource.append("const device_id = \"").append(getDartPackageName()).append("\";\n");
            }
            writeFile(constantsFile, constantsSource);
        }
        File dataAccessDir = getDirectory("utils");
        dataAccessDir.mkdirs();
        File dataAccessFile = new File(dataAccessDir, "DataAccess.dart");
        if (!dataAccessFile.exists()) {
            StringBuilder dataAccessSource = new StringBuilder();
            dataAccessSource.append("import 'package:");
            dataAccessSource.append(getDartPackageName()).append("/").append(this.modelPackageName).append("/Result.dart';\n");
            dataAccessSource.append("\n");
            dataAccessSource.append("abstract class DataAccess<T extends JsonModel> {\n");
            dataAccessSource.append("  Future<T> get(Object id);\n");
            dataAccessSource.append("\n");
            dataAccessSource.append("  Future<Result<T>> getPage(int offset, int limit");
            dataAccessSource.append(");\n");
            dataAccessSource.append("\n");
            dataAccessSource.append("  Future update(T t);\n");
            dataAccessSource.append("\n");
            dataAccessSource.append("  Future delete(T t);\n");
            dataAccessSource.append("}\n");
            writeFile(dataAccessFile, dataAccessSource);
        }
        boolean isDaoEnabled = isDaoEnabled();
        boolean isWebEnabled = isWebEnabled();
        boolean isNetworkEnabled = isNetworkEnabled();
        boolean isNetworkAndDb = isNetworkAndDb();
        boolean hasFirebase = hasFirebase();
        boolean isLegacyNetwork = isLegacyNetwork();
        for (Table table : this.database.getTables()) {
            table.setDatabase(this.database);
            new DartModelGenerator(new File(getDirectory(this.modelPackageName), toClassName(table.getName()) + ".dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).write();
            generateEnums(table);
            if (isDaoEnabled) {
                new DartDaoGenerator(new File(getDirectory(this.databasePackageName), toClassName(table.getName()) + "Dao.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).write();
            }
            if (isWebEnabled) {
                new IndexedDbDaoWriter(new File(getDirectory(this.databasePackageName), toClassName(table.getName()) + "IndexedDbDao.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).write();
            }
            if (isNetworkEnabled) {
                if (isLegacyNetwork) {
                    new DartNetworkSourceBuilder(new File(getDirectory(this.restPackageName), toClassName(table.getName()) + "Network.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
                } else {
                    new DartNetworkGenerator(new File(getDirectory(this.restPackageName), toClassName(table.getName()) + "Network.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
                }
            }
            new DartViewModelSourceBuilder(new File(getDirectory("viewModel"), toClassName(table.getName()) + "ViewModel.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            if (isNetworkAndDb) {
                new DartDaoGenerator2(new File(getDirectory(this.restPackageName), toClassName(table.getName()) + "NetworkAndDb.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            }
            if (hasFirebase) {
                new FirebaseDaoGenerator(new File(getDirectory(this.restPackageName), toClassName(table.getName()) + "FireBaseDao.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).write();
            }
            new FlutterAddEditGenerator(new File(getDirectory(this.widgetPackageName), toClassName(table.getName()) + "AddEdit.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            new FlutterDetailsGenerator(new File(getDirectory(this.widgetPackageName), toClassName(table.getName()) + "Details.dart"), table, isSideBarNavigation(), this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            if (isLegacyNetwork()) {
                new ErrorHandlingDaoWriter(new File(getDirectory(this.widgetPackageName), toClassName(table.getName()) + "List.dart"), table, isSideBarNavigation(), this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            } else {
                new FlutterListPageGenerator(new File(getDirectory(this.widgetPackageName), toClassName(table.getName()) + "List.dart"), table, isSideBarNavigation(), this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
            }
            new FlutterListItemWriter(new File(getDirectory(this.widgetPackageName), toClassName(table.getName()) + "ListItem.dart"), table, this.messageKeys).setLibrary(this.widgetPackageName).setDaoPath(this.databasePackageName).setModelPath(this.modelPackageName).setNetworkPath(this.restPackageName).setTask(this.task).setProjectName(this.appName).setFlags(isDaoEnabled(), hasFirebase(), isNetworkEnabled(), isNetworkAndDb(), isWebEnabled()).write();
        }

        File webPubspecFile;
        StringBuffer stringBuffer;

        writeMessageProperties(new ArrayList(this.messageKeys), this.sourceDir.getAbsolutePath());
        if (isWebEnabled) {
            webPubspecFile = new File(this.sourceDir.getParent(), "pubspec.yaml");
            App app = this.database.getApp();
            stringBuffer = new StringBuffer();
            stringBuffer.append("name: ");
            String name = app.getName();
            String packageName = name == null ? "" : name.toLowerCase().replaceAll(" ", "_");
            stringBuffer.append(packageName).append("\n");
            stringBuffer.append("description: A new Flutter project.\n");
            stringBuffer.append("\n");
            stringBuffer.append("environment:\n");
            stringBuffer.append("  # You must be using Flutter >=1.5.0 or Dart >=2.3.0\n");
            stringBuffer.append("  sdk: '>=2.3.0 <3.0.0'\n");
            stringBuffer.append("\n");
            stringBuffer.append("dependencies:\n");
            stringBuffer.append("  flutter:\n");
            stringBuffer.append("    sdk: flutter\n");
            stringBuffer.append("  flutter_localizations:\n");
            stringBuffer.append("    sdk: flutter\n");
            stringBuffer.append("  intl: any #in dev_dependencies:\n");
            stringBuffer.append("  http: any\n");
            stringBuffer.append("  uuid: 2.0.1\n");
            if (hasFirebase()) {
                stringBuffer.append("  firebase_core: 0.4.0+1\n");
                stringBuffer.append("  firebase_auth: 0.11.1\n");
                stringBuffer.append("  cloud_firestore: 0.11.0+2\n");
            }
            stringBuffer.append("\n");
            appendCachedImageDependency(stringBuffer);
            stringBuffer.append("  build_modules: any\n");
            stringBuffer.append("  build_runner: any\n");
            stringBuffer.append("  build_config: any\n");
            stringBuffer.append("  build: any\n");
            stringBuffer.append("  build_runner_core: any\n");
            stringBuffer.append("dev_dependencies:\n");
            stringBuffer.append("flutter:\n");
            stringBuffer.append("\n");
            stringBuffer.append("  # The following line ensures that the Material Icons font is\n");
            stringBuffer.append("  # included with your application, so that you can use the icons in\n");
            stringBuffer.append("  # the material Icons class.\n");
            stringBuffer.append("  uses-material-design: true\n");
            Files.write(Paths.get(webPubspecFile.toURI()), stringBuffer.toString().getBytes());
            Path localizationsPath = new File(this.sourceDir, "i18n" + File.separator + "AppLocalizations.dart").toPath();
            File webLocalizationsFile = new File(this.sourceDir, "i18n" + File.separator + "AppLocalizations2.dart");
            if (webLocalizationsFile.exists()) {
                Files.move(webLocalizationsFile.toPath(), localizationsPath, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return this;

    }

    private void appendCachedImageDependency(StringBuffer stringBuffer) {
        boolean found = false;
        if (isDaoEnabled()) {
            if (!(this.task == null || this.task.getDataModelListItems() == null || this.task.getDataModelListItems().size() <= 0)) {
                Iterator it = this.task.getDataModelListItems().iterator();
                while (true) {
                    if (it.hasNext()) {
                        DataModelListItem dataModelListItem = (DataModelListItem) it.next();
                        if (dataModelListItem.getListItemDisplayType() == 4 || dataModelListItem.getListItemDisplayType() == 5 || dataModelListItem.getListItemDisplayType() == 6 || dataModelListItem.getListItemDisplayType() == 7) {
                            found = true;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (found) {
                stringBuffer.append("  cached_network_image: any\n");
            }
        }
    }

    private void generateEnums(Table table) throws IOException {
        for (Property property : table.getProperties()) {
            // ordinal 10 is the property type whose values are written as a Dart enum
            if (property.getType().ordinal() == 10) {
                StringBuffer stringBuffer = new StringBuffer();
                if (!(property.getPropertyValueGroup() == null || property.getPropertyValueGroup().getName() == null)) {
                    String enumName = normalizeSeparators(JavaEntityGenerator2.capitalize(property.getPropertyValueGroup().getName()).trim().replace(" ", "_"));
                    File enumFile = new File(getDirectory(this.modelPackageName), enumName + ".dart");
                    stringBuffer.append("enum ").append(enumName).append(" { \n");
                    for (PropertyValue propertyValue : property.getPropertyValueGroup().getPropertyValues()) {
                        stringBuffer.append("   ").append(toCamelCase(normalizeSeparators(propertyValue.getName()))).append(", \n");
                    }
                    if (property.getPropertyValueGroup().getPropertyValues().size() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    stringBuffer.append("}\n");
                    Files.write(Paths.get(enumFile.toURI()), stringBuffer.toString().getBytes());
                }
            }
        }
    }

    private boolean hasFirebase() {
        if (hasExtendedSettings()) {
            String value = this.platformProperties.get(7).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    private boolean isNetworkAndDb() {
        if (hasExtendedSettings()) {
            String value = this.platformProperties.get(6).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    private boolean isNetworkEnabled() {
        if (hasExtendedSettings()) {
            String value = this.platformProperties.get(5).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    protected final boolean isWebEnabled() {
        if (hasExtendedSettings()) {
            String value = this.platformProperties.get(9).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    protected final boolean isDaoEnabled() {
        if (hasExtendedSettings()) {
            String value = this.platformProperties.get(8).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean hasExtendedSettings() {
        boolean extended;
        if (this.platformProperties.size() < 10) {
            extended = false;
        } else {
            extended = true;
        }
        return extended;
    }

    @Override
    protected final void writeMessageProperties(List<String> keys, String path) throws IOException {
        Set<String> uniqueKeys = new HashSet<>();
        for (String key : keys) {
            uniqueKeys.add(key);
        }
        File i18nDir = new File(path, "i18n");
        i18nDir.mkdirs();
        File localizationsFile = new File(i18nDir, "AppLocalizations.dart");
        StringBuilder sb = new StringBuilder();
        sb.append("import 'dart:async';\n");
        sb.append("\n");
        sb.append("import 'package:flutter/material.dart';\n");
        sb.append("import 'package:intl/intl.dart';\n");
        sb.append("\n");
        sb.append("import 'messages_all.dart';\n");
        sb.append("\n");
        sb.append("class AppLocalizations {\n");
        sb.append("  static Future<AppLocalizations> load(Locale locale) {\n");
        sb.append("    final String name =\n");
        sb.append("        locale.countryCode == null ? locale.languageCode : locale.toString();\n");
        sb.append("    final String localeName = Intl.canonicalizedLocale(name);\n");
        sb.append("\n");
        sb.append("    return initializeMessages(localeName).then((bool _) {\n");
        sb.append("      Intl.defaultLocale = localeName;\n");
        sb.append("      return new AppLocalizations();\n");
        sb.append("    });\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  static AppLocalizations of(BuildContext context) {\n");
        sb.append("    return Localizations.of<AppLocalizations>(context, AppLocalizations);\n");
        sb.append("  }\n");
        sb.append("\n");
        for (String key : uniqueKeys) {
            String normalized = normalizeSeparators(key);
            sb.append("  String get ").append(normalized.replace("{{", "").replace("}}", "")).append(" {\n");
            sb.append("    return Intl.message('").append(normalized).append("', name: '").append(normalized).append("');\n");
            sb.append("  }\n");
        }
        sb.append("}\n");
        sb.append("\n");
        sb.append("class AppLocalizationsDelegate extends LocalizationsDelegate<AppLocalizations> {\n");
        sb.append("  const AppLocalizationsDelegate();\n");
        sb.append("\n");
        sb.append("  @override\n");
        sb.append("  bool isSupported(Locale locale) {\n");
        sb.append("    return [\n");
        sb.append("//      'bg',\n");
        sb.append("      'en',\n");
        sb.append("//      'de',\n");
        sb.append("//      'ar',\n");
        sb.append("//      'es',\n");
        sb.append("//      'fr',\n");
        sb.append("//      'ru',\n");
        sb.append("//      'ru',\n");
        sb.append("//      'zh-CN',\n");
        sb.append("//      'zh-TW',\n");
        sb.append("//      'tr',\n");
        sb.append("//      'it',\n");
        sb.append("//      'pl',\n");
        sb.append("//      'sk',\n");
        sb.append("//      'hr',\n");
        sb.append("//      'hi',\n");
        sb.append("//      'jp',\n");
        sb.append("//      'af',\n");
        sb.append("//      'az',\n");
        sb.append("//      'eu',\n");
        sb.append("//      'be',\n");
        sb.append("//      'bn',\n");
        sb.append("//      'ca',\n");
        sb.append("//      'cs',\n");
        sb.append("//      'da',\n");
        sb.append("//      'nl',\n");
        sb.append("//      'et',\n");
        sb.append("//      'fi',\n");
        sb.append("//      'gl',\n");
        sb.append("//      'el',\n");
        sb.append("//      'iw',\n");
        sb.append("//      'hu',\n");
        sb.append("//      'is',\n");
        sb.append("//      'id',\n");
        sb.append("//      'kn',\n");
        sb.append("//      'ko',\n");
        sb.append("//      'lv',\n");
        sb.append("//      'lt',\n");
        sb.append("//      'mk',\n");
        sb.append("//      'ms',\n");
        sb.append("//      'ml',\n");
        sb.append("//      'no',\n");
        sb.append("//      'ro',\n");
        sb.append("//      'sr',\n");
        sb.append("//      'sl',\n");
        sb.append("//      'sw',\n");
        sb.append("//      'sv',\n");
        sb.append("//      'ta',\n");
        sb.append("//      'te',\n");
        sb.append("//      'th',\n");
        sb.append("//      'uk',\n");
        sb.append("//      'vi'\n");
        sb.append("    ].contains(locale.languageCode);\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  @override\n");
        sb.append("  Future<AppLocalizations> load(Locale locale) {\n");
        sb.append("    return AppLocalizations.load(locale);\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  @override\n");
        sb.append("  bool shouldReload(LocalizationsDelegate<AppLocalizations> old) {\n");
        sb.append("    return true;\n");
        sb.append("  }\n");
        sb.append("}\n");
        writeFile(localizationsFile, sb);
        if (isWebEnabled()) {
            File webLocalizationsFile = new File(i18nDir, "AppLocalizations2.dart");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("import 'package:flutter/material.dart';\n");
            sb2.append("\n");
            sb2.append("class AppLocalizations {\n");
            sb2.append("  AppLocalizations(this.locale);\n");
            sb2.append("\n");
            sb2.append("  final Locale locale;\n");
            sb2.append("\n");
            for (String key : uniqueKeys) {
                String normalized = normalizeSeparators(key);
                sb2.append("  String get ").append(normalized.replace("{{", "").replace("}}", "")).append(" => _localizedValues[locale.languageCode]!['").append(normalized).append("']!;\n");
            }
            sb2.append("\n");
            sb2.append("  static AppLocalizations of(BuildContext context) {\n");
            sb2.append("    return AppLocalizations(Locale(\"en\"));//Localizations.of<AppLocalizations>(context, AppLocalizations);\n");
            sb2.append("  }\n");
            sb2.append("\n");
            sb2.append("  static Map<String, Map<String, String>> _localizedValues = {\n");
            sb2.append("    'en': {\n");
            for (String key : uniqueKeys) {
                String normalized = normalizeSeparators(key);
                sb2.append("      \"").append(normalized).append("\": \"").append(toLabel(normalized)).append("\",\n");
            }
            sb2.append("},};\n");
            sb2.append("  String search(String key) {\n");
            sb2.append("    bool contains = _localizedValues[locale.languageCode]!.containsKey(key.trim());\n");
            sb2.append("    if (contains) {\n");
            sb2.append("      return _localizedValues[locale.languageCode]![key.trim()]!;\n");
            sb2.append("    } else {\n");
            sb2.append("      return key;\n");
            sb2.append("    }\n");
            sb2.append("  }\n");
            sb2.append("}\n");
            writeFile(webLocalizationsFile, sb2);
        }
        StringBuilder sb3 = new StringBuilder();
        File arbFile = new File(i18nDir, "intl_en.arb");
        sb3.append("{\n");
        sb3.append("  \"@@last_modified\": \"2019-06-20T10:42:05.000599\",\n");
        for (String key : uniqueKeys) {
            String normalized = normalizeSeparators(key);
            sb3.append("  \"").append(normalized).append("\": \"").append(toLabel(normalized)).append("\",\n");
            sb3.append("  \"@").append(normalized).append("\": {\n");
            sb3.append("    \"description\": \"\",\n");
            sb3.append("    \"type\": \"text\",\n");
            sb3.append("    \"placeholders\": {}\n");
            sb3.append("  },\n");
        }
        sb3.append("}\n");
        writeFile(arbFile, sb3);
        StringBuilder sb4 = new StringBuilder();
        File messagesAllFile = new File(i18nDir, "messages_all.dart");
        sb4.append("// DO NOT EDIT. This is code generated via https://translate-tool.example/\n");
        sb4.append("\n");
        sb4.append("import 'dart:async';\n");
        sb4.append("\n");
        sb4.append("import 'package:intl/intl.dart';\n");
        sb4.append("import 'package:intl/message_lookup_by_library.dart';\n");
        sb4.append("import 'package:intl/src/intl_helpers.dart';\n");
        sb4.append("\n");
        sb4.append("//import 'messages_af.dart' as messages_af;\n");
        sb4.append("//import 'messages_ar.dart' as messages_ar;\n");
        sb4.append("//import 'messages_az.dart' as messages_az;\n");
        sb4.append("//import 'messages_be.dart' as messages_be;\n");
        sb4.append("//import 'messages_bg.dart' as messages_bg;\n");
        sb4.append("//import 'messages_bn.dart' as messages_bn;\n");
        sb4.append("//import 'messages_ca.dart' as messages_ca;\n");
        sb4.append("//import 'messages_cs.dart' as messages_cs;\n");
        sb4.append("//import 'messages_da.dart' as messages_da;\n");
        sb4.append("//import 'messages_de.dart' as messages_de;\n");
        sb4.append("//import 'messages_el.dart' as messages_el;\n");
        sb4.append("import 'messages_en.dart' as messages_en;\n");
        sb4.append("//import 'messages_es.dart' as messages_es;\n");
        sb4.append("//import 'messages_et.dart' as messages_et;\n");
        sb4.append("//import 'messages_eu.dart' as messages_eu;\n");
        sb4.append("//import 'messages_fi.dart' as messages_fi;\n");
        sb4.append("//import 'messages_fr.dart' as messages_fr;\n");
        sb4.append("//import 'messages_gl.dart' as messages_gl;\n");
        sb4.append("//import 'messages_hi.dart' as messages_hi;\n");
        sb4.append("//import 'messages_hr.dart' as messages_hr;\n");
        sb4.append("//import 'messages_hu.dart' as messages_hu;\n");
        sb4.append("//import 'messages_id.dart' as messages_id;\n");
        sb4.append("//import 'messages_is.dart' as messages_is;\n");
        sb4.append("//import 'messages_it.dart' as messages_it;\n");
        sb4.append("//import 'messages_iw.dart' as messages_iw;\n");
        sb4.append("//import 'messages_jp.dart' as messages_jp;\n");
        sb4.append("//import 'messages_kn.dart' as messages_kn;\n");
        sb4.append("//import 'messages_ko.dart' as messages_ko;\n");
        sb4.append("//import 'messages_lt.dart' as messages_lt;\n");
        sb4.append("//import 'messages_lv.dart' as messages_lv;\n");
        sb4.append("//import 'messages_mk.dart' as messages_mk;\n");
        sb4.append("//import 'messages_ml.dart' as messages_ml;\n");
        sb4.append("//import 'messages_ms.dart' as messages_ms;\n");
        sb4.append("//import 'messages_nl.dart' as messages_nl;\n");
        sb4.append("//import 'messages_no.dart' as messages_no;\n");
        sb4.append("//import 'messages_pl.dart' as messages_pl;\n");
        sb4.append("//import 'messages_ro.dart' as messages_ro;\n");
        sb4.append("//import 'messages_ru.dart' as messages_ru;\n");
        sb4.append("//import 'messages_sk.dart' as messages_sk;\n");
        sb4.append("//import 'messages_sl.dart' as messages_sl;\n");
        sb4.append("//import 'messages_sr.dart' as messages_sr;\n");
        sb4.append("//import 'messages_sv.dart' as messages_sv;\n");
        sb4.append("//import 'messages_sw.dart' as messages_sw;\n");
        sb4.append("//import 'messages_ta.dart' as messages_ta;\n");
        sb4.append("//import 'messages_te.dart' as messages_te;\n");
        sb4.append("//import 'messages_th.dart' as messages_th;\n");
        sb4.append("//import 'messages_tr.dart' as messages_tr;\n");
        sb4.append("//import 'messages_uk.dart' as messages_uk;\n");
        sb4.append("//import 'messages_vi.dart' as messages_vi;\n");
        sb4.append("//import 'messages_zh_CN.dart' as messages_zh_CN;\n");
        sb4.append("//import 'messages_zh_TW.dart' as messages_zh_TW;\n");
        sb4.append("\n");
        sb4.append("typedef Future<dynamic> LibraryLoader();\n");
        sb4.append("\n");
        sb4.append("Map<String, LibraryLoader> _deferredLibraries = {\n");
        sb4.append("//  'bg': () => new Future.value(null),\n");
        sb4.append("  'en': () => new Future.value(null),\n");
        sb4.append("//  'de': () => new Future.value(null),\n");
        sb4.append("//  'ar': () => new Future.value(null),\n");
        sb4.append("//  'es': () => new Future.value(null),\n");
        sb4.append("//  'fr': () => new Future.value(null),\n");
        sb4.append("//  'ru': () => new Future.value(null),\n");
        sb4.append("//  'ru': () => new Future.value(null),\n");
        sb4.append("//  'zh_CN': () => new Future.value(null),\n");
        sb4.append("//  'zh_TW': () => new Future.value(null),\n");
        sb4.append("//  'tr': () => new Future.value(null),\n");
        sb4.append("//  'it': () => new Future.value(null),\n");
        sb4.append("//  'pl': () => new Future.value(null),\n");
        sb4.append("//  'sk': () => new Future.value(null),\n");
        sb4.append("//  'hr': () => new Future.value(null),\n");
        sb4.append("//  'hi': () => new Future.value(null),\n");
        sb4.append("//  'jp': () => new Future.value(null),\n");
        sb4.append("//  'af': () => new Future.value(null),\n");
        sb4.append("//  'az': () => new Future.value(null),\n");
        sb4.append("//  'eu': () => new Future.value(null),\n");
        sb4.append("//  'be': () => new Future.value(null),\n");
        sb4.append("//  'bn': () => new Future.value(null),\n");
        sb4.append("//  'ca': () => new Future.value(null),\n");
        sb4.append("//  'cs': () => new Future.value(null),\n");
        sb4.append("//  'da': () => new Future.value(null),\n");
        sb4.append("//  'nl': () => new Future.value(null),\n");
        sb4.append("//  'et': () => new Future.value(null),\n");
        sb4.append("//  'fi': () => new Future.value(null),\n");
        sb4.append("//  'gl': () => new Future.value(null),\n");
        sb4.append("//  'el': () => new Future.value(null),\n");
        sb4.append("//  'iw': () => new Future.value(null),\n");
        sb4.append("//  'hu': () => new Future.value(null),\n");
        sb4.append("//  'is': () => new Future.value(null),\n");
        sb4.append("//  'id': () => new Future.value(null),\n");
        sb4.append("//  'kn': () => new Future.value(null),\n");
        sb4.append("//  'ko': () => new Future.value(null),\n");
        sb4.append("//  'lv': () => new Future.value(null),\n");
        sb4.append("//  'lt': () => new Future.value(null),\n");
        sb4.append("//  'mk': () => new Future.value(null),\n");
        sb4.append("//  'ms': () => new Future.value(null),\n");
        sb4.append("//  'ml': () => new Future.value(null),\n");
        sb4.append("//  'no': () => new Future.value(null),\n");
        sb4.append("//  'ro': () => new Future.value(null),\n");
        sb4.append("//  'sr': () => new Future.value(null),\n");
        sb4.append("//  'sl': () => new Future.value(null),\n");
        sb4.append("//  'sw': () => new Future.value(null),\n");
        sb4.append("//  'sv': () => new Future.value(null),\n");
        sb4.append("//  'ta': () => new Future.value(null),\n");
        sb4.append("//  'te': () => new Future.value(null),\n");
        sb4.append("//  'th': () => new Future.value(null),\n");
        sb4.append("//  'uk': () => new Future.value(null),\n");
        sb4.append("//  'vi': () => new Future.value(null),\n");
        sb4.append("};\n");
        sb4.append("\n");
        sb4.append("MessageLookupByLibrary _findExact(localeName) {\n");
        sb4.append("  switch (localeName) {\n");
        sb4.append("//    case 'bg':\n");
        sb4.append("//      return messages_bg.messages;\n");
        sb4.append("    case 'en':\n");
        sb4.append("      return messages_en.messages;\n");
        sb4.append("//    case 'de':\n");
        sb4.append("//      return messages_de.messages;\n");
        sb4.append("//    case 'ar':\n");
        sb4.append("//      return messages_ar.messages;\n");
        sb4.append("//    case 'es':\n");
        sb4.append("//      return messages_es.messages;\n");
        sb4.append("//    case 'fr':\n");
        sb4.append("//      return messages_fr.messages;\n");
        sb4.append("//    case 'ru':\n");
        sb4.append("//      return messages_ru.messages;\n");
        sb4.append("//    case 'ru':\n");
        sb4.append("//      return messages_ru.messages;\n");
        sb4.append("//    case 'zh-CN':\n");
        sb4.append("//      return messages_zh_CN.messages;\n");
        sb4.append("//    case 'zh-TW':\n");
        sb4.append("//      return messages_zh_TW.messages;\n");
        sb4.append("//    case 'tr':\n");
        sb4.append("//      return messages_tr.messages;\n");
        sb4.append("//    case 'it':\n");
        sb4.append("//      return messages_it.messages;\n");
        sb4.append("//    case 'pl':\n");
        sb4.append("//      return messages_pl.messages;\n");
        sb4.append("//    case 'sk':\n");
        sb4.append("//      return messages_sk.messages;\n");
        sb4.append("//    case 'hr':\n");
        sb4.append("//      return messages_hr.messages;\n");
        sb4.append("//    case 'hi':\n");
        sb4.append("//      return messages_hi.messages;\n");
        sb4.append("//    case 'jp':\n");
        sb4.append("//      return messages_jp.messages;\n");
        sb4.append("//    case 'af':\n");
        sb4.append("//      return messages_af.messages;\n");
        sb4.append("//    case 'az':\n");
        sb4.append("//      return messages_az.messages;\n");
        sb4.append("//    case 'eu':\n");
        sb4.append("//      return messages_eu.messages;\n");
        sb4.append("//    case 'be':\n");
        sb4.append("//      return messages_be.messages;\n");
        sb4.append("//    case 'bn':\n");
        sb4.append("//      return messages_bn.messages;\n");
        sb4.append("//    case 'ca':\n");
        sb4.append("//      return messages_ca.messages;\n");
        sb4.append("//    case 'cs':\n");
        sb4.append("//      return messages_cs.messages;\n");
        sb4.append("//    case 'da':\n");
        sb4.append("//      return messages_da.messages;\n");
        sb4.append("//    case 'nl':\n");
        sb4.append("//      return messages_nl.messages;\n");
        sb4.append("//    case 'et':\n");
        sb4.append("//      return messages_et.messages;\n");
        sb4.append("//    case 'fi':\n");
        sb4.append("//      return messages_fi.messages;\n");
        sb4.append("//    case 'gl':\n");
        sb4.append("//      return messages_gl.messages;\n");
        sb4.append("//    case 'el':\n");
        sb4.append("//      return messages_el.messages;\n");
        sb4.append("//    case 'iw':\n");
        sb4.append("//      return messages_iw.messages;\n");
        sb4.append("//    case 'hu':\n");
        sb4.append("//      return messages_hu.messages;\n");
        sb4.append("//    case 'is':\n");
        sb4.append("//      return messages_is.messages;\n");
        sb4.append("//    case 'id':\n");
        sb4.append("//      return messages_id.messages;\n");
        sb4.append("//    case 'kn':\n");
        sb4.append("//      return messages_kn.messages;\n");
        sb4.append("//    case 'ko':\n");
        sb4.append("//      return messages_ko.messages;\n");
        sb4.append("//    case 'lv':\n");
        sb4.append("//      return messages_lv.messages;\n");
        sb4.append("//    case 'lt':\n");
        sb4.append("//      return messages_lt.messages;\n");
        sb4.append("//    case 'mk':\n");
        sb4.append("//      return messages_mk.messages;\n");
        sb4.append("//    case 'ms':\n");
        sb4.append("//      return messages_ms.messages;\n");
        sb4.append("//    case 'ml':\n");
        sb4.append("//      return messages_ml.messages;\n");
        sb4.append("//    case 'no':\n");
        sb4.append("//      return messages_no.messages;\n");
        sb4.append("//    case 'ro':\n");
        sb4.append("//      return messages_ro.messages;\n");
        sb4.append("//    case 'sr':\n");
        sb4.append("//      return messages_sr.messages;\n");
        sb4.append("//    case 'sl':\n");
        sb4.append("//      return messages_sl.messages;\n");
        sb4.append("//    case 'sw':\n");
        sb4.append("//      return messages_sw.messages;\n");
        sb4.append("//    case 'sv':\n");
        sb4.append("//      return messages_sv.messages;\n");
        sb4.append("//    case 'ta':\n");
        sb4.append("//      return messages_ta.messages;\n");
        sb4.append("//    case 'te':\n");
        sb4.append("//      return messages_te.messages;\n");
        sb4.append("//    case 'th':\n");
        sb4.append("//      return messages_th.messages;\n");
        sb4.append("//    case 'uk':\n");
        sb4.append("//      return messages_uk.messages;\n");
        sb4.append("//    case 'vi':\n");
        sb4.append("//      return messages_vi.messages;\n");
        sb4.append("    default:\n");
        sb4.append("      return null;\n");
        sb4.append("  }\n");
        sb4.append("}\n");
        sb4.append("\n");
        sb4.append("/// User programs should call this before using [localeName] for messages.\n");
        sb4.append("Future<bool> initializeMessages(String localeName) async {\n");
        sb4.append("  var availableLocale = Intl.verifiedLocale(\n");
        sb4.append("      localeName, (locale) => _deferredLibraries[locale] != null,\n");
        sb4.append("      onFailure: (_) => null);\n");
        sb4.append("  if (availableLocale == null) {\n");
        sb4.append("    return new Future.value(false);\n");
        sb4.append("  }\n");
        sb4.append("  var lib = _deferredLibraries[availableLocale];\n");
        sb4.append("  await (lib == null ? new Future.value(false) : lib());\n");
        sb4.append("  initializeInternalMessageLookup(() => new CompositeMessageLookup());\n");
        sb4.append("  messageLookup.addLocale(availableLocale, _findGeneratedMessagesFor);\n");
        sb4.append("  return new Future.value(true);\n");
        sb4.append("}\n");
        sb4.append("\n");
        sb4.append("bool _messagesExistFor(String locale) {\n");
        sb4.append("  try {\n");
        sb4.append("    return _findExact(locale) != null;\n");
        sb4.append("  } catch (e) {\n");
        sb4.append("    return false;\n");
        sb4.append("  }\n");
        sb4.append("}\n");
        sb4.append("\n");
        sb4.append("MessageLookupByLibrary _findGeneratedMessagesFor(locale) {\n");
        sb4.append("  var actualLocale =\n");
        sb4.append("  Intl.verifiedLocale(locale, _messagesExistFor, onFailure: (_) => null);\n");
        sb4.append("  if (actualLocale == null) return null;\n");
        sb4.append("  return _findExact(actualLocale);\n");
        sb4.append("}\n");
        writeFile(messagesAllFile, sb4);
        StringBuilder sb5 = new StringBuilder();
        File messagesEnFile = new File(i18nDir, "messages_en.dart");
        sb5.append("import 'package:intl/intl.dart';\n");
        sb5.append("import 'package:intl/message_lookup_by_library.dart';\n");
        sb5.append("\n");
        sb5.append("final messages = new MessageLookup();\n");
        sb5.append("\n");
        sb5.append("// ignore: unused_element\n");
        sb5.append("final _keepAnalysisHappy = Intl.defaultLocale;\n");
        sb5.append("\n");
        sb5.append("// ignore: non_constant_identifier_names\n");
        sb5.append("typedef MessageIfAbsent(String message_str, List args);\n");
        sb5.append("\n");
        sb5.append("class MessageLookup extends MessageLookupByLibrary {\n");
        sb5.append("  get localeName => 'en';\n");
        sb5.append("\n");
        sb5.append("  final messages = _notInlinedMessages(_notInlinedMessages);\n");
        sb5.append("\n");
        sb5.append("  static _notInlinedMessages(_) => <String, Function>{\n");
        for (String key : uniqueKeys) {
            String normalized = normalizeSeparators(key);
            sb5.append("    \"").append(normalized).append("\": MessageLookupByLibrary.simpleMessage(\"").append(toLabel(normalized)).append("\"),\n");
        }
        sb5.append("      };\n");
        sb5.append("}\n");
        writeFile(messagesEnFile, sb5);
    }

    protected final boolean isLegacyNetwork() {
        boolean hasSetting;
        if (this.platformProperties.size() >= 11) {
            hasSetting = true;
        } else {
            hasSetting = false;
        }
        if (hasSetting) {
            String value = this.platformProperties.get(10).getValue();
            if (value == null || !value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    protected final boolean isSideBarNavigation() {
        return this.navigationMode != null && this.navigationMode.equals("SideBar/NavigationDrawer");
    }

    protected static void noOp() {}

    protected final void appendGuidMethod(StringBuilder sb) {
        if (isLegacyNetwork()) {
            if (isDaoEnabled()) {
                sb.append(" static Future<String> getGUID() async {\n");
                sb.append("    final Completer<String> c = Completer<String>();\n");
                sb.append("    SharedPreferences.getInstance().then((prefs) {\n");
                sb.append("      String value = prefs.get(device_id);\n");
                sb.append("      if (value == null || value == \"\") {\n");
                sb.append("        String str = Uuid().v4(options: {'rng': UuidUtil.cryptoRNG});\n");
                sb.append("        c.complete(str);\n");
                sb.append("        setValue(device_id, str);\n");
                sb.append("      } else {\n");
                sb.append("        c.complete(value);\n");
                sb.append("      }\n");
                sb.append("    });\n");
                sb.append("    return c.future;\n");
                sb.append("  }\n");
            }
            if (isWebEnabled()) {
                sb.append("  static Future<String> getGUID() async {\n");
                sb.append("    final Completer<String> c = Completer<String>();\n");
                sb.append("    String str = html.window.localStorage[device_id];\n");
                sb.append("    if (str == null) {\n");
                sb.append("      var uuid = Uuid();\n");
                sb.append("      str = uuid.v4(options: {\n");
                sb.append("        'rng': UuidUtil.cryptoRNG\n");
                sb.append("      });\n");
                sb.append("      html.window.localStorage[device_id] = str;\n");
                sb.append("    }\n");
                sb.append("    c.complete(str);\n");
                sb.append("    return c.future;\n");
                sb.append("  }\n");
            }
        }
    }

    protected final String getDartPackageName() {
        return this.appName == null ? "" : this.appName.toLowerCase().replaceAll(" ", "_");
    }

    private File getDirectory(String packageName) {
        File file = new File(this.sourceDir, packageName.replace(".", File.separator));
        file.mkdirs();
        return file;
    }

    // The type switches below use the ordinal of the property type.
    public static Object dartTypeOf(Property property) {
        switch (property.getType().ordinal()) {
            case 0:
                return "bool ";
            case 1:
                return "int ";
            case 2:
            case 11:
                return "int ";
            case 3:
            case 13:
                return "num ";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "String ";
            case 7:
            case 12:
                return "DateTime ";
            case 10:
                return "int ";
            default:
                return "String ";
        }
    }

    public static Object sqlTypeOf(Property property) {
        switch (property.getType().ordinal()) {
            case 0:
                return "INTEGER ";
            case 1:
                return "INTEGER ";
            case 2:
            case 11:
                return "INTEGER ";
            case 3:
                return "REAL ";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "TEXT ";
            case 7:
            case 12:
                return "INTEGER ";
            case 10:
                return "INTEGER ";
            default:
                return "TEXT ";
        }
    }

    public static String initialValueLiteral(Property property) {
        switch (property.getType().ordinal()) {
            case 0:
                return "false";
            case 1:
                return "-1";
            case 2:
            case 11:
                return "-1";
            case 3:
                return "-1.0";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "''";
            case 7:
            case 12:
                return "DateTime.fromMicrosecondsSinceEpoch(0)";
            case 10:
                return "-1";
            default:
                return "null";
        }
    }

    public static Object dartZeroValue(Property property) {
        switch (property.getType().ordinal()) {
            case 0:
                return "false";
            case 1:
                return "0";
            case 2:
            case 11:
                return "0";
            case 3:
            case 13:
                return "0.0";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "\"\"";
            case 7:
            case 12:
                return "DateTime.fromMicrosecondsSinceEpoch(0)";
            case 10:
                return "0";
            default:
                return "\"\"";
        }
    }

    // Returns the "widgetPackage" property of the first platform whose type ordinal is 35, or "".
    static Object findWidgetPackage(FlutterAppGenerator generator, Database database) {
        String widgetPackage = "";
        for (Platform platform : database.getPlatforms()) {
            if (platform.getPlatformType().ordinal() == 35) {
                for (PlatformProperty property : platform.getPlatformProperties()) {
                    if (property.getName().equals("widgetPackage")) {
                        return property.getValue();
                    }
                }
            }
        }
        return widgetPackage;
    }
}
