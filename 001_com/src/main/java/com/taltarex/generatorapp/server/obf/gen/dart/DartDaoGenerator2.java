/*
 * Generates the Dart source of a per-table facade class that extends DataAccess and exposes get,
 * getPage, update, delete and one getXByY method for each many-to-one reference. render builds the
 * whole file in one StringBuilder: imports, a singleton holding one local and one network DAO,
 * then each method. Each method body waits on Util.isOnline() and forwards to one DAO or the
 * other. Every generated method returns a Completer's future. Paths, project name and flags come
 * from the parent's chained setters, which must be called before render.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

/**
 * Renders the "<Name>NetworkAndDb" singleton. Each call goes to the network DAO when
 * Util.isOnline() reports true, otherwise to the local DAO.
 */
public final class DartDaoGenerator2 extends DartModelGenerator {
  /**
   * Only the table and output directory are fixed here; modelPath, daoPath, networkPath,
   * projectName and the flags are set through the inherited setters, and a path left null is
   * written into the imports as the text "null" by StringBuilder.
   */
  public DartDaoGenerator2(File outDir, Table table, Set<String> messageKeys) {
    super(outDir, table, messageKeys);
  }
  /**
   * Output follows the order of table.getProperties(), which fixes the parameter order of get and
   * the argument order passed to both DAOs.
   */
  @Override
  protected final String render() {
    // IndexedDbDao is chosen only when indexedDb is set and daoEnabled is not. The import and the
    // _dbDao field both use this suffix, so they always agree.
    String local = "Dao";
    if (indexedDb && !daoEnabled) {
      local = "IndexedDbDao";
    }
    StringBuilder sb = new StringBuilder();

    // dart:async supplies the Completer type that every generated method uses.
    sb.append("import 'dart:async';\n");



    /** Model import */
    sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").
            append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");

    /** Dao local import */
    sb.append("import 'package:").append(snakeProjectName()).append("/").append( daoPath).append("/")
            .append(JavaEntityGenerator2.toClassName(table.getName())).
                append(local).append(".dart';\n");


        /** Dao network import */
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(networkPath).append("/").append(JavaEntityGenerator2.
                toClassName(table.getName())).append("Network.dart';\n");

    /** Imports for many-to-one relationships */
    if(table.getManyToOneReferences().size()> 0) {
      // One model import per many-to-one reference, needed because each getXByY method below takes
      // that model type as its parameter.
      for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
        sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/").append(JavaEntityGenerator2.toClassName(
                table.getManyToOneReferences().get(i).getName())).append(".dart';\n");
      }
    }

    /** Additional imports */
    sb.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath).append("/Result.dart';\n");
    // DataAccess is the generated class's superclass and utils.dart provides Util.isOnline, so
    // both imports are written whatever the table looks like.
    sb.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");
    sb.append("import 'package:").append(snakeProjectName()).append("/utils/utils.dart';\n");

    
    
    sb.append("\n");
    /** Class name */
    sb.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb extends DataAccess<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");

    /** Static instance */
    sb.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb networkDao = "
            ).append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb._internal();\n");

    /** Local DAO instance */
    sb.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append(local).append(" _dbDao = ").
            append(JavaEntityGenerator2.toClassName(table.getName())).append(local).append(".instance();\n");

    /** Network DAO instance */
    sb.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Network _networkDao = ").
            append(JavaEntityGenerator2.toClassName(table.getName())).append("Network.instance();\n");

    /** Singleton instance retrieval method */
    sb.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb instance() {\n");
    // networkDao is a static final built once through the private _internal constructor, so
    // instance() returns the same object on every call and _dbDao and _networkDao are shared by
    // all callers.
    sb.append("    return networkDao;\n");
    sb.append("  }\n");

    sb.append("\n");
    /** Private constructor */
    sb.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("NetworkAndDb._internal();\n");

    sb.append("\n");
    /** get method */
    sb.append("  Future<").append(dartClassName(table.getName())).append("> get(");
    // Each primary-key property becomes an Object parameter followed by ", "; with two keys a and
    // b the text is "Object a, Object b, " before trimming.
    boolean hasKey = false;
    for(Property property : table.getProperties()){
      if(property.isPrimaryKey()) {
        hasKey = true;
        sb.append("Object ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
      }
    }
    // Two deleteCharAt calls strip the trailing ", ", turning "Object a, Object b, " into "Object
    // a, Object b"; they run only when a key was written, so the opening parenthesis is never
    // removed.
    if(hasKey) {
      sb.deleteCharAt(sb.length()-1);
      sb.deleteCharAt(sb.length()-1);
    }else{
      // A table with no primary-key property still gets a single-argument get whose parameter is
      // named id.
      sb.append("Object id");
    }
    sb.append(") async {\n");
    // The completer lets the method return at once while the online check resolves later; the
    // isCompleted checks matter because catchError yields a future that completes with null, so
    // after a network error the following then callback also runs and would otherwise complete a
    // second time.
    sb.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
    sb.append("    Util.isOnline().then((isOnline) {\n");
    sb.append("      if (isOnline) {\n");
    sb.append("        _networkDao.get(");
    // The key loop is repeated so the forwarded arguments use the same names and order as the
    // parameters written above.
    hasKey = false;
    for(Property property : table.getProperties()){
      if(property.isPrimaryKey()) {
        hasKey = true;
        sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
      }
    }
    if(hasKey) {
      sb.deleteCharAt(sb.length()-1);
      sb.deleteCharAt(sb.length()-1);
    }else{
      sb.append("id");
    }
    sb.append(").catchError((error) { if(!completer.isCompleted) completer.completeError(error);}).then((val) {\n");
    sb.append("         if(!completer.isCompleted) completer.complete(val);\n");
    sb.append("});\n");
    sb.append("      } else {\n");
    // The offline branch has the same call shape against _dbDao; appendDbGet writes it.
    appendDbGet(sb);
    sb.append("      }\n");
    sb.append("    });\n");
    sb.append("    return completer.future;\n");
    sb.append("  }\n");

    sb.append("\n");
    /** getPage method */
    sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") async {\n");
    sb.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
    sb.append("    Util.isOnline().then((isOnline) {\n");
    sb.append("      if (isOnline) {\n");
    sb.append("        _networkDao.getPage(offset, limit").append(").catchError((error){ if(!completer.isCompleted) completer.completeError(error);}).then((val){if(!completer.isCompleted) completer.complete(val);});\n");
    sb.append("      } else {\n");
    sb.append("        _dbDao.getPage(offset, limit").append(").catchError((error){ if(!completer.isCompleted) completer.completeError(error);}).then((val){if(!completer.isCompleted) completer.complete(val);});\n");
    sb.append("      }\n");
    sb.append("    });\n");
    sb.append("    return completer.future;\n");
    sb.append("  }\n");

    sb.append("\n");
    /**update method  */
    sb.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    sb.append("    Completer<String> completer = Completer<String>();\n");
    sb.append("    Util.isOnline().then((isOnline) {\n");
    sb.append("      if (isOnline) {\n");
    // Online, the network update runs first; its then callback completes the future and then calls
    // _dbDao.update without waiting for or reporting that result. Since then follows catchError,
    // the local update is also issued after a network failure, while the caller still receives the
    // network error.
    sb.append("        _networkDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    sb.append("           if(!completer.isCompleted) completer.complete(val);\n");
    sb.append("          _dbDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
    sb.append("});\n");
    sb.append("      } else {\n");
    // Offline, only the local DAO is updated, and its result or error becomes the future's
    // outcome.
    sb.append("        _dbDao.update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){ completer.completeError(error);}).then((val){\n");
    sb.append("           if(!completer.isCompleted) completer.complete(val);\n");
    // These two lines are emitted as Dart comments and have no effect on the generated method.
    sb.append("         //  if(!completer.isCompleted) completer.complete(val);// this must be synched with server or forbid opperation\n");
    sb.append("       // completer.completeError(AppLocalizations.of(null).no_internet_connection_please_connect_try_again);\n");
    sb.append("});\n");
    sb.append("      }\n");
    sb.append("    });\n");
    sb.append("    return completer.future;\n");
    sb.append("  }\n");


    sb.append("\n");
    /**delete method  */
    sb.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    sb.append("    Completer<String> completer = Completer<String>();\n");
    sb.append("    Util.isOnline().then((isOnline) {\n");
    sb.append("      if (isOnline) {\n");
    sb.append("        _networkDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    sb.append("          if(!completer.isCompleted)  completer.complete(val);\n");
    // After a network delete the same object is removed locally, again without waiting for the
    // local result.
    sb.append("          _dbDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
    sb.append("});\n");
    sb.append("      } else {\n");
    // Offline delete does not touch the local DAO: the future fails with an Exception whose
    // message is 'No internet connection'.
    sb.append("        //_dbDao.delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");// this must be synched with server or forbid opperation\n");
    sb.append("      //   completer.completeError(AppLocalizations.of(null).no_internet_connection_please_connect_try_again);\n");
    sb.append("        completer.completeError(Exception('No internet connection'));\n");
    sb.append("      }\n");
    sb.append("    });\n");
    sb.append("    return completer.future;\n");
    sb.append("  }\n");




    /** getByReference methods */
    if(table.getManyToOneReferences().size()> 0) {
      for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
    // One method per many-to-one reference, named get + plural table name + By + referenced class,
    // taking the referenced model plus offset and limit; both DAOs must define a method with
    // exactly this name, since the calls below forward to it.
    sb.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get")
            .append(JavaEntityGenerator2.
                    pluralizeAs(table.getName(), true)).append("By").
            append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).
            append("(").append(dartClassName(table.getManyToOneReferences().get(i).getName())).append(" ").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(",int offset, int limit").
            append(") {\n");
    sb.append("\n");
    sb.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
    sb.append("    Util.isOnline().then((isOnline) {\n");
    sb.append("      if (isOnline) {\n");
    sb.append("        _networkDao.get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).
            append(", offset, limit").append(").catchError((error){  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    sb.append("          if(!completer.isCompleted) completer.complete(val);\n");
    sb.append("});\n");
    sb.append("      } else {\n");
    sb.append("        _dbDao.get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).
            append("By").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("(").
            append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).
            append(", offset, limit").append(").catchError((error) {  if(!completer.isCompleted) completer.completeError(error);}).then((val){\n");
    sb.append("           if(!completer.isCompleted) completer.complete(val);\n");
    sb.append("});\n");
    sb.append("      }\n");
    sb.append("    });\n");
    sb.append("    return completer.future;\n");
    sb.append("  }\n");
    }
    }
    // Closes the generated class after the last getXByY method.
    sb.append("}\n");

    return sb.toString();
  }

    /** Offline branch of the get method: reads from the local DAO */
    private void appendDbGet(StringBuilder sb) {
        boolean hasKey;
        // The written code refers to completer, so this must be appended inside the get body after
        // its completer declaration; it rebuilds the same key argument list, or id when no key
        // exists.
        sb.append("        _dbDao.get(");
        hasKey = false;
        for(Property property : table.getProperties()){
          if(property.isPrimaryKey()) {
            hasKey = true;
            sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
          }
        }
        if(hasKey) {
          sb.deleteCharAt(sb.length()-1);
          sb.deleteCharAt(sb.length()-1);

        }else{
          sb.append("id");
        }
        sb.append(").catchError((error) { if(!completer.isCompleted) completer.completeError(error);}).then((val) {\n");
      sb.append("         if(!completer.isCompleted) completer.complete(val);\n");
      sb.append("});\n");
    }


}
