/*
 * Assembles the full text of one table's JUnit test class. render writes the package line, then
 * asks the ModuleWriter from getDaoBuilder for each fragment and wraps the fragments in fixed
 * test-method signatures and braces. Fragment order is significant: imports must come before the
 * class declaration, and the service field before the test methods. setDbPackage must be called
 * before render, because dbPackage forms the DB import.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.ModuleWriter;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JunitTestFile extends JavaSourceFile {

	public JunitTestFile(File outputFile, Table table) {
		super(outputFile, table);
	}

	@Override
	protected final String render() {
		StringBuilder stringBuilder = new StringBuilder();
		// With a null or empty prefix, no package line is written, and the generated class lands
		// in the default package.
		if (prefix != null && prefix.length() > 0) {
			stringBuilder.append("package ").append(prefix).append(";\n");
		}

		ModuleWriter daoBuilder = getDaoBuilder();
		daoBuilder.writeEntity(table, stringBuilder);
		// These imports have to follow writeEntity's imports and come before writeAnnotations,
		// which opens the class body.
		stringBuilder.append("import org.junit.Before;\n");
		stringBuilder.append("import ").append(dbPackage).append(".DB;\n");
		daoBuilder.writeAnnotations(table, stringBuilder);
		daoBuilder.writeImports(table, stringBuilder);
		daoBuilder.writeHashCode(table, stringBuilder);
		daoBuilder.writeFooter(stringBuilder);
		
		stringBuilder.append("\tpublic void saveOrUpdateColumn() throws Exception {\n");
		daoBuilder.writeEquals(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		
		daoBuilder.writeFooter(stringBuilder);
		stringBuilder.append("\tpublic void saveOrUpdateColumnFullObject() throws Exception {\n");
		daoBuilder.writeToString(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		

		
		daoBuilder.writeFooter(stringBuilder);
		stringBuilder.append("\tpublic void removeRow() throws Exception {\n");
		daoBuilder.writeSetters(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\tpublic void removeAll() throws Exception {\n");
		daoBuilder.writeMethods(table, stringBuilder);
		stringBuilder.append("\t}\n");

		daoBuilder.writeHeader(stringBuilder);
		stringBuilder.append("\tpublic void load() throws Exception {\n");
		daoBuilder.writeGetters(table, stringBuilder);
		stringBuilder.append("\t}\n");
		daoBuilder.writeHeader(stringBuilder);
		stringBuilder.append("\tpublic void selectWithParents() throws Exception {\n");
		// This calls the generated removeAll test method in the same class to clear rows before
		// the method inserts its own. The call only clears rows when writeMethods emitted a body,
		// which requires an autoincrement property.
		stringBuilder.append("\t\tremoveAll();\n");
		daoBuilder.writeConstructor(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		daoBuilder.writeHeader(stringBuilder);
		stringBuilder.append("\tpublic void select() throws Exception {\n");
		stringBuilder.append("\t\tremoveAll();\n");
		daoBuilder.writeFields(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		daoBuilder.writeHeader(stringBuilder);
		stringBuilder.append("\tpublic void filter()\n");
		stringBuilder.append("\t\t\tthrows Exception {\n");
		stringBuilder.append("\t\tremoveAll();\n");
		daoBuilder.writeTableHeader(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		daoBuilder.writeHeader(stringBuilder);
		stringBuilder.append("\tpublic void filterWithParents() throws Exception {\n");
		stringBuilder.append("\t\tremoveAll();\n");
		daoBuilder.writeTableFooter(table, stringBuilder);
		stringBuilder.append("\t}\n");
		stringBuilder.append("\n");
		stringBuilder.append("\t\n");
		// Runs before every test, resetting the database with DB.reset() and then opening and
		// closing DB.init().
		stringBuilder.append("\t@Before\n");
		stringBuilder.append("\tpublic void init() throws Exception {\n");
		stringBuilder.append("\t\tDB.reset();\n");
		stringBuilder.append("\t\tDB.init().close();\n");
		stringBuilder.append("\t}\n");
		stringBuilder.append("}\n");
		
		return stringBuilder.toString();
	}

	private String dbPackage;

	public final JunitTestFile setDbPackage(String dbPackage) {
		this.dbPackage = dbPackage;
		return this;
	}

	/**
	 * Stores the package name that render writes on the first line.
	 */
	@Override
	public final ConfiguredTemplate setPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}
}
