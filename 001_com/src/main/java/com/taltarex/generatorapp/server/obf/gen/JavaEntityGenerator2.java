/*
 * Generates Java source files from a Database model: one entity class per table and one enum class
 * per ENUM-typed property, each built in a StringBuilder and written to sourceDir in a single
 * Files.write call. generate() runs generateEntities(), which for each table calls
 * writeEntityClass and then writeEnumClasses. The protected hooks that return annotation, import
 * and interface text are spliced into the entity text at fixed points, so a subclass can change
 * the output without touching the order of assembly. The static helpers map a PropertyTypeObject
 * ordinal, sometimes together with a DatabaseTypesObject ordinal, to Java, wrapper, SQL or column
 * type names, and build select column lists and identifier forms.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * JavaEntityGenerator2:
 * - Genera el código Java de la capa de entidad y las clases enum de las propiedades.
 * - Se utilizan StringBuilder para escribir resultados y se escribe a disco en bloque.
 * - Los switch trabajan con los ordinales de PropertyTypeObject y DatabaseTypesObject.
 */
public class JavaEntityGenerator2 extends BasicGenerator {

	/**
	 * The generation methods below read the inherited database and sourceDir fields.
	 */
	public JavaEntityGenerator2(Database database, File sourceDir, Task task) {
		super(database, sourceDir, task); 
	}
	
	/**
	 * Returns this so calls can be chained; any IOException from creating or writing a file
	 * propagates to the caller.
	 */
	@Override
	public BasicGenerator generate() throws IOException {
		generateEntities();
		return this;
	}
	
	/**
	 * The package name is computed once and shared by every table's entity and enum files; an
	 * empty name makes both writers skip the package line.
	 */
	protected final void generateEntities() throws IOException {
		String pkg = getPackageName();
		
		// The result of mkdirs is not checked, so a directory that cannot be created shows up as
		// an IOException from createNewFile below.
		sourceDir.mkdirs();
		
		// Each table's file is named toClassName(name) + ".java", so two tables that map to the
		// same class name write the same file and the later one wins.
		for (Table table: database.getTables()) {
			String tableName = toClassName(table.getName());
			File fentity = new File(sourceDir, tableName + ".java");			
			fentity.delete();
			fentity.createNewFile();
			
			StringBuilder txt = new StringBuilder();
			writeEntityClass(pkg, table, txt);			
			// getBytes() without an argument encodes with the platform default charset.
			Files.write(Paths.get(fentity.toURI()), txt.toString().getBytes());
			
			// The entity class names each enum through getFieldTypeDeclaration, which derives the
			// enum name exactly as writeEnumClasses names its file, so the two outputs refer to
			// each other consistently.
			writeEnumClasses(table, pkg);
		}
	}
	
	/**
	 * Paired with getSerializableInterface: a subclass that drops the import but keeps the
	 * implements clause produces code that refers to an unresolved Serializable.
	 */
	protected String getSerializableImport() {
		return "\nimport java.io.Serializable;\n";
	}
	
	protected String getSerializableInterface() {
		return " implements Serializable ";
	}
	
