/*
 * Writes PHP model classes into sourceDir: one file per table, plus one file for each enum value
 * group that an enum property refers to. generate() drives both, building each table's class text
 * with buildPhpClass, writing it, and then writing that table's enum files through writeEnumFiles.
 * Each generated class has one var per property, parent and child relation fields with accessors,
 * and accessors for the other properties. Names pass through toClassName, toCamelCase and
 * pluralizeAs from BasicGenerator, and hyphens become underscores so that the results are valid
 * PHP identifiers.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;

public class PhpGenerator extends BasicGenerator {

    public PhpGenerator(Database database, File sourceDir, Task task) {
        super(database, sourceDir, task);
    }

    @Override
    public BasicGenerator generate() throws IOException {
        // Both clauses are appended verbatim by buildPhpClass. The parent clause goes between the
        // class name and "{", and the interface clause goes right after the opening tag.
        String parentClause = "";
        String interfaceClause = "";
        // All files go flat into sourceDir, which is created first so that createNewFile below
        // does not throw on a missing directory.
        sourceDir.mkdirs();
        for (Table t : database.getTables()) {           
            // Hyphens become underscores before toClassName is applied, so a table named
            // order-line yields a class and file name built from order_line.
            String className = toClassName(t.getName().replace("-", "_"));
            File modelFile = new File(sourceDir, className + ".php");
            // The file is deleted and recreated so that each run starts from an empty file, which
            // writeFile then fills.
            modelFile.delete();
            modelFile.createNewFile();
            StringBuilder sb = new StringBuilder();
            buildPhpClass(parentClause, interfaceClause, className, t, sb);
            writeFile(modelFile, sb);
            // Enum files are written per table, so a value group used by several enum properties
            // is written once for each use, and each write replaces the file.
            writeEnumFiles(t);
        }
        return this;
    }
    private void writeEnumFiles(final Table t) throws IOException {
        for (Property p : t.getProperties()){
            // Only ENUM properties that have a value group produce a file; an ENUM property
            // without one is passed over.
            if (p.getType().equals(PropertyTypeObject.ENUM) && p.getPropertyValueGroup() != null){
                // Spaces and hyphens in the group name become underscores, the same transform used
                // for the class name below, so the file name and the class name match.
                File f = new File(sourceDir, p.getPropertyValueGroup().getName().replaceAll(" ", "_").replace("-", "_")+".php");
                f.delete();
                f.createNewFile();
                StringBuilder sb = new StringBuilder();
                sb.append("<?php  \n");

                sb.append("\n");
                // Declaring the class abstract keeps the constant holder from being instantiated
                // in PHP.
                sb.append("abstract class ").append(p.getPropertyValueGroup().getName().replaceAll(" ", "_").replace("-", "_")).append(" {\n");
                sb.append("\n");
                for (int i = 0; i < p.getPropertyValueGroup().getPropertyValues().size(); ++i) {
                    PropertyValue pv = p.getPropertyValueGroup().getPropertyValues().get(i);
                    sb.append(" const ").append(pv.getName().replaceAll(" ", "_").replace("-", "_")).append(" = ");
                    // String, Text and Char values are wrapped in double quotes, while Double,
                    // Int, Time and Long values are written as they are. Example: a value named
                    // Very High of type Int with value 3 gives const Very_High = 3.
                    if (pv.getType().equals(PropertyTypeObject.String) || pv.getType().equals(PropertyTypeObject.String) || pv.getType().equals(PropertyTypeObject.Text)
                            || pv.getType().equals(PropertyTypeObject.Char)) {
                        sb.append("\"").append(pv.getValue()).append("\"");
                    } else if (pv.getType().equals(PropertyTypeObject.Double) || pv.getType().equals(PropertyTypeObject.Int) || pv.getType().equals(PropertyTypeObject.Time)
                            || pv.getType().equals(PropertyTypeObject.Long)) {
                        sb.append(pv.getValue());
                    }
                    // Inside the loop a semicolon follows every value except the last, and the
                    // semicolon after the loop closes the last one. For example, two values A = 1
                    // and B = 2 give const A = 1; and const B = 2; on separate lines.
                    if (i < p.getPropertyValueGroup().getPropertyValues().size() - 1) {
                        sb.append(";\n");
                    }
                }
                sb.append(";\n");
                sb.append("}?>\n");
                writeFile(f, sb);
            }
        }
    }
    /**
     * Assembles the class text into ret in a fixed order: opening tag with the interface clause,
     * class header, fields, relation accessors, property accessors, toString, and the closing tag.
     */
    private void buildPhpClass(final String parentClause,final String interfaceClause,
            final String className, final Table table, final StringBuilder ret) {
        ret.append("<?php  \n");
        ret.append(interfaceClause);
        if (table.containsDate()){
            ret.append("\n");
            ret.append("\n");
        }
        ret.append("class ");
        ret.append(className);
        ret.append(" ").append(parentClause).append("{\n\n");
        for (Property p : table.getProperties()) {
            // A property of this type becomes three vars; for example, location gives
            // $locationLongitude, $locationLatitude and $locationAltitude.
            if (p.getType().ordinal() == 13){//coordinate type
                ret.append("\tvar $");
                ret.append(toCamelCase(p.getName()));
                ret.append("Longitude;\n");
                ret.append("\tvar $");
                ret.append(toCamelCase(p.getName()));
                ret.append("Latitude;\n");
                ret.append("\tvar $");
                ret.append(toCamelCase(p.getName()));
                ret.append("Altitude;\n");
            } else {
                ret.append("\tvar $");
                ret.append(toCamelCase(p.getName()));
                ret.append(";\n");
            }
        }
        // Each many-to-one referenced table gives one parent var, for example $customerParent for
        // customer, with matching set and get methods emitted further down.
        for (Table t : table.getManyToOneReferences()){
            ret.append("\tvar $");
            ret.append(toCamelCase(t.getName()));
            ret.append("Parent;\n");
        }
        // Each one-to-many referenced table gives a children array and a counter starting at 0.
        // The array name uses pluralizeAs with false and the counter name uses it with true, and
        // the accessor loop below must use the same forms.
        for (Table t : table.getOneToManyReferences()){
            ret.append("\tvar $");
            ret.append(pluralizeAs(t.getName(), false));
            ret.append("Children = [];\n");    
            ret.append("\tvar $count");
            ret.append(pluralizeAs(t.getName(), true));
            ret.append(" = 0;\n");    
        }
        ret.append("\n");
        for (Table t : table.getManyToOneReferences()){
            ret.append("\tpublic function set").append(toClassName(t.getName()));
            ret.append("Parent( $");
            ret.append(toCamelCase(t.getName())).append("Parent) {\n");
            ret.append("\t\t$this->").append(toCamelCase(t.getName())).append("Parent = $").append(toCamelCase(t.getName())).append("Parent;\n");
            ret.append("\t}\n\n");
            
            ret.append("\tpublic function get").append(toClassName(t.getName())).append("Parent() {\n");
            ret.append("\t\treturn $this->").append(toCamelCase(t.getName())).append("Parent;\n");
            ret.append("\t}\n\n");
        }
        for (Table t : table.getOneToManyReferences()){            
            // The setter and getter are named from the true form and the setter's parameter from
            // the camel-cased singular name. Both read or write the Children var built from the
            // false form.
            ret.append("\tpublic function set").append(pluralizeAs(t.getName(), true));
            ret.append("($").append(toCamelCase(t.getName())).append(") {\n");
            ret.append("\t\t$this->").append(pluralizeAs(t.getName(), false)).append("Children = $").append(toCamelCase(t.getName())).append(";\n");
            ret.append("\t}\n\n");
                        
            ret.append("\tpublic function get").append(pluralizeAs(t.getName(), true)).append("() {\n");
            ret.append("\t\treturn $this->").append(pluralizeAs(t.getName(), false)).append("Children;\n");
            ret.append("\t}\n\n");
            
            // The count accessors use the true form both in their method names and in the field,
            // matching the counter declared above.
            ret.append("\tpublic function setCount").append(pluralizeAs(t.getName(), true));
            ret.append("($count").append(pluralizeAs(t.getName(), true)).append(") {\n");
            ret.append("\t\t$this->count").append(pluralizeAs(t.getName(), true)).append(" = $count").append(pluralizeAs(t.getName(), true)).append(";\n");
            ret.append("\t}\n\n");
            
            ret.append("\tpublic function getCount").append(pluralizeAs(t.getName(), true)).append("() {\n");
            ret.append("\t\treturn $this->count").append(pluralizeAs(t.getName(), true)).append(";\n");
            ret.append("\t}\n\n");
        }
        // Setters drop a leading Is from the class-cased name, so a property whose toClassName is
        // IsActive gets setActive. Getter names come from getAccessorName.
        for (Property p : table.getProperties()) {
            if (p.getType().ordinal() != 13){//coordinate type has no accessors
                ret.append("\tpublic function set").append(removeIsPrefix(toClassName(p.getName())));
                ret.append("($");
                ret.append(toCamelCase(p.getName())).append(") {\n");
                ret.append("\t\t$this->").append(toCamelCase(p.getName())).append(" = $");
                ret.append(toCamelCase(p.getName())).append(";\n");
                ret.append("\t}\n\n");
                ret.append("\tpublic function ");
                ret.append(getAccessorName(p)).append("() {\n");
                ret.append("\t\treturn $this->");
                ret.append(toCamelCase(p.getName())).append(";\n");
                ret.append("\t}\n\n");
            }
        }
        ret.append("\tpublic function toString() {\n");
        ret.append("\t\treturn '';\n");
        ret.append("\t}\n");
    
        ret.append("}?>\n");
    }
    /**
     * Removes the first two characters only when the string starts with Is, compared
     * case-sensitively; any other string, such as isActive, is returned unchanged.
     */
    protected static String removeIsPrefix(String p) {
        return p.startsWith("Is") ? p.substring(2) : p;
    }

}
