/*
 * Generates a singleton Dart data-access class for one table that forwards every call to a
 * JavaScript object named "<ClassName>Dao" through dart:js. Each callback-based JS call is wrapped
 * in a Completer, so Dart callers get a Future. render writes the parts in a fixed order: imports,
 * singleton, single-record get, a JsObject-to-model converter, paging, update, delete, an optional
 * page with children, and one page method per many-to-one parent. The primary-key count taken
 * early decides the name of the single-record method and whether an extra keyed get method is
 * emitted.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public final class IndexedDbDaoWriter
  extends DartModelGenerator
{
  public IndexedDbDaoWriter(File file, Table table, Set<String> messageKeys)
  {
    super(file, table, messageKeys);
  }
  
  @Override
  protected final String render()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("import 'dart:async';\n");
    builder.append("\n");
    // Imports the model file of each referenced table. The table's own model is skipped in both
    // loops because it is imported once below.
    Iterator iterator = table.getManyToOneReferences().iterator();
    while (iterator.hasNext())
    {
      Table referencedTable = (Table)iterator.next();
      if (referencedTable.getId() != table.getId()) {
        // The package path is the snake-case project name followed by modelPath with dots turned
        // into slashes. For example, modelPath "model.entity" with a referenced class Customer
        // gives ".../model/entity/Customer.dart".
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(referencedTable.getName())).append(".dart';\n");
      }
    }
    iterator = table.getOneToManyReferences().iterator();
    while (iterator.hasNext())
    {
      Table referencedTable = (Table)iterator.next();
      if (referencedTable.getId() != table.getId()) {
        builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(referencedTable.getName())).append(".dart';\n");
      }
    }
    builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/").append(JavaEntityGenerator2.toClassName(table.getName())).append(".dart';\n");
    
    builder.append("import 'package:").append(snakeProjectName()).append("/").append(modelPath.replace(".", "/")).append("/Result.dart';\n");
    
    builder.append("import 'package:").append(snakeProjectName()).append("/utils/DataAccess.dart';\n");
    builder.append("import 'dart:js' as js;\n");
    builder.append("import 'dart:js';\n");
    builder.append("\n");
    builder.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("IndexedDbDao extends DataAccess<").append(dartClassName(table.getName())).append("> {\n");
    

    // The static instance is built through the private _internal constructor, and instance()
    // returns it, so all callers share one DAO object.
    builder.append("  static final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("IndexedDbDao ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("IndexedDbDao = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("IndexedDbDao._internal();\n");
    

    builder.append("\n");
    builder.append("  //drop in BuildContext before accessing this. this is to access the html window object.\n");
    builder.append("  //not a perfect solution, but since plugin system is not ready, it is working - workaround.\n");
    builder.append("  ").append(JavaEntityGenerator2.toClassName(table.getName())).append("IndexedDbDao._internal();\n");
    
    builder.append("\n");
    builder.append("  static ").append(JavaEntityGenerator2.toClassName(table.getName())).append("IndexedDbDao instance() {\n");
    
    builder.append("    return ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("IndexedDbDao;\n");
    builder.append("  }\n");
    builder.append("\n");
    

    // The count is used twice: for the name of the single-record method and to decide whether the
    // keyed get method is emitted.
    int primaryKeyCount = 0;
    iterator = table.getProperties().iterator();
    while (iterator.hasNext())
    {
      Property property = (Property)iterator.next();
      if (property.isPrimaryKey()) {
        primaryKeyCount++;
      }
    }
    
    // With zero or one primary key the method is named plain "get". With two or more, the class
    // name is appended, which leaves "get" free for the keyed variant emitted later.
    builder.append("  Future<").append(dartClassName(table.getName())).append("> get").append(primaryKeyCount <= 1 ? "" : JavaEntityGenerator2.toClassName(table.getName())).append("(");
    

    // Each key becomes an "Object <name>, " parameter in property order, and the trailing comma
    // and space are then removed. For example, keys a and b give "Object a, Object b, ", which is
    // cut to "Object a, Object b".
    boolean hasPrimaryKey = false;
    iterator = table.getProperties().iterator();
    while (iterator.hasNext())
    {
      Property property = (Property)iterator.next();
      if (property.isPrimaryKey())
      {
        builder.append("Object ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
        hasPrimaryKey = true;
      }
    }
    if (hasPrimaryKey)
    {
      builder.deleteCharAt(builder.length() - 1);
      builder.deleteCharAt(builder.length() - 1);
    }
    else
    {
      // A table without any primary key still gets a single generic id parameter, and that id is
      // what gets passed to loadRecord.
      builder.append("Object id");
    }
    builder.append(") async {\n");
    builder.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
    
    // loadRecord receives the key values in property order and then the callback. The key
    // arguments are written only when the table reports containsId().
    builder.append("    (js.context['").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao'] as JsObject).callMethod('loadRecord', [\n");
    if (table.containsId())
    {
      iterator = table.getProperties().iterator();
      while (iterator.hasNext())
      {
        Property property = (Property)iterator.next();
        if (property.isPrimaryKey()) {
          builder.append("      ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(",\n");
        }
      }
    }
    if (!hasPrimaryKey) {
      builder.append("      id,\n");
    }
    builder.append("      (callback) {\n");
    // A non-null callback value completes the future after conversion with the generated
    // to<ClassName> method. A null value completes it with null.
    builder.append("      if (callback != null) {\n");
    builder.append("        completer.complete(to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(callback));\n");
    
    builder.append("      } else {\n");
    builder.append("        completer.complete(null);\n");
    builder.append("      }\n");
    builder.append("      }\n");
    builder.append("    ]);\n");
    builder.append("    return completer.future;\n");
    builder.append("  }\n");
    builder.append("\n");
    // The converter builds the model by calling its constructor with named arguments. Each
    // argument is read from the JsObject field that has the same camel-case name.
    builder.append("  ").append(dartClassName(table.getName())).append(" to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(js.JsObject object) {\n");
    
    builder.append("    return ").append(dartClassName(table.getName())).append("(\n");
    for (iterator = table.getProperties().iterator(); iterator.hasNext();)
    {
      Property property = (Property)iterator.next();
      // type ordinal 13 is a location, stored as longitude, altitude and latitude
      switch (property.getType().ordinal())
      {
      case 13: 
        builder.append("      ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude: object['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude'],\n");
        

        builder.append("      ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude: object['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude'],\n");
        

        builder.append("      ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude: object['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude'],\n");break;
      default: 
        builder.append("      ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": object['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("'],\n");
      }
    }
    // The child lists are written out as Dart comment lines, so they are not passed to the
    // constructor. Only the count<Plural> fields in the next loop reach the model.
    iterator = table.getOneToManyReferences().iterator();
    Table childTable;
    while (iterator.hasNext())
    {
      childTable = (Table)iterator.next();
      builder.append("//      ").append(JavaEntityGenerator2.pluralizeAs(childTable.getName(), false)).append(": object['").append(JavaEntityGenerator2.pluralizeAs(childTable.getName(), false)).append("'],\n");
    }
    iterator = table.getOneToManyReferences().iterator();
    while (iterator.hasNext())
    {
      childTable = (Table)iterator.next();
      builder.append("      count").append(JavaEntityGenerator2.pluralizeAs(childTable.getName(), true)).append(": object['count").append(JavaEntityGenerator2.pluralizeAs(childTable.getName(), true)).append("'],\n");
    }
    builder.append("    );\n");
    builder.append("  }\n");
    builder.append("\n");
    // getPage passes offset, then the callback, then limit. The JS result is expected to carry a
    // 'count' number and a 'list' array, and each element of the array is converted with
    // to<ClassName>.
    builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> getPage(int offset, int limit").append(") async {\n");
    
    builder.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
    

    // Wrapping the JS call in Future.delayed puts it in a later timer event instead of running it
    // synchronously inside getPage. getPage still returns the completer's future straight away.
    builder.append(" Future.delayed(Duration(microseconds: 1), () {\n");
    builder.append("      (js.context[\"").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao\"] as JsObject).callMethod('getPage', [\n");
    
    builder.append("        offset,\n");
    builder.append("        (callback) {\n");
    builder.append("          var res = Result<").append(dartClassName(table.getName())).append(">([], 0);\n");
    
    builder.append("          res.count = (callback as JsObject)['count'] as int;\n");
    builder.append("          var array = (callback as JsObject)['list'] as js.JsArray;\n");
    builder.append("\n");
    
    builder.append("          for (var i = 0; i < array.length; i++) {\n");
    builder.append("           res.list.add(to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(array[i] as js.JsObject));\n");
    
    builder.append("          }\n");
    
    builder.append("        completer.complete(res);\n");
    builder.append("      }, limit\n");
    builder.append("      ]);\n");
    builder.append("    });\n");
    builder.append("    return completer.future;\n");
    builder.append("  }\n");
    builder.append("\n");
    // The keyed get method is emitted only for composite keys, because only then is the name "get"
    // not already taken by the single-record method.
    if (primaryKeyCount > 1)
    {
      builder.append("  Future<").append(dartClassName(table.getName())).append("> get(Object key) async {\n");
      
      builder.append("    Completer<").append(dartClassName(table.getName())).append("> completer = Completer<").append(dartClassName(table.getName())).append(">();\n");
      
      builder.append("    return completer.future;\n");
      builder.append("  }\n");
    }
    // update copies each property of the passed model onto a JsObject wrapper, then hands that
    // wrapper to the JS save method. The future completes with whatever value the save callback
    // receives.
    builder.append("  Future update(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    
    builder.append("    Completer<String> completer = Completer<String>();\n");
    
    builder.append("    var js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = js.JsObject.fromBrowserObject(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
    

    iterator = table.getProperties().iterator();
    while (iterator.hasNext())
    {
      Property property = (Property)iterator.next();
      // The numeric-key test comes first, so a numeric primary key never reaches the location
      // branch. A negative key is written as 0, for example -1 becomes 0, and zero or positive
      // values pass through.
      if ((property.isNumber()) && (property.isPrimaryKey())) {
        builder.append("    js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("'] = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(" < 0 ? 0 : ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(";\n");
      } else if (property.getType().ordinal() == 13) {
        builder.append("    js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude'] = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Longitude;\n");
        

        builder.append("    js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude'] = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Altitude;\n");
        

        builder.append("    js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude'] = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Latitude;\n");
      } else {
        builder.append("    js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("['").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("'] = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(";\n");
      }
    }
    builder.append("    \n");
    builder.append("    (js.context['").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao'] as JsObject).callMethod('save', [\n");
    
    builder.append("      js").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(",\n");
    builder.append("      (callback) {\n");
    builder.append("        completer.complete(callback);\n");
    builder.append("      }\n");
    builder.append("    ]);\n");
    builder.append("    return completer.future;\n");
    builder.append("  }\n");
    builder.append("\n");
    // delete reads the key values from the passed model in property order and calls removeRecord
    // with them followed by the callback. The keys are written only when containsId() holds.
    builder.append("  Future delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") async {\n");
    
    builder.append("    Completer<String> completer = Completer<String>();\n");
    
    builder.append("    (js.context['").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao'] as JsObject).callMethod('removeRecord', [\n");
    
    if (table.containsId())
    {
      Iterator propertyIterator = table.getProperties().iterator();
      while (propertyIterator.hasNext())
      {
        Property property = (Property)propertyIterator.next();
        if (property.isPrimaryKey()) {
          builder.append("      ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(",\n");
        }
      }
    }
    builder.append("      (callback) {\n");
    builder.append("        completer.complete(callback);\n");
    builder.append("      }\n");
    builder.append("    ]);\n");
    builder.append("    return completer.future;\n");
    builder.append("  }\n\n");
    
    Iterator referenceIterator;
    // The children page is emitted only when the table has at least one one-to-many reference. The
    // generated callback treats the JS value both as an array of records and as an object that
    // carries a 'count' field.
    if (table.getOneToManyReferences().size() > 0)
    {
      builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("WithChildren(int offset, int limit) async {\n");
      
      builder.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
      
      builder.append("    (js.context['").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao'] as JsObject).callMethod('get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("WithChildren', [\n");
      

      builder.append("      offset,\n");
      builder.append("      (callback) {\n");
      builder.append("        var array = callback as js.JsArray;\n");
      builder.append("        var count = callback['count'] as int;\n");
      builder.append("        var res = <").append(dartClassName(table.getName())).append(">[];\n");
      builder.append("        for (var i = 0; i < array.length; i++) {\n");
      builder.append("          res.add(to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(array[i] as js.JsObject));\n");
      builder.append("        }\n");
      builder.append("        completer.complete(Result<").append(dartClassName(table.getName())).append(">(res, count));\n");
      builder.append("      }, limit\n");
      builder.append("    ]);\n");
      builder.append("    return completer.future;\n");
      builder.append("  }\n");
      builder.append("\n");
    }
    // Emits one method per many-to-one parent, named get<Plural>By<Parent>. Its arguments are the
    // parent's primary-key values in property order, then offset, limit and the callback. Here
    // limit comes before the callback, unlike in getPage.
    referenceIterator = table.getManyToOneReferences().iterator();
    while (referenceIterator.hasNext())
    {
      Table parentTable = (Table)referenceIterator.next();
      
      builder.append("  Future<Result<").append(dartClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(parentTable.getName())).append("(").append(dartClassName(parentTable.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(parentTable.getName())).append(", int offset, int limit").append(") async {\n");
      
      builder.append("    Completer<Result<").append(dartClassName(table.getName())).append(">> completer = Completer<Result<").append(dartClassName(table.getName())).append(">>();\n");
      
      builder.append("\n");
      builder.append("    (js.context['").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao'] as JsObject).callMethod('get").append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("By").append(JavaEntityGenerator2.toClassName(parentTable.getName())).append("', [\n");
      
      // The key values are read from the parent model passed in by the caller, so the parent's key
      // properties must exist on that Dart model.
      Iterator propertyIterator = parentTable.getProperties().iterator();
      while (propertyIterator.hasNext())
      {
        Property property = (Property)propertyIterator.next();
        if (property.isPrimaryKey()) {
          builder.append("      ").append(JavaEntityGenerator2.toCamelCase(parentTable.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(",\n");
        }
      }
      builder.append("offset, limit, (callback) {\n");
      builder.append("          var res = Result<").append(dartClassName(table.getName())).append(">([], 0);\n");
      
      builder.append("          res.count = (callback as JsObject)['count'] as int;\n");
      builder.append("          var array = (callback as JsObject)['list'] as js.JsArray;\n");
      builder.append("\n");
      
      builder.append("          for (var i = 0; i < array.length; i++) {\n");
      builder.append("           res.list.add(to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(array[i] as js.JsObject));\n");
      
      builder.append("          }\n");
      builder.append("        completer.complete(res);\n");
      builder.append("      }\n");
      builder.append("    ]);\n");
      builder.append("    return completer.future;\n");
      builder.append("  }\n");
    }
    // The closing brace is written after all the optional methods, so it ends the class even when
    // no parent methods or children page were emitted.
    builder.append("}\n");
    return builder.toString();
  }
}