	/**
	 * Writes one enum file per ENUM property, named from its value group with spaces replaced by
	 * underscores and the first letter capitalized, e.g. group "order status" becomes
	 * Order_status.java; properties sharing a group rewrite the same file.
	 */
	protected void writeEnumClasses(Table table, String pkg) throws IOException {
		for (Property p: table.getProperties()) {
			if (p.getType().equals(PropertyTypeObject.ENUM)) {
				String name = capitalize(
				        p.getPropertyValueGroup().getName().replaceAll(" ", "_"));
				File fentity = new File(sourceDir, name + ".java");			
				fentity.delete();
				fentity.createNewFile();
				
				StringBuilder txt = new StringBuilder();
				if (pkg.length() > 0)
					txt.append("package ").append(pkg).append(";\n");
				txt.append("\n");
				
				txt.append("public enum ").append(name).append(" {\n");
				txt.append("\n");
				
				// Each value becomes a constant whose name has spaces and hyphens replaced by
				// underscores, e.g. "in-progress item" becomes in_progress_item; a comma follows
				// every constant except the last.
				for (int i = 0; i < p.getPropertyValueGroup().getPropertyValues().size(); i++) {
					PropertyValue v = p.getPropertyValueGroup().getPropertyValues().get(i);
					txt.append("\t").append(v.getName().replaceAll(" ", "_").replaceAll("-", "_"));
					// Text-like value types are emitted as quoted constructor arguments, e.g.
					// value abc becomes ("abc"). Numeric, boolean and time types are emitted raw, and any
					// other type gets no argument list.
					if (v.getType().equals(PropertyTypeObject.String) || v.getType().equals(PropertyTypeObject.String) || 
							v.getType().equals(PropertyTypeObject.Text) || v.getType().equals(PropertyTypeObject.Char)) {
						txt.append("(\"").append(v.getValue()).append("\")");
					}
					else if (v.getType().equals(PropertyTypeObject.Double) || v.getType().equals(PropertyTypeObject.Int) || 
							v.getType().equals(PropertyTypeObject.Time) || v.getType().equals(PropertyTypeObject.Long) ||
							v.getType().equals(PropertyTypeObject.Bool)) {
						txt.append("(").append(v.getValue()).append(")");
					}
					if (i < p.getPropertyValueGroup().getPropertyValues().size() - 1) {
						txt.append(", ");
					}
				}
				// The semicolon closes the constant list even when the group has no values, giving
				// a body of just ";", which is still a valid enum.
				txt.append(";\n");
				
				String pvtype = "";
				// The field and constructor type come from the first value's type only, so every
				// constant's argument is passed to that one constructor; with no values neither
				// the field nor the constructor is emitted.
				if (p.getPropertyValueGroup().getPropertyValues().size() > 0) {
					pvtype = getJavaTypeName(p.getPropertyValueGroup().getPropertyValues().get(0).getType());
					txt.append("\tprivate final ").append(pvtype).append(" field;\n");
					txt.append("\tprivate ").append(name).append("(").append(pvtype).append(" f) {\n");
					txt.append("\t\tfield = f;\n");
					txt.append("\t}\n");
					
					txt.append("\tpublic ").append(pvtype).append(" getField() {\n");
					txt.append("\t\treturn field;\n");
					txt.append("\t}\n");
				}

				txt.append("}\n");
				
				Files.write(Paths.get(fentity.toURI()), txt.toString().getBytes());
			}
		}
	}
	
