package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

/**
 * Renders the "<Name>NetworkAndDb" singleton. Each call goes to the network DAO when
 * Util.isOnline() reports true, otherwise to the local DAO. The builder named imports holds the
 * whole file, not just the import lines.
 */
public final class DartDaoGenerator2 extends DartModelGenerator {
  public DartDaoGenerator2(File outDir, Table table, Set<String> messageKeys) {
    super(outDir, table, messageKeys);
  }
  @Override
  protected final String render() {
    // IndexedDbDao is chosen only when indexedDb is set and daoEnabled is not. The import and the
    // _dbDao field both use this suffix, so they always agree.
    String local = "Dao";
    if (indexedDb && !daoEnabled) {
      local = "IndexedDbDao";
    }
    StringBuilder imports = new StringBuilder();

    imports.append("import 'dart:async';\n");



    /** Model import */
    imports.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").
            append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");

    /** Dao local import */
    imports.append("import 'package:").append(snakeProjectName()).append("/").append( daoPath).append("/")
            .append(JavaEntityGenerator2.toClassName(table.getName())).
                append(local).append(".dart';\n");


        /** Dao network import */
        imports.append("import 'package:").append(snakeProjectName()).append("/").append(networkPath).append("/").append(JavaEntityGenerator2.
                toClassName(table.getName())).append("Network.dart';\n");

    /** Imports for many-to-one relationships */
    if(table.getManyToOneReferences().size()> 0) {
      for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
        imports.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(
                table.getManyToOneReferences().get(i).getName())).append(".dart';\n");
      }
    }

    /** Additional imports */
    imports.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart';\n");
    imports.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");
    imports.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");

    
    
    imports.append("\n");
    /** Class name */
    imports.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb extends DataAccess<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");

    /** Static instance */
    imports.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb networkDao = "
            ).append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb._internal();\n");

    /** Local DAO instance */
    imports.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append(local).append(" _dbDao = ").
            append(JavaEntityGenerator2.toClassName(table.getName())).append(local).append(".instance();\n");

    /** Network DAO instance */
    imports.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network _networkDao = ").
            append(JavaEntityGenerator2.toClassName(table.getName())).append("Network.instance();\n");

    /** Singleton instance retrieval method */
    imports.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb instance() {\n");
    imports.append("    return networkDao;\n");
    imports.append("  }\n");

    imports.append("\n");
    /** Private constructor */
    imports.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb._internal();\n");

    imports.append("\n");
    /** get method */
    imports.append("  Future<").append(dartClassName(table.getName())).append("> get(");
    // Each primary key, in property order, becomes an Object parameter, for example "Object a,
    // Object b". Without any primary key the method takes a single "Object id".
    boolean end = false;
    for(Property property : table.getProperties()){
      if(property.isPrimaryKey()) {
        end = true;
        imports.append("Object ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
      }
    }
    if(end) {
      // Removes the trailing ", " left by the loop. This relies on that separator being exactly
      // two characters.
      imports.deleteCharAt(imports.length()-1);
      imports.deleteCharAt(imports.length()-1);
    }else{
      imports.append("Object id");
    }
    imports.append(") async {\n");
    imports.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
    // A Dart Completer throws if completed twice. Because then is chained after catchError, then
    // also runs after an error, with a null value. The isCompleted checks keep that second
    // completion from happening.
    imports.append("    Util.isOnline().then((isOnline) {\n");
    imports.append("      if (isOnline) {\n");
    imports.append("        _networkDao.get(");
    // Arguments must repeat the same key names and order as the parameter list built above;
    // appendDbGet repeats the same loop.
    end = false;
    for(Property property : table.getProperties()){
      if(property.isPrimaryKey()) {
        end = true;
        imports.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
      }
    }
    if(end) {
      imports.deleteCharAt(imports.length()-1);
      imports.deleteCharAt(imports.length()-1);
    }else{
      imports.append("id");
    }
    imports.append(").catchError((error) { if(!completer.isCompleted) completer.completeError(error);}).then((val) {\n");
    imports.append("         if(!completer.isCompleted) completer.complete(val);\n");
    imports.append("});\n");
    imports.append("      } else {\n");
    appendDbGet(imports);
    imports.append("      }\n");
    imports.append("    });\n");
    imports.append("    return completer.future;\n");
    imports.append("  }\n");

    imports.append("\n");
    /** getPage method */
    imports.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") async {\n");
    imports.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
    imports.append("    Util.isOnline().then((isOnline) {\n");
    imports.append("      if (isOnline) {\n");
    imports.append("        _networkDao.getPage(offset, limit").append(").catchError((error){ if(!completer.isCompleted) completer.completeError(error);}).then((val){if(!completer.isCompleted) completer.complete(val);});\n");
    imports.append("      } else {\n");
    imports.append("        _dbDao.getPage(offset, limit").append(").catchError((error){ if(!completer.isCompleted) completer.completeError(error);}).then((val){if(!completer.isCompleted) completer.complete(val);});\n");
    imports.append("      }\n");
    imports.append("    });\n");
    imports.append("    return completer.future;\n");
    imports.append("  }\n");

    imports.append("\n");
    /**update method  */
    imports.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    imports.append("    Completer<String> completer = Completer<String>();\n");
    imports.append("    Util.isOnline().then((isOnline) {\n");
    imports.append("      if (isOnline) {\n");
    // The local update starts only after the network call has settled. It also runs after a
    // network error, since then follows catchError.
    imports.append("        _networkDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    imports.append("           if(!completer.isCompleted) completer.complete(val);\n");
    imports.append("          _dbDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
    imports.append("});\n");
    imports.append("      } else {\n");
    imports.append("        _dbDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){ completer.completeError(error);}).then((val){\n");
    imports.append("           if(!completer.isCompleted) completer.complete(val);\n");
    imports.append("         //  if(!completer.isCompleted) completer.complete(val);// this must be synched with server or forbid opperation\n");
    imports.append("       // completer.completeError(AppLocalizations.of(null).no_internet_connection_please_connect_try_again);\n");
    imports.append("});\n");
    imports.append("      }\n");
    imports.append("    });\n");
    imports.append("    return completer.future;\n");
    imports.append("  }\n");


    imports.append("\n");
    /**delete method  */
    imports.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    imports.append("    Completer<String> completer = Completer<String>();\n");
    imports.append("    Util.isOnline().then((isOnline) {\n");
    imports.append("      if (isOnline) {\n");
    // The local delete follows the network result in the same way as update.
    imports.append("        _networkDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    imports.append("          if(!completer.isCompleted)  completer.complete(val);\n");
    imports.append("          _dbDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
    imports.append("});\n");
    imports.append("      } else {\n");
    imports.append("        //_dbDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");// this must be synched with server or forbid opperation\n");
    imports.append("      //   completer.completeError(AppLocalizations.of(null).no_internet_connection_please_connect_try_again);\n");
    imports.append("        completer.completeError(Exception('No internet connection'));\n");
    imports.append("      }\n");
    imports.append("    });\n");
    imports.append("    return completer.future;\n");
    imports.append("  }\n");




    /** getByReference methods */
    if(table.getManyToOneReferences().size()> 0) {
      for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
    // Builds a method such as getOrderByCustomer(Customer customer, int offset, int limit). Both
    // the network DAO and the local DAO are called by this same name, so both must define it.
    imports.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get")
            .append(JavaEntityGenerator2.
                    pluralizeAs(table.getName(), true)).append("By").
            append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).
            append("(").append(dartClassName(table.getManyToOneReferences().get(i).getName())).append(" ").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(",int offset, int limit").
            append(") {\n");
    imports.append("\n");
    imports.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
    imports.append("    Util.isOnline().then((isOnline) {\n");
    imports.append("      if (isOnline) {\n");
    imports.append("        _networkDao.get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).
            append(", offset, limit").append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    imports.append("          if(!completer.isCompleted) completer.complete(val);\n");
    imports.append("});\n");
    imports.append("      } else {\n");
    imports.append("        _dbDao.get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).
            append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).
            append(", offset, limit").append(").catchError((error) {  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    imports.append("           if(!completer.isCompleted) completer.complete(val);\n");
    imports.append("});\n");
    imports.append("      }\n");
    imports.append("    });\n");
    imports.append("    return completer.future;\n");
    imports.append("  }\n");
    }
    }
    imports.append("}\n");

    return imports.toString();
  }

    /** Offline branch of the get method: reads from the local DAO */
    private void appendDbGet(StringBuilder imports) {
        boolean end;
        imports.append("        _dbDao.get(");
        end = false;
        for(Property property : table.getProperties()){
          if(property.isPrimaryKey()) {
            end = true;
            imports.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
          }
        }
        if(end) {
          imports.deleteCharAt(imports.length()-1);
          imports.deleteCharAt(imports.length()-1);

        }else{
          imports.append("id");
        }
        imports.append(").catchError((error) { if(!completer.isCompleted) completer.completeError(error);}).then((val) {\n");
      imports.append("         if(!completer.isCompleted) completer.complete(val);\n");
      imports.append("});\n");
    }


}