	/**
	 * Appends, in order, the package line, imports, the table annotation hook, the class header,
	 * fields, accessors for references and then properties, hashCode and equals over primary-key
	 * properties, and toString over all properties, into the caller's buffer.
	 */
	protected final void writeEntityClass(String pkg, Table table, StringBuilder txt) {
		if (pkg.length() > 0)
			txt.append("package ").append(pkg).append(";\n");
		
		String tablename = toClassName(table.getName());
		txt.append(getSerializableImport());
		// The Date import is added only when the table contains a date, while List, ArrayList and
		// Arrays are always imported because one-to-many fields and byte-array key handling use
		// them.
		if (table.containsDate()) {
			txt.append("\n");
			txt.append("import java.util.Date;\n");
			txt.append("\n");
		}
		txt.append("import java.util.List;\n");
		txt.append("import java.util.ArrayList;\n");
		txt.append("import java.util.Arrays;\n");
		txt.append(getTableAnnotation(table));
		txt.append("public class ").append(tablename).append(" ").append(getSerializableInterface()).append("{\n\n");
		
		// Each property becomes a private field whose type comes from getFieldTypeDeclaration,
		// which already ends with a space, so the camel-cased name is appended directly.
		for (Property p: table.getProperties()) {
			txt.append(getPropertyAnnotation(p));
			txt.append("\tprivate ");
			txt.append(getFieldTypeDeclaration(p, database));
			txt.append(toCamelCase(p.getName())).append(";\n");
			// File and Image properties get an extra String field with the suffix Str, e.g. a
			// field photo is paired with photoStr.
			if (p.getType().equals(PropertyTypeObject.File) || p.getType().equals(PropertyTypeObject.Image)) {
				txt.append("\tprivate String ");
				txt.append(toCamelCase(p.getName())).append("Str;\n");
			}
		}
		
		// Each many-to-one reference becomes a single field typed as the referenced table's class
		// and named in camel case.
		for (Table t: table.getManyToOneReferences()) {
			txt.append(getManyToOneAnnotation());
			txt.append("\tprivate ").append(toClassName(t.getName())).append(" ");
			txt.append(toCamelCase(t.getName())).append(";\n");
		}
		// Each one-to-many reference becomes a list field named by pluralizeAs(name, false) and
		// initialized to an empty ArrayList, plus a long count field named "count" followed by the
		// class name.
		for (Table t: table.getOneToManyReferences()) {
			txt.append(getOneToManyAnnotation());
			txt.append("\tprivate List<").append(toClassName(t.getName())).append("> ");
			txt.append(pluralizeAs(t.getName(), false)).append(" = new ArrayList<").append(toClassName(t.getName())).append(">();\n");
			txt.append(getCountFieldAnnotation());
			txt.append("\tprivate long count").append(toClassName(t.getName())).append(";\n");
		}
		
		txt.append("\n");
				
		// Setter and getter names for many-to-one fields use the class form of the table name,
		// e.g. setCustomer and getCustomer for a field customer.
		for (Table t: table.getManyToOneReferences()) {
			txt.append("\tpublic void set").append(toClassName(t.getName())).append("(");
			txt.append(toClassName(t.getName())).append(" ").append(toCamelCase(t.getName())).append(") {\n");
			txt.append("\t\tthis.").append(toCamelCase(t.getName())).append(" = ");
			txt.append(toCamelCase(t.getName())).append(";\n");
			txt.append("\t}\n\n");
			
			txt.append("\tpublic ").append(toClassName(t.getName())).append(" get").append(toClassName(t.getName())).append("() {\n");
			txt.append("\t\treturn ").append(toCamelCase(t.getName())).append(";\n");
			txt.append("\t}\n\n");
		}
		
		for (Table t: table.getOneToManyReferences()) {
			// The setter name uses pluralizeAs(name, true), and its body assigns to
			// pluralizeAs(name, false), the same call that named the field, so the field and
			// accessors stay in step.
			txt.append("\tpublic void set").append(pluralizeAs(t.getName(), true)).append("(");
			txt.append("List<").append(toClassName(t.getName())).append("> ").append(toCamelCase(t.getName())).append(") {\n");
			txt.append("\t\tthis.").append(pluralizeAs(t.getName(), false)).append(" = ");
			txt.append(toCamelCase(t.getName())).append(";\n");
			txt.append("\t}\n\n");
			
			txt.append("\tpublic List<").append(toClassName(t.getName())).append("> get").append(pluralizeAs(t.getName(), true)).append("() {\n");
			txt.append("\t\treturn ").append(pluralizeAs(t.getName(), false)).append(";\n");
			txt.append("\t}\n\n");
			
			txt.append("\tpublic void setCount").append(toClassName(t.getName())).append("(");
			txt.append("long count").append(toClassName(t.getName())).append(") {\n");
			txt.append("\t\tthis.count").append(toClassName(t.getName())).append(" = ");
			txt.append("count").append(toClassName(t.getName())).append(";\n");
			txt.append("\t}\n\n");
			
			txt.append("\tpublic long getCount").append(toClassName(t.getName())).append("() {\n");
			txt.append("\t\treturn count").append(toClassName(t.getName())).append(";\n");
			txt.append("\t}\n\n");
		}
		
		for (Property p: table.getProperties()) {
			// Setter names drop a leading "Is" from the class form of the name, e.g. IsActive
			// gives setActive, while the getter name comes from getAccessorName.
			txt.append("\tpublic void set").append(stripIsPrefix(toClassName(p.getName()))).append("(");
			txt.append(getFieldTypeDeclaration(p, database)).append(toCamelCase(p.getName())).append(") {\n");
			txt.append("\t\tthis.").append(toCamelCase(p.getName())).append(" = ");
			txt.append(toCamelCase(p.getName())).append(";\n");
			txt.append("\t}\n\n");
			
			txt.append("\tpublic ").append(getFieldTypeDeclaration(p, database)).append(getAccessorName(p)).append("() {\n");
			txt.append("\t\treturn ").append(toCamelCase(p.getName())).append(";\n");
			txt.append("\t}\n\n");
			
			// These accessors mirror the extra Str field declared for File and Image properties,
			// with the same suffix.
			if (p.getType().equals(PropertyTypeObject.File) || p.getType().equals(PropertyTypeObject.Image)) {
				txt.append("\tpublic void set").append(stripIsPrefix(toClassName(p.getName()))).append("Str(String ");
				txt.append(toCamelCase(p.getName())).append("Str").append(") {\n");
				txt.append("\t\tthis.").append(toCamelCase(p.getName())).append("Str").append(" = ");
				txt.append(toCamelCase(p.getName())).append("Str").append(";\n");
				txt.append("\t}\n\n");
				
				txt.append("\tpublic String ").append(getAccessorName(p)).append("Str").append("() {\n");
				txt.append("\t\treturn ").append(toCamelCase(p.getName())).append("Str").append(";\n");
				txt.append("\t}\n\n");
			}
		}
		
		// The generated hashCode starts at 1 and folds in only primary-key properties with prime
		// 31, so a table without a primary key always hashes to 1.
		txt.append("\n");
		txt.append("\t@Override\n");
		txt.append("\tpublic int hashCode() {\n");
		txt.append("\t\tfinal int prime = 31;\n");
		txt.append("\t\tint result = 1;\n");
		txt.append("\t\tlong temp;\n");
		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey()) {
				// Ordinals with no case here, such as 10 and 13, append nothing, so such a key
				// property does not contribute to the hash.
				switch(p.getType().ordinal()) {
				case 0:
					txt.append("result = prime * result + (").append(toCamelCase(p.getName())).append(" ? 1231 : 1237);\n");
					break;
				case 1:
					txt.append("\t\tresult = prime * result + ").append(toCamelCase(p.getName())).append(";\n");
					break;
				// Ordinals 2 and 11 fold a 64-bit value by XORing its high and low halves, e.g. 1L
				// << 32 gives (int) (4294967296 ^ 1) = 1.
				case 2: case 11:
					txt.append("\t\tresult = prime * result + (int) (").append(toCamelCase(p.getName())).
					    append(" ^ (").append(toCamelCase(p.getName())).append(" >>> 32));\n");
					break;
				case 3:
					// Ordinal 3 first converts through Double.doubleToLongBits, then applies the
					// same 64-bit fold to the bit pattern.
					txt.append("\t\t\t\t\t\ttemp = Double.doubleToLongBits(").append(toCamelCase(p.getName())).append(");\n");
					txt.append("\t\t\t\t\t\tresult = prime * result + (int) (temp ^ (temp >>> 32));\n");
					break;
				// Reference-typed keys contribute 0 when null and their own hashCode otherwise.
				case 4: case 5: case 6: case 7: case 12: case 14: case 15:
					txt.append("result = prime * result + ((").append(toCamelCase(p.getName())).append(" == null) ? 0 : ");
			        txt.append(toCamelCase(p.getName())).append(".hashCode());\n");
					break;
				// Ordinals 8 and 9 follow getFieldTypeDeclaration: database type ordinal 0
				// declares byte[], hashed with Arrays.hashCode, and any other declares String,
				// hashed null-safely.
				case 8: case 9:
					if (database.getType().ordinal() == 0)
						txt.append("result = prime * result + Arrays.hashCode(").append(toCamelCase(p.getName())).append(");\n");
					else
						txt.append("result = prime * result + ((").append(toCamelCase(p.getName())).append(" == null) ? 0 : ")
						    .append(toCamelCase(p.getName())).append(".hashCode());\n");
					break;
				}
			}
		}
		txt.append("\t\treturn result;\n");
		txt.append("\t}\n");
		
		// The generated equals checks identity, null and exact class before casting, then compares
		// the same primary-key properties that hashCode uses.
		txt.append("\n");
		txt.append("\t@Override\n");
		txt.append("\tpublic boolean equals(Object obj) {\n");
		txt.append("\t\tif (this == obj)\n");
		txt.append("\t\t\treturn true;\n");
		txt.append("\t\tif (obj == null)\n");
		txt.append("\t\t\treturn false;\n");
		txt.append("\t\tif (getClass() != obj.getClass())\n");
		txt.append("\t\t\treturn false;\n");
		txt.append("\t\t").append(tablename).append(" other = (").append(tablename).append(") obj;\n");
		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey()) {
				switch(p.getType().ordinal()) {
				case 0: case 1: case 2: case 3: case 11:
					txt.append("\t\tif (").append(toCamelCase(p.getName())).append(" != other.").append(toCamelCase(p.getName())).append(")\n");
					txt.append("\t\t\t\treturn false;\n");
					break;
				// Reference-typed keys are equal when both are null or when equals holds.
				case 4: case 5: case 6: case 7: case 12: case 14: case 15:
					txt.append(" if (").append(toCamelCase(p.getName())).append(" == null) {\n");
	                txt.append("\t\t\t if (other.").append(toCamelCase(p.getName())).append(" != null)\n");
	                txt.append("\t\t\t return false;\n");
	                txt.append("\t\t\t } else if (!").append(toCamelCase(p.getName())).append(".equals(");
	                txt.append("other.").append(toCamelCase(p.getName())).append("))\n");
	                txt.append("\t\t\t return false;\n");
					break;
				// Both branches are conditions that share the single return false line appended
				// after them.
				case 8: case 9:
					if (database.getType().ordinal() == 0) {
						txt.append("\tif (!Arrays.equals(").append(toCamelCase(p.getName())).append(", other.");
						txt.append(toCamelCase(p.getName())).append("))\n");
					} else {
						txt.append("\tif (").append(toCamelCase(p.getName())).append(" == null ? other.").append(toCamelCase(p.getName()));
						txt.append(" != null : !").append(toCamelCase(p.getName())).append(".equals(other.").append(toCamelCase(p.getName())).append("))\n");
					}
					txt.append("\t\t return false;\n");
					break;
				}
			}
		}
		txt.append("\t\treturn true;\n");
		txt.append("\t}\n");
		// toString covers every property, not just keys, and each entry is prefixed with ", ", so
		// output reads like "Order [, id=1, name=x]".
		txt.append("\t@Override\n");
		txt.append("\tpublic String toString() {\n");
		txt.append("\t\tStringBuilder builder = new StringBuilder();\n");
		txt.append(" builder.append(\"").append(tablename).append(" [\");\n");
		for (Property property : table.getProperties()) {
			txt.append(" builder.append(\", ").append(toCamelCase(property.getName())).append("=\");\n");
			txt.append(" builder.append(").append(toCamelCase(property.getName())).append(");\n");
		}
		txt.append(" builder.append(\"]\");\n");
		txt.append("\t\treturn builder.toString();\n");
		txt.append("\t}\n");
		txt.append("}\n");
	}
	
	/**
	 * This and the next four hooks return empty strings here, so the base output carries no
	 * annotations until a subclass overrides them.
	 */
	protected String getCountFieldAnnotation() {
		return "";
	}
	
	protected String getOneToManyAnnotation() {
		return "";
	}
	
	protected String getManyToOneAnnotation() {
		return "";
	}
	
	protected String getTableAnnotation(Table table) {
		return "";
	}
	
	protected String getPropertyAnnotation(Property p) {
		return "";
	}
	
	/**
	 * Only a case-sensitive "Is" is removed: IsActive becomes Active, while isActive is returned
	 * unchanged.
	 */
	public static String stripIsPrefix(String str) {
	    if (str.startsWith("Is"))
	        return str.substring(2);
	    return str;
	}

	/**
	 * Examples: City becomes Cities, Bus becomes Buses, Car becomes Cars; only lowercase endings
	 * are checked.
	 */
	public static String pluralize2(String name) {
		if (name.endsWith("y"))
			return name.substring(0, name.length() - 1) + "ies";
		else if (name.endsWith("s"))
			return name + "es";
		return name + "s";
	}

	/**
	 * Maps back only the seven listed Java type names; anything else, such as "Integer", returns
	 * null, which callers must handle.
	 */
	public static PropertyTypeObject fromJavaType(String s) {
		if (s.equals("boolean"))
			return PropertyTypeObject.Bool;
		else if (s.equals("String"))
			return PropertyTypeObject.String;
		else if (s.equals("Date"))
			return PropertyTypeObject.Date;
		else if (s.equals("double"))
			return PropertyTypeObject.Double;
		else if (s.equals("byte[]"))
			return PropertyTypeObject.File;
		else if (s.equals("long"))
			return PropertyTypeObject.Long;
		else if (s.equals("int"))
			return PropertyTypeObject.Int;
		return null;
	}
	
	/**
	 * Each name ends with a space so callers can append an identifier directly; unlike
	 * getFieldTypeDeclaration, ordinal 10 maps to "int " and ordinals 8 and 9 are always byte[].
	 */
	public static String getJavaTypeName(PropertyTypeObject pt) {
		switch(pt.ordinal()) {
		case 0:
			return "boolean ";
		case 1: case 10:
			return "int ";
		case 2: case 11:
			return "long ";
		case 3:
			return "double ";
		case 4: case 6: case 14: case 15:
			return "String ";
		case 5:
			return "String ";
		case 7: case 12:
			return "Date ";
		case 8: case 9:
			return "byte[] ";
		}
		// Any ordinal not listed yields an empty string rather than an exception.
		return "";
	}
	
	/**
	 * Ordinals 8 and 9 depend on the database type, and ordinal 10 reads the property's value
	 * group, which must then be non-null.
	 */
	public static String getFieldTypeDeclaration(Property p, Database database) {
		switch(p.getType().ordinal()) {
		case 0:
			return "boolean ";
		case 1:
			return "int ";
		case 2: case 11:
			return "long ";
		case 3:
			return "double ";
		case 4: case 6: case 14: case 15:
			return "String ";
		case 5:
			return "String ";
		case 7: case 12:
			return "Date ";
		case 8: case 9:
			if (database.getType().ordinal() == 0)
				return "byte[] ";
			return "String ";
		// The enum type name is derived exactly as writeEnumClasses derives its file name, so the
		// field type matches the generated enum class.
		case 10:
			return capitalize(p.getPropertyValueGroup().getName().replaceAll(" ", "_")) + " ";
		}
		return "";
	}
	
	/**
	 * Returns true for ordinals 0, 4 to 10, 12, 14 and 15, and false for 1, 2, 3, 11 and any other
	 * ordinal.
	 */
	public static boolean isObjectType(PropertyTypeObject pt) {
		switch(pt.ordinal()) {
		case 0:
			return true;
		case 1:
			return false;
		case 2: case 11:
			return false;
		case 3:
			return false;
		case 4: case 6: case 14: case 15:
			return true;
		case 5:
			return true;
		case 7: case 12:
			return true;
		case 8: case 9:
			return true;
		case 10:
			return true;
		}
		return false;
	}
	
	/**
	 * Ordinal 10 maps to "Int" without looking at the property's value group.
	 */
	public static String getBoxedTypeName(Property property, DatabaseTypesObject dToType) {
		PropertyTypeObject pt = property.getType();
		
		switch(pt.ordinal()) {
		case 0:
			return "Boolean";
		case 1: case 10:
			return "Int";
		case 2: case 11:
			return "Long";
		case 3:
			return "Double";
		case 4: case 6: case 14: case 15:
			return "String";
		case 5:
			return "String";
		case 7: case 12:
			return "Timestamp";
		case 8: case 9:
			// Ordinals 8 and 9 give "String" when the database type ordinal is 1 or 2, and "Bytes"
			// for any other.
			if (dToType.ordinal() != 1 && dToType.ordinal() != 2)
			    return "Bytes";
			return "String";
		}
		return "";
	}
	
	/**
	 * Ordinals 0, 1, 2, 7, 10, 11 and 12 map to INTEGER, 3 to REAL, and 4, 5, 6, 8, 9, 14 and 15
	 * to TEXT; others yield an empty string.
	 */
	public static String getSqlType(PropertyTypeObject pt) {
		switch(pt.ordinal()) {
		case 0: case 10:
			return "INTEGER";
		case 1:
			return "INTEGER";
		case 2: case 11:
			return "INTEGER";
		case 3:
			return "REAL";
		case 4: case 6: case 14: case 15:
			return "TEXT";
		case 5:
			return "TEXT";
		case 7: case 12:
			return "INTEGER";
		case 8: case 9:
			return "TEXT";
		}
		return "";
	}
	
	/**
	 * Differs from getBoxedTypeName in using Integer and Date and in resolving ordinal 10 through
	 * the first value's type.
	 */
	public static String getWrapperTypeName(Property p) {
		switch(p.getType().ordinal()) {
		case 0:
			return "Boolean";
		case 1:
			return "Integer";
		case 2: case 11:
			return "Long";
		case 3:
			return "Double";
		case 4: case 6: case 14: case 15:
			return "String";
		case 5:
			return "String";
		case 7: case 12:
			return "Date";
		case 8: case 9:
			return "Byte";
		// A null or empty value group leaves the switch through break and returns an empty string.
		case 10:
			if (p.getPropertyValueGroup() != null && p.getPropertyValueGroup().getPropertyValues().size() > 0) {
				PropertyTypeObject pt = p.getPropertyValueGroup().getPropertyValues().get(0).getType();
				switch(pt.ordinal()) {
				case 0:
					return "Boolean";
				case 1:
					return "Integer";
				case 2: case 11:
					return "Long";
				case 3:
					return "Double";
				case 4: case 6: case 14: case 15:
					return "String";
				case 5:
					return "String";
				case 7: case 12:
					return "Date";
				case 8: case 9:
					return "Byte";
				default:
					return "";
				}	
			}
			break;
		}
		return "";
	}

	/**
	 * Unlike getBoxedTypeName, ordinals 8 and 9 give "String" only for database type ordinal 1,
	 * and ordinal 10 yields an empty string.
	 */
	public static String getDbTypeName(PropertyTypeObject pt, DatabaseTypesObject dToType) {
		switch(pt.ordinal()) {
		case 0:
			return "Boolean";
		case 1:
			return "Int";
		case 2: case 11:
			return "Long";
		case 3:
			return "Double";
		case 4: case 6: case 14: case 15:
			return "String";
		case 5:
			return "String";
		case 7: case 12:
			return "Timestamp";
		case 8: case 9:
			if (dToType.ordinal() == 1)
				return "String";
			return "Bytes";
		}
		return "";
	}

	/**
	 * An ENUM property with at least one value uses the first value's type; otherwise the
	 * property's own type is used.
	 */
	public static String getPropertySqlType(Property p, DatabaseTypesObject dToType) {
		if (p.getType().equals(PropertyTypeObject.ENUM) && p.getPropertyValueGroup() != null && p.getPropertyValueGroup().getPropertyValues().size() > 0) {
			PropertyTypeObject ptype = p.getPropertyValueGroup().getPropertyValues().get(0).getType();
			return getSqlColumnType(ptype, dToType);
		}
		return getSqlColumnType(p.getType(), dToType);
	}
	
	/**
	 * Only Char, Text, String, Date, DateTime, File and Image get a column type here.
	 */
	private static String getSqlColumnType(PropertyTypeObject type, DatabaseTypesObject dToType) {
        if (type.equals(PropertyTypeObject.Char))
            return "CHAR";
        if (type.equals(PropertyTypeObject.Text) || type.equals(PropertyTypeObject.String))
            return "VARCHAR";
        if (type.equals(PropertyTypeObject.Date) || type.equals(PropertyTypeObject.DateTime))
            return "TIMESTAMP";
        if (type.equals(PropertyTypeObject.File) || type.equals(PropertyTypeObject.Image)) {
            if (dToType.ordinal() == 1) {
                return "VARCHAR";
            }
            return "BLOB";
        }
		// Any other type, numeric and boolean included, returns null, so getPropertySqlType can
		// return null.
		return null;
	}
	
	/**
	 * Builds a comma-separated select list such as "Order_Item.col as Order_Itemunit_price", where
	 * spaces become underscores, normalizeSeparators is applied to the column after the dot, and
	 * the alias is the table name glued to the property name.
	 */
	public static String buildSelectColumns(Table table, boolean includeParents) {
        List<String> addedColumns = new ArrayList<>();
        StringBuilder stmt = new StringBuilder();
        
        for (Property p: table.getProperties()) {
            if (!addedColumns.contains(table.getName().replaceAll(" ", "_") + "." + p.getName().replaceAll(" ", "_"))) {
                addedColumns.add(table.getName().replaceAll(" ", "_") + "." + normalizeSeparators(p.getName().replaceAll(" ", "_"))); 
                
                stmt.append(table.getName().replaceAll(" ", "_")).append(".").
                append(normalizeSeparators(p.getName().replaceAll(" ", "_"))).append(" as ").
                append(table.getName().replaceAll(" ", "_")).append(p.getName().replaceAll(" ", "_")).append(", ");
            }
        }
        
        // Parent columns are qualified by the parent table name plus its reference index, e.g. the
        // second reference to User gives User1.col, so the query's joins must alias parent tables
        // the same way.
        if (includeParents) {
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                Table ttable = table.getManyToOneReferences().get(i);
                for (Property p: ttable.getProperties()) {
                    stmt.append(ttable.getName().replaceAll(" ", "_")).append(i).append(".");
                    stmt.append(normalizeSeparators(p.getName().replaceAll(" ", "_"))).append(" as ").
                    append(ttable.getName().replaceAll(" ", "_")).append(p.getName().replaceAll(" ", "_")).append(", ");
                }
            }
        }
        
        // Removes the comma of the final ", " and leaves its trailing space; an empty list is
        // returned unchanged.
        if (stmt.length() > 1)
            stmt.deleteCharAt(stmt.length() - 2);
		
		return stmt.toString();
	}
	
	/**
	 * Returns true only for Date, DateTime, String, Char, Text, File and Image.
	 */
	public static boolean isSimpleType(PropertyTypeObject type) {
	    if (type.equals(PropertyTypeObject.Date) || type.equals(PropertyTypeObject.DateTime))
	        return true;
	    if (type.equals(PropertyTypeObject.String) || type.equals(PropertyTypeObject.Char))
	        return true;
	    if (type.equals(PropertyTypeObject.Text))
	        return true;
	    if (type.equals(PropertyTypeObject.File) || type.equals(PropertyTypeObject.Image))
	        return true;
	    return false;
	}
	
	/**
	 * Replaces each ".java" in the absolute path, e.g. /out/Foo.java becomes /out/Foo.kt.
	 */
	protected static File toKotlinFile(File f) {
		return new File(f.getAbsolutePath().replace(".java", ".kt"));
	}
	
	/**
	 * Uppercases only the first character, e.g. order becomes Order; an empty string is returned
	 * as is, and null throws a NullPointerException.
	 */
	public static String capitalize(String str) {
		if (str.length() > 0) {
			String ucase = String.valueOf(str.charAt(0)).toUpperCase();
			String fchar = String.valueOf(str.charAt(0));
			
			// A string whose first character is already uppercase or has no uppercase form is
			// returned unchanged.
			if (fchar.equals(ucase)) 
				return str;
			
			return String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1);
		}
		return str;
	}
}
