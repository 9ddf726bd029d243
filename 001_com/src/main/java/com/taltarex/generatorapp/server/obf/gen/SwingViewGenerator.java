/*
 * Generates Swing source code from a database model: one I18n helper class, and for every table a
 * paged list panel named after the table plus "View" and an entry form named after it plus
 * "AddEditView", with optional hand-editable Ext subclasses of both. generate() drives the run and
 * writes each class whose text is built by appendViewClass, appendAddEditViewClass, writeViewExt
 * and writeAddEditViewExt. Those builders share the messageKeys list and add every I18n key that
 * the generated code looks up. generate() writes that list out only after all tables are
 * processed, so the builders must run before it. The generated panels move between screens by
 * removing themselves from their parent container and adding the next panel.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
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
 * Depends on PlatformGeneratorZ for database, sourceDir and the name and package helpers used
 * throughout. The methods here only decide which Swing source text is emitted and where it is
 * written.
 */
public final class SwingViewGenerator extends PlatformGeneratorZ {


	/**
	 * The three settings are looked up by key in platformProperties after the super constructor
	 * has run. A null i18nPackage or uiPackage makes generate() use sourceDir itself as the target
	 * directory and omit the package line.
	 */
	public SwingViewGenerator(Database database,File targetDir, List<PlatformProperty> platformProperties,Task task) {
		super(database,targetDir,platformProperties,task);

		i18nPackage = findPlatformValue("i18nPackage",platformProperties);

		uiPackage = findPlatformValue("uiPackage",platformProperties);

		generateExt = findPlatformValue("isGenerateExt",platformProperties);
	}

	/**
	 * Package of the generated I18n class and of the messages bundle. Its dots become directory
	 * separators for the output path and slashes in the bundle base name.
	 */
	private String i18nPackage;
	/**
	 * Package of every generated View and AddEditView class; Ext subclasses go into its "ext"
	 * subpackage.
	 */
	private String uiPackage;
	/**
	 * Kept as the raw string. Ext classes are produced only when it equals "true" exactly, because
	 * the check uses equals against Boolean.TRUE.toString(), so "TRUE" or "yes" leave them out.
	 */
	private String generateExt;




	/**
	 * The steps run in order: the I18n class, then the output directories, then two base classes
	 * per table plus optional Ext classes, and finally the message keys collected along the way.
	 * Returns this so calls can be chained.
	 */
	@Override
	public final BasicGenerator generate() throws IOException {

		sourceDir.mkdirs();
		String fileName;

		// The generated I18n class exposes s(key), which reads from a static ResourceBundle. Every
		// generated panel calls I18n.s, so each key it uses must end up in messageKeys.
		StringBuilder sb = new StringBuilder();

		if(i18nPackage != null) {
			sb.append("package " + i18nPackage + ";\n");
		}
		sb.append("\n");
		sb.append("import java.util.ResourceBundle;\n");
		sb.append("\n");
		sb.append("public class I18n {\n");
		sb.append("\n");

		// The bundle base name is the package path plus "/messages"; for example "com.app.i18n"
		// gives "com/app/i18n/messages".
		sb.append("\tprivate static final ResourceBundle res = ResourceBundle.getBundle(\"" + i18nPackage.replaceAll("\\.", "/") + "/messages\");\n");

		sb.append("\tpublic static String s(String string) {\n");
		sb.append("\t\treturn res.getString(string);\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("}\n");


		// Converts the package into a relative directory, one character at a time; for example
		// "com.app.i18n" becomes "com/app/i18n" where the separator is '/'. A null package leaves
		// the path empty, so the directory is sourceDir.
		StringBuilder packagePath = new StringBuilder();

		if(i18nPackage != null) {
			for (int i = 0; i < i18nPackage.length(); i++) {
				if(i18nPackage.charAt(i) == '.'){
					packagePath.append(File.separatorChar);
				} else {
					packagePath.append(i18nPackage.charAt(i));
				}
			}
		}
		File i18nDir = new File(sourceDir, packagePath.toString());
		i18nDir.mkdirs();

		fileName = "I18n"+".java";
		File tableFile = new File(i18nDir, fileName);
		tableFile.createNewFile();
		// Files.write with no options creates or truncates the file before writing. getBytes()
		// encodes with the platform default charset.
		Files.write(Paths.get(tableFile.toURI()), sb.toString().getBytes());

		packagePath = new StringBuilder();
		if(uiPackage != null) {
			for (int i = 0; i < uiPackage.length(); i++) {
				if(uiPackage.charAt(i) == '.'){
					packagePath.append(File.separatorChar);
				} else {
					packagePath.append(uiPackage.charAt(i));
				}
			}
		}

		File uiDir = new File(sourceDir, packagePath.toString());
		// The ext subdirectory is resolved here but created only when generateExt is "true".
		File uiDirExt = new File(uiDir, "ext");

		// Rebuilds the same i18n directory path, this time for the directory that the message
		// properties are written to at the end.
		packagePath = new StringBuilder();
		if(i18nPackage != null) {
			for (int i = 0; i < i18nPackage.length(); i++) {
				if(i18nPackage.charAt(i) == '.'){
					packagePath.append(File.separatorChar);
				} else {
					packagePath.append(i18nPackage.charAt(i));
				}
			}
		}
		File i18nDirFile = new File(sourceDir, packagePath.toString());
		i18nDirFile.mkdir();
		uiDir.mkdirs();
		if (generateExt != null && Boolean.TRUE.toString().equals(generateExt)) {
			uiDirExt.mkdir();
		}

		// Each table yields one list class and one form class, both named after toClassName of the
		// table name.
		for(Table table : database.getTables()){

			fileName = toClassName(table.getName()) + "View"+".java";
			tableFile = new File(uiDir, fileName);
			// The base classes are deleted and rewritten on every run, so any manual change to
			// them is replaced.
			tableFile.delete();
			tableFile.createNewFile();
			sb = new StringBuilder();


			appendViewClass(sb, table);


			Files.write(Paths.get(tableFile.toURI()), sb.toString().getBytes());

			fileName = toClassName(table.getName()) + "AddEditView"+".java";
			tableFile = new File(uiDir, fileName);
			tableFile.delete();
			tableFile.createNewFile();
			sb = new StringBuilder();


			appendAddEditViewClass(sb, table);


			Files.write(Paths.get(tableFile.toURI()), sb.toString().getBytes());


			// An Ext file is written only when it does not exist yet. An existing Ext file keeps
			// its content even though the base class it extends is regenerated.
			if (generateExt != null && Boolean.TRUE.toString().equals(generateExt)) {

				fileName = toClassName(table.getName()) + "ViewExt"+".java";
				tableFile = new File(uiDirExt, fileName);
				if(!tableFile.exists()) {
					writeViewExt(table, tableFile);
				}

				fileName = toClassName(table.getName()) + "AddEditViewExt"+".java";
				tableFile = new File(uiDirExt, fileName);
				if(!tableFile.exists()) {
					writeAddEditViewExt(table, tableFile);
				}
			}
		}

		// By this point appendViewClass and appendAddEditViewClass have run for every table, so
		// messageKeys holds all keys the generated code uses.
		writeMessageProperties(messageKeys, i18nDirFile.getAbsolutePath());

		return this;
	}

	/**
	 * Shared by every builder method of this instance; most adds are guarded by contains() so each
	 * key is written once.
	 */
	private List<String> messageKeys = new ArrayList<>();

	/**
	 * Emits a subclass of the form that shows only display-field properties, packed into
	 * consecutive grid rows, and makes the form return to the list Ext class.
	 */
	private void writeAddEditViewExt(Table table, File tableFile) throws IOException {
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("package " + uiPackage + ".ext;\n");
		sb.append("\n");
		sb.append("import javax.swing.JPanel;\n");
		sb.append("\n");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				// A self-reference is skipped so the table's own model class is imported only by
				// the import line further down.
				if(referencedTable.getId() != table.getId()) {
					sb.append("import " + getModelPackage() + "." + toClassName(referencedTable.getName()) + ";\n");
				}
			}
		}
		sb.append("import " + uiPackage + "." + toClassName(table.getName()) + "View"+";\n");
		sb.append("import " + getModelPackage() + "." + toClassName(table.getName())+";\n");
		sb.append("import " + uiPackage + "." + toClassName(table.getName()) + "AddEditView"+";\n");
		sb.append("\n");
		sb.append("public class " + toClassName(table.getName()) + "AddEditViewExt extends " + toClassName(table.getName()) + "AddEditView" +" {\n");
		sb.append("\n");
		sb.append("\tpublic " + toClassName(table.getName()) + "AddEditViewExt(JPanel p, "+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");
		sb.append("\t\tsuper(p, "+toCamelCase(table.getName())+");\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\t@Override\n");
		// Overrides the form's list-view factory so that returnToList opens the list Ext class.
		// The loop writes one "Type name, " per many-to-one reference; the two deleteCharAt calls
		// strip the final ", ", and with no references the list stays "()".
		sb.append("\tprotected JPanel " + toCamelCase(table.getName()) + "View(");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append(toClassName(referencedTable.getName())+" "+toCamelCase(referencedTable.getName())+", ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append(") {\n");
		sb.append("\t\treturn new "+toClassName(table.getName()) + "ViewExt(");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append(toCamelCase(referencedTable.getName())+", ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append(");\n");
		sb.append("\t}\n");
		sb.append("\t\n");
		// Non-display properties get row index -1, which the base class's addLabelAndTextField
		// treats as "do not add".
		for(Property property: table.getProperties()) {
			if (! property.isDisplayField()) {
				sb.append("\t@Override\n");
				sb.append("\tprotected int " + toCamelCase(property.getName()) + "RowIndex() {\n");
				sb.append("\t\treturn -1;\n");
				sb.append("\t}\n");
				sb.append("\t\n");
			}
		}
		sb.append("\t\n");

		// Display fields get rows 0, 1, 2 and so on in property order. Example: properties [id
		// hidden, name, price] give id -1, name 0, price 1, and footerY returns 3.
		int deleteColumnIndex = 0;
		for(Property property: table.getProperties()) {
			if(property.isDisplayField()){

				sb.append("\t@Override\n");
				sb.append("\tprotected int " + toCamelCase(property.getName()) + "RowIndex() {\n");
				sb.append("\t\treturn " + deleteColumnIndex + ";\n");
				sb.append("\t}\n");
				sb.append("\t\n");
				deleteColumnIndex ++;
			}
		}

		sb.append("\t@Override\n");
		sb.append("\tprotected int footerY() {\n");
		// The footer goes at the display-field count plus one, so the row at the count itself
		// stays empty.
		sb.append("\t\treturn " + (deleteColumnIndex +1) + ";\n");
		sb.append("\t}\n");

		sb.append("}\n");
		Files.write(Paths.get(tableFile.toURI()), sb.toString().getBytes());
	}



	/**
	 * Emits a subclass of the list view that removes the non-display columns from the JTable and
	 * shifts the load and delete column numbers to match the remaining visible columns.
	 */
	private void writeViewExt(Table table, File tableFile) throws IOException {
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("package " + uiPackage + ".ext;\n");
		sb.append("\n");
		if(table.getManyToOneReferences().size() > 0) {
			// Only the first many-to-one reference, and that table's first reference, are
			// imported. This matches the filtering constructor and the factory override below,
			// which also use only get(0). A self-reference is skipped.
			if(table.getManyToOneReferences().get(0).getId() != table.getId() ) {
				sb.append("import " + getModelPackage() + "." + toClassName(table.getManyToOneReferences().get(0).getName()) + ";\n");
				if (table.getManyToOneReferences().get(0).getManyToOneReferences().size() > 0) {
					sb.append("import " + getModelPackage() + "." + toClassName(table.getManyToOneReferences().get(0).getManyToOneReferences().get(0).getName()) + ";\n");
				}
			}
		}
		sb.append("import " + uiPackage + "." + toClassName(table.getName()) + "View"+";\n");
		sb.append("import java.awt.Component;\n");
		sb.append("import javax.swing.table.TableColumn;\n");
		sb.append("\n");
		sb.append("import javax.swing.JPanel;\n");
		sb.append("\n");
		sb.append("import " + getModelPackage() + "." + toClassName(table.getName())+";\n");
		if(table.getManyToOneReferences().size() > 0) {
			Table referencedTable = table.getManyToOneReferences().get(0);
			sb.append("import " + uiPackage + "." + toClassName(referencedTable.getName()) + "View;\n");
		}
		sb.append("import " + uiPackage + "." + toClassName(table.getName()) + "AddEditView"+";\n");
		sb.append("\n");
		sb.append("public class " + toClassName(table.getName()) + "ViewExt extends " + toClassName(table.getName()) + "View" +" {\n");
		sb.append("\n");
		// Both constructors call removeIdColumns after super(), so columns are removed once the
		// base class has built the table model and columns.
		sb.append("\tpublic " + toClassName(table.getName()) + "ViewExt() {\n");
		sb.append("\t\tsuper();\n");
		sb.append("\t\tremoveIdColumns();\n");
		sb.append("\t}\n");
		sb.append("\n");

		// Counts the display-field columns left visible after removal; the count becomes the base
		// for the load and delete column numbers.
		int deleteColumnIndex = 0;
		if(table.getManyToOneReferences().size() > 0) {
			Table referencedTable = table.getManyToOneReferences().get(0);
			sb.append("\tpublic " + toClassName(table.getName()) + "ViewExt("+toClassName(referencedTable.getName())+" "+toCamelCase(referencedTable.getName())+") {\n");
			sb.append("\t\tsuper(" + toCamelCase(referencedTable.getName()) + ");\n");
			sb.append("\t\tremoveIdColumns();\n");
			sb.append("\t}\n");


			// Signature and argument are derived from the referenced table's first many-to-one
			// reference by the same rule appendViewClass uses, so the override matches the factory
			// method there.
			String signature = "";
			String param = "";
			if( referencedTable.getManyToOneReferences().size() > 0) {
				signature += toClassName(referencedTable.getManyToOneReferences().get(0).getName()) + " " + toCamelCase(referencedTable.getManyToOneReferences().get(0).getName());
				param += " "+toCamelCase(referencedTable.getManyToOneReferences().get(0).getName());
			}
			// appendViewClass emits the factory method only for a non-self reference, so the
			// override is emitted under the same condition.
			if(referencedTable.getId() != table.getId()) {
				sb.append("\t@Override\n");
				sb.append("\tprotected " + toClassName(referencedTable.getName()) + "View "+toCamelCase(referencedTable.getName())+"View("+signature+") {\n");
				sb.append("\t\treturn new "+toClassName(referencedTable.getName()) + "ViewExt(" + param + ");\n");
				sb.append("\t}\n");
			}
		}
		sb.append("\n");
		sb.append("\tprotected void removeIdColumns() {\n");
		sb.append("\t\tTableColumn column = null;\n");
		sb.append("\n");
		// Walks properties from last to first so that removing column i does not shift
		// lower-numbered columns still to be removed. Example: hidden properties at 0 and 2 remove
		// column 2, then column 0.
		for(int i = table.getProperties().size() -1; i >= 0; i--) {
			if(!table.getProperties().get(i).isDisplayField()) {
				sb.append("\t\tcolumn = jTable.getColumnModel().getColumn(" + (i) + ");\n");
				sb.append("\t\tjTable.getColumnModel().removeColumn(column);\n");
				sb.append("\n");
			} else {
				deleteColumnIndex ++;
			}
		}
		sb.append("\t}\n");
		sb.append("\n");


		// Makes row clicks and the add button open the form Ext class instead of the base form.
		sb.append("\t@Override\n");
		sb.append("\tprotected Component "+toCamelCase(table.getName())+"AddEditView(JPanel p, "+ toClassName(table.getName()) +" "+toCamelCase(table.getName())+") {\n");
		sb.append("\t\treturn new " + toClassName(table.getName()) + "AddEditViewExt(p, " + toCamelCase(table.getName()) + ");\n");
		sb.append("\t}\n");
		sb.append("\n");

		// JTable.getSelectedColumn reports view positions, so each load column is renumbered to
		// the visible count plus its index. Example: 2 visible properties and 2 references give
		// columns 2 and 3.
		if(table.getOneToManyReferences().size() > 0) {
			for (int index = 0; index < table.getOneToManyReferences().size(); index++ ) {
				Table referencedTable = table.getOneToManyReferences().get(index);

				sb.append("\t@Override\n");
				sb.append("\tprotected JPanel " + toCamelCase(referencedTable.getName()) + "View(" + toClassName(table.getName()) + " " + toCamelCase(table.getName()) + ") {\n");
				sb.append("\t\treturn new " + toClassName(referencedTable.getName()) + "ViewExt(" + toCamelCase(table.getName()) + ");\n");
				sb.append("\t}\n");

				sb.append("\t\t@Override\n");
				sb.append("\t\tprotected int load" + pluralizeAs(referencedTable.getName(), true) + "Column() {\n");
				sb.append("\t\t\treturn " + (deleteColumnIndex + index) + ";\n");
				sb.append("\t\t}\n");
			}
		}

		sb.append("\n");
		sb.append("\t\t@Override\n");
		// Delete sits after all count columns: visible count plus reference count. With 2 visible
		// properties and 1 reference that is 3, where the base class would use properties plus
		// references.
		sb.append("\t\tprotected int deleteColumn() {\n");
		sb.append("\t\t\treturn " + (deleteColumnIndex + table.getOneToManyReferences().size()) + ";\n");
		sb.append("\t\t}\n");

		sb.append("}\n");
		Files.write(Paths.get(tableFile.toURI()), sb.toString().getBytes());
	}

	/**
	 * Builds the paged list panel for one table: a read-only JTable with one column per property,
	 * one count column per one-to-many reference and a delete column, plus paging buttons, an add
	 * button and, for tables with a parent reference, a back button.
	 */
	@Override
	protected final void appendViewClass(StringBuilder sb, Table table) {

		if(uiPackage != null) {
			sb.append("package " + uiPackage + ";\n");
		}
		sb.append("\n");
		sb.append("import java.sql.Connection;\n" +
				"import java.awt.Container;\n" +
				"import java.awt.GridLayout;\n" +
				"import javax.swing.JButton;\n" +
				"import java.util.concurrent.ExecutionException;\n" +
				"import java.awt.event.ActionEvent;\n" +
				"import java.awt.event.ActionListener;\n");
		sb.append("\n");
		sb.append("import " + i18nPackage + ".I18n" + ";\n");
		sb.append("import " + getDatabasePackage() + ".DB"+";\n");
		sb.append("import " + getDatabasePackage() + ".QueryResult"+";\n");
		String daoName = toClassName(table.getName())+"Dao";
		sb.append("import " + getDatabasePackage() + "." + daoName +";\n");
		sb.append("import " + getModelPackage() + "." + toClassName(table.getName()) +";\n");
		// The referenced tables' own references are imported too, because the back button rebuilds
		// the parent list with its grandparent object.
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("import " + getModelPackage() + "." + toClassName(referencedTable.getName()) +";\n");
				if(referencedTable.getManyToOneReferences().size() > 0) {
					for(Table rf: referencedTable.getManyToOneReferences() ){
						sb.append("import " + getModelPackage() + "." + toClassName(rf.getName()) +";\n");
					}
				}
			}
		}
		if(table.getOneToManyReferences().size() > 0) {
			for(Table referencedTable: table.getOneToManyReferences() ){
				sb.append("import " + getModelPackage() + "." +
						toClassName(referencedTable.getName()) +";\n");
			}
		}
		sb.append("import " + i18nPackage + ".I18n"+";\n");
		sb.append("import javax.swing.*;\n" +
				"import java.awt.*;\n" +
				"import java.util.*;\n" +
				"import javax.swing.table.*;\n" +
				"import javax.swing.event.*;\n");
		sb.append("\n");
		sb.append("public class " + toClassName(table.getName()) + "View"+" extends JPanel {\n");
		sb.append("\n");
		// PAGING is the page size. offset and total drive the paging buttons and labels. The
		// per-reference fields below hold a parent object when the list is filtered.
		sb.append("\tpublic static final int PAGING = 10;\n");
		sb.append("\tprotected DefaultTableModel tm;\n");
		sb.append("\tprotected JTable jTable;\n");
		sb.append("\tprotected long offset = 0;\n");
		sb.append("\tprotected long total = 0;\n");
		sb.append("\tprotected JButton first;\n");
		sb.append("\tprotected JButton previous;\n");
		sb.append("\tprotected JButton next;\n");
		sb.append("\tprotected JButton last;\n");
		sb.append("\tprotected JLabel pagingLabel;\n");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("\tprotected "+ toClassName(referencedTable.getName()) +" ");
				sb.append(toCamelCase(referencedTable.getName()) +";\n");
			}
		}
		sb.append("\n");
		sb.append("\t// fields\n");
		sb.append("\tpublic " + toClassName(table.getName()) + "View"+"() {\n");
		sb.append("\n");
		sb.append("\t\tinitiUsualStuff();\n");
		sb.append("\t\tload();\n");
		sb.append("\t}\n");
		sb.append("\n");
		// Every cell is made non-editable, so a click only changes the selection and the selection
		// listener decides what to do.
		sb.append("\tprivate void initiUsualStuff() {\n");
		sb.append("\t\ttm = new DefaultTableModel() {\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic boolean isCellEditable(int row, int column) {\n");
		sb.append("\t\t\t\treturn false;\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t};\n");
		// Header keys are the raw property names, recorded so the properties file gets an entry
		// for each.
		for (Property property: table.getProperties()) {
			sb.append("\t\ttm.addColumn(I18n.s(\""+property.getName()+"\"));\n");
			String key = property.getName();
			if(! messageKeys.contains(key)) {
				messageKeys.add(key);
			}
		}
		// One count column per one-to-many reference, labelled with the key "count_" plus the
		// normalized table name.
		for (Table ref: table.getOneToManyReferences()) {
			sb.append("\t\ttm.addColumn(I18n.s(\"count_"+ normalizeSeparators(ref.getName()) +"\"));\n");
			String key = "count_"+ normalizeSeparators(ref.getName());
			if(! messageKeys.contains(key)) {
				messageKeys.add(key);
			}
		}
		sb.append("\t\ttm.addColumn(I18n.s(\"delete\"));\n");
		String key = "delete";
		if(! messageKeys.contains(key)) {
			messageKeys.add(key);
		}
		sb.append("\t\tjTable = new JTable(tm);\n");
		// The generated listener dispatches on the clicked column: the delete column deletes the
		// row's object, a load column opens the child list, and any other column opens the form.
		// Rows are matched to result.getList() by index.
		sb.append("\t\tselectionListener = new ListSelectionListener() {\n");
		sb.append("\t\t\t\n" +
				"\t\t\tpublic void valueChanged(ListSelectionEvent e) {\n" +
				"\t\t\t\tif (!e.getValueIsAdjusting()) {\n"+
				"\t\t\t\tjTable.getSelectionModel().setValueIsAdjusting(true);\n"+
				"\t\t\t\tint selectedColumn = jTable.getSelectedColumn();\n"+
				"\t\t\t\tint selectedRow = jTable.getSelectedRow();\n"+
				"\t\t\t\tif (selectedColumn != -1 && selectedRow != -1) {\n" +
				"\t\t\t\t\t\n");

		// The delete column comes after all property and count columns. Example: 3 properties and
		// 2 references put it at index 5.
		int deleteColumnIndex = table.getProperties().size()+table.getOneToManyReferences().size();

		sb.append("\t\t\t\t\tif (selectedColumn == deleteColumn()) {\n" +
				"\t\t\t\t\t\tdelete((" + toClassName(table.getName()) + ") result.getList().get(selectedRow));\n" +
				"\t\t\t\t\t}\n" );
		// One else-if branch per one-to-many reference, each compared against its overridable
		// load...Column() method, so Ext subclasses can move the column.
		for (int index = 0; index < table.getOneToManyReferences().size(); index++ ) {
			sb.append("\t\t\t\t\telse if (selectedColumn == load"+pluralizeAs(table.getOneToManyReferences().get(index).getName(), true)+"Column()) {\n" +
					"\t\t\t\t\t\tload" + pluralizeAs(table.getOneToManyReferences().get(index).getName(), true) + "((" + toClassName(table.getName()) + ") result.getList().get(selectedRow));\n" +
					"\t\t\t\t\t}\n");
		}
		sb.append("\t\t\t\t\telse {\n" +
				"\t\t\t\t\t\taddEdit((") .append(toClassName(table.getName())) .append(") result.getList().get(selectedRow));\n" +
				"\t\t\t\t\t}\n") ;
		sb.append("\t\t\t\t} else {\n" +
				"\t\t\t\t\t//DO nothing\n") ;
		sb.append("\t\t\t\t}\n" +
				"\t\t\t}\n") ;
		sb.append("\t\t\t}\n") ;
		sb.append("\t\t};\n");
		sb.append("\t\tjTable.getSelectionModel().addListSelectionListener(selectionListener);\n");
		sb.append("\t\tjTable.setIntercellSpacing(new Dimension(5, 5));\n");
		sb.append("\t\tjTable.setRowHeight(30);\n");
		// The renderer is attached by column index when the table is built, before any Ext
		// subclass removes columns. It draws the cell text on a reused JButton, coloured by
		// selection state.
		sb.append("\t\tjTable.getColumnModel().getColumn("+deleteColumnIndex+").setCellRenderer(new TableCellRenderer() {\n");
		sb.append("\n");
		sb.append("\t\t\tJButton btn = new JButton(\"\");\n");
		sb.append("\t\t\tpublic Component getTableCellRendererComponent(JTable table, Object value,\n" +
				"\t               boolean isSelected, boolean hasFocus, int row, int column) {\n");
		sb.append("\t\t\t    if (isSelected) {\n" +
				"\t\t\t    \tbtn.setForeground(table.getSelectionForeground());\n" +
				"\t\t\t    \tbtn.setBackground(table.getSelectionBackground());\n" +
				"\t\t\t    } else{\n" +
				"\t\t\t    \tbtn.setForeground(table.getForeground());\n" +
				"\t\t\t    \tbtn.setBackground(UIManager.getColor(\"Button.background\"));\n" +
				"\t\t\t    }\n" +
				"\t\t\t    btn.setText( (value == null) ? \"\" : value.toString() );\n" +
				"\t\t\t    return btn;\n" +
				"\t\t\t}});\n");
		sb.append("\t\tsetLayout(new BorderLayout());\n");
		sb.append("\t\tadd(new JScrollPane(jTable), BorderLayout.CENTER);\n" +
				"\t\n");
		sb.append("\n");
		// Layout of the south area: a 1x4 paging grid in the centre, the range label above it and
		// the add button below it.
		sb.append("\t\tJPanel south = new JPanel(new BorderLayout());\n" +
				"\t\tJPanel paging = new JPanel(new GridLayout(1,4, 2,2));\n" +
				"\n" +
				"\t\tpagingLabel = new JLabel(\"\", SwingConstants.CENTER);\n");
		sb.append("\t\tfirst = new JButton(I18n.s(\"first_page\"));\n");
		if(! messageKeys.contains("first_page")) {
			messageKeys.add("first_page");
		}
		sb.append("\t\tfirst.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");

		// The first-page button resets offset to 0 and reloads.
		sb.append("\t\t\t\toffset = 0;\n");
		sb.append("\t\t\t\tload();\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tpaging.add(first);\n");

		sb.append("\t\tprevious = new JButton(I18n.s(\"previous_page\"));\n");
		if(! messageKeys.contains("previous_page")) {
			messageKeys.add("previous_page");
		}
		sb.append("\t\tprevious.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");

		// The previous-page button steps back one page and clamps at 0; for example offset 5
		// becomes -5, then 0.
		sb.append("\t\t\t\toffset = offset - PAGING;\n");
		sb.append("\t\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\t\toffset = 0;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\tload();\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tpaging.add(previous);\n");

		sb.append("\t\tnext = new JButton(I18n.s(\"next_page\"));\n");
		if(! messageKeys.contains("next_page")) {
			messageKeys.add("next_page");
		}
		sb.append("\t\tnext.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");

		// The next-page button steps one page; if that reaches total it moves to total minus
		// PAGING. Example with total 23: offset 10 becomes 20; offset 20 becomes 30, which is at
		// least 23, so it becomes 13.
		sb.append("\t\t\t\toffset = offset + PAGING;\n");
		sb.append("\t\t\t\tif (offset >= total) {\n");
		sb.append("\t\t\t\t\toffset = total - PAGING;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\tload();\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tpaging.add(next);\n");
		sb.append("\t\t\n");
		sb.append("\t\tlast = new JButton(I18n.s(\"last_page\"));\n");
		if(! messageKeys.contains("last_page")) {
			messageKeys.add("last_page");
		}
		sb.append("\t\tlast.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");
		// The last-page button jumps to total minus PAGING; with total 23 that is 13, showing rows
		// 14 to 23.
		sb.append("\t\t\t\toffset = total - PAGING;\n");
		sb.append("\t\t\t\tload();\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tpaging.add(last);\n");
		sb.append("\t\t\n");

		sb.append("\t\tsouth.add(paging, BorderLayout.CENTER);\n");

		sb.append("\t\tJButton add = new JButton();\n");
		sb.append("\t\tadd.setText(I18n.s(\"add\"));\n");
		if(! messageKeys.contains("add")) {
			messageKeys.add("add");
		}
		sb.append("\t\tadd.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");
		// The new object is pre-linked to each parent reference. Where the parent table has
		// matching key-column lists for this table, each remote column of the new object is set
		// from the parent's local column. Null lists skip the copy.
		sb.append("\t\t\t\t\t" + toClassName(table.getName()) +" "+toCamelCase(table.getName())+" = new "+toClassName(table.getName())+"();\n");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("\t\t\t\t\t" + toCamelCase(table.getName())+".set"+toClassName(referencedTable.getName())+"("+toCamelCase(referencedTable.getName())+");\n");
				List<String> oneToManyReferencesLocalColumn = referencedTable.getOneToManyReferencesLocalColumns().get(table);
				List<String> oneToManyReferencesRemoteColumn = referencedTable.getOneToManyReferencesRemoteColumns().get(table);
				if(oneToManyReferencesLocalColumn != null && oneToManyReferencesRemoteColumn != null){
					for(int index = 0; index< oneToManyReferencesLocalColumn.size(); index++) {
						sb.append("\t\t\t\t\t" + toCamelCase(table.getName()) + ".set" + toClassName(oneToManyReferencesRemoteColumn.get(clampIndex(index, oneToManyReferencesRemoteColumn))) + "(" + toCamelCase(referencedTable.getName()) + ".get" + toClassName(oneToManyReferencesLocalColumn.get(clampIndex(index, oneToManyReferencesLocalColumn))) + "());\n");
					}
				}
			}
		}
		sb.append("\t\t\t\t\taddEdit("+toCamelCase(table.getName())+");\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tsouth.add(pagingLabel, BorderLayout.NORTH);\n");
		sb.append("\t\tsouth.add(add, BorderLayout.SOUTH);\n");
		// initiUsualStuff ends by refreshing the labels and starting a load, so every constructor
		// that calls it triggers a query.
		sb.append("\t\tadd(south, BorderLayout.SOUTH);\n" +
				"\t\tsetLabels();\n" +
				"\t\tload();\n" +
				"\t\n");
		sb.append("\t}\n");

		// Base column numbers for the load buttons: property count plus the reference index,
		// placed directly after the property columns.
		if(table.getOneToManyReferences().size() > 0) {
			for (int index = 0; index < table.getOneToManyReferences().size(); index++ ) {

				sb.append("\tprotected int load"+pluralizeAs(table.getOneToManyReferences().get(index).getName(), true)+"Column() {\n");
				sb.append("\t\treturn "+(table.getProperties().size()+index) +";\n");
				sb.append("\t}\n");
			}
		}
		sb.append("\tprotected int deleteColumn() {\n");
		sb.append("\t\treturn "+deleteColumnIndex +";\n");
		sb.append("\t}\n");

		// Each load method replaces this panel in its parent with the child table's list filtered
		// by the clicked row. The child is created through a protected factory so Ext subclasses
		// can substitute their own class.
		if(table.getOneToManyReferences().size() > 0) {
			for(Table referencedTable: table.getOneToManyReferences() ){
				sb.append("\tprotected void load" + pluralizeAs(referencedTable.getName(),true) + "("+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");

				sb.append("\t\tJPanel p = this;\n" +
						"\t\tContainer parent2 = p.getParent();\n" +
						"\t\tparent2.remove(p);\n");


				sb.append("\t\tparent2.add(" +
						toCamelCase(referencedTable.getName()) +
						"View("+toCamelCase(table.getName())+"));\n");
				sb.append("\t\tparent2.revalidate();\n");
				sb.append("\t}\n");
				sb.append("\n");
				sb.append("\tprotected JPanel "+toCamelCase(referencedTable.getName())+"View("+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");
				sb.append("\t\treturn new "+toClassName(referencedTable.getName())+"View("+toCamelCase(table.getName())+");\n");
				sb.append("\t}\n");
			}
		}
		// Only the first many-to-one reference gets a filtering constructor and a back button; the
		// other reference fields are set only through their own code paths.
		if(table.getManyToOneReferences().size() > 0) {

			Table referencedTable = table.getManyToOneReferences().get(0);
			sb.append("\tprotected JButton back"+toClassName(referencedTable.getName())+";\n");
			sb.append("\tpublic " + toClassName(table.getName()) + "View(");

			sb.append(toClassName(referencedTable.getName())+" ");
			sb.append(toCamelCase(referencedTable.getName()));
			sb.append(") {\n");

			// The parent object is stored before initiUsualStuff, so the load() started there sees
			// it non-null and queries with the filter.
			sb.append("\t\tthis."+toCamelCase(referencedTable.getName())+" = " +
					toCamelCase(referencedTable.getName())+";\n");
			sb.append("\t\tinitiUsualStuff();\n");
			sb.append("\t\t\n");
			sb.append("\t\tback"+toClassName(referencedTable.getName())+" = new JButton();\n");
			sb.append("\t\tback"+toClassName(referencedTable.getName())+".setText(I18n.s(\"back\"));\n");
			if(! messageKeys.contains("back")) {
				messageKeys.add("back");
			}
			sb.append("\t\tback"+toClassName(referencedTable.getName())+".addActionListener(new ActionListener() {\n");
			sb.append("\t\t\t\n");
			sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");
			// The back button removes itself, swaps this list out and adds the parent table's
			// list. That list is built with the parent's own first reference when one exists, or
			// with no argument otherwise.
			sb.append("\t\t\t\tback"+toClassName(referencedTable.getName())+".getParent().remove(back"+toClassName(referencedTable.getName())+");\n");
			sb.append("\t\t\t\tContainer parent2 = getParent();\n" +
					"\t\t\t\tparent2.remove(" + toClassName(table.getName()) + "View.this);\n");

			String instance = "";
			String signature = "";
			String param = "";
			if( referencedTable.getManyToOneReferences().size() > 0) {

				instance += toCamelCase(referencedTable.getName()) + ".get" +
						toClassName(referencedTable.getManyToOneReferences().get(0).getName()) + "()";

				signature += toClassName(referencedTable.getManyToOneReferences().get(0).getName()) +
						" " + toCamelCase(referencedTable.getManyToOneReferences().get(0).getName());
				param += " " +
						toCamelCase(referencedTable.getManyToOneReferences().get(0).getName());
			}
			sb.append("\t\t\t\tparent2.add(" +
					toCamelCase(referencedTable.getName()) +
					"View(" + instance + "));\n");
			sb.append("\t\t\t\tparent2.revalidate();\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t});\n");
			sb.append("\t\tadd(back"+toClassName(referencedTable.getName())+", BorderLayout.NORTH);\n");
			sb.append("\t\tload();\n");
			sb.append("\t\t\n");
			sb.append("\t}\n");
			// The parent-list factory is emitted only for a non-self reference; writeViewExt
			// overrides it under the same condition.
			if(referencedTable.getId() != table.getId()) {
				sb.append("\tprotected JPanel " + toCamelCase(referencedTable.getName()) + "View(" + signature + ") {\n");
				sb.append("\t\treturn new " + toClassName(referencedTable.getName()) + "View(" + param + ");\n");
				sb.append("\t}\n");
			}
		}

		sb.append("\n");
		// addEdit swaps this list out for the form. It first sets every parent reference held by
		// the list onto the object, so the form and its save keep the link.
		sb.append("\tprotected void addEdit("+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");
		sb.append("\t\tJPanel p = this;\n" +
				"\t\tContainer parent2 = p.getParent();\n" +
				"\t\tparent2.remove(p);\n");

		if(table.getManyToOneReferences().size() > 0) {
			for (Table referencedTable : table.getManyToOneReferences()) {
				sb.append("\t\t" + toCamelCase(table.getName()) + ".set" + toClassName(referencedTable.getName()) + "(" + toCamelCase(referencedTable.getName()) + ");\n");
			}
		}
		sb.append("\t\tparent2.add("+toCamelCase(table.getName())+"AddEditView(p, "+toCamelCase(table.getName())+"));\n");
		sb.append("\t\tparent2.revalidate();\n");
		sb.append("\t}\n");
		sb.append("\n");

		sb.append("\tprotected Component "+toCamelCase(table.getName())+"AddEditView(JPanel p, "+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");
		sb.append("\t\treturn new "+toClassName(table.getName())+"AddEditView(p, "+toCamelCase(table.getName())+");\n");
		sb.append("\t}\n");
		sb.append("\n");
		// The label reads "first - last total N". Example: offset 10 and total 23 give "11 - 20
		// total 23"; an empty result gives "0 - 0 total 0".
		sb.append("\tprotected void setLabels() {\n" +
				"\t\tStringBuilder sb = new StringBuilder();\n" +
				"\t\tsb.append(total > 0 ? offset + 1 : offset);\n" +
				"\t\tsb.append(\" - \");\n" +
				"\t\tsb.append(((offset + PAGING) > total ? total : (offset + PAGING)));\n" +
				"\t\tsb.append(\" \").append(I18n.s(\"total\")).append(\" \").append(total);\n");
		if(! messageKeys.contains("total")) {
			messageKeys.add("total");
		}
		// first and previous are enabled only when there are more rows than shown and offset is
		// above 0. next and last are enabled only while offset + PAGING is below total; for
		// example offset 20 and total 23 disable them.
		sb.append("    \tpagingLabel.setText(sb.toString());\n" +
				"    \t\n" +
				"    \tif (total > tm.getRowCount()) {\n" +
				"    \t\tif(offset > 0) {\n" +
				"    \t\t\tfirst.setEnabled(true);\n" +
				"    \t\t\tprevious.setEnabled(true);\n" +
				"    \t\t} else {\n" +
				"    \t\t\tfirst.setEnabled(false);\n" +
				"    \t\t\tprevious.setEnabled(false);\n" +
				"    \t\t}\n" +
				"    \t} else {\n" +
				"    \t\tfirst.setEnabled(false);\n" +
				"\t\t\tprevious.setEnabled(false);\n" +
				"    \t}\n" +
				"    \t\n" +
				"    \tif(offset + PAGING < total) {\n" +
				"    \t\t\n" +
				"    \t\tlong remaining = total % PAGING;\n" +
				"    \t\tif(remaining == 0) {\n" +
				"    \t\t\tremaining = total - PAGING;\n" +
				"    \t\t} else {\n" +
				"    \t\t\tremaining = total - remaining;\n" +
				"    \t\t}\n" +
				"    \t\tnext.setEnabled(true);\n" +
				"    \t\tlast.setEnabled(true);\n" +
				"    \t} else {\n" +
				"    \t\tnext.setEnabled(false);\n" +
				"    \t\tlast.setEnabled(false);\n" +
				"    \t}\n" +
				"    \t\n");
		sb.append("\t}\n");
		sb.append("\n");
		// Deletes in a background worker by passing the id as a string to the DAO. done() reloads
		// in every case, because exceptions are caught and printed inside doInBackground.
		sb.append("\tprotected void delete(final "+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");
		sb.append("\t\tSwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tprotected void done() {\n");
		sb.append("\t\t\t\tload();\n");
		sb.append("\t\t\t}\n" +
				"\t\t\t@Override\n" +
				"\t\t\tprotected Void doInBackground() throws Exception {\n" +
				"\t\t\t\ttry (Connection conn = DB.init()) {\n" +
				"\t\t\t\t\t");
		sb.append(toCamelCase(table.getName())+"Dao(conn).removeRow("+toCamelCase(table.getName())+".getId() + \"\");\n");
		sb.append("\t\t\t\t} catch (Exception e) {\n");
		sb.append("\t\t\t\t\te.printStackTrace();\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\treturn null;\n");
		sb.append("\t\t\t}};\n");
		sb.append("\t\tworker.execute();\n");
		sb.append("\t}\n");
		sb.append("\n");
		// result keeps the last loaded list. The selection listener reads result.getList() by row
		// index, which works because done() adds rows in list order.
		sb.append("\tprotected QueryResult<"+toClassName(table.getName())+"> result;\n");
		sb.append("\tprotected ListSelectionListener selectionListener;\n");
		sb.append("\n");
		sb.append("\tprotected void load() {\n");
		sb.append("\t\tSwingWorker<QueryResult<"+toClassName(table.getName())+">, Void> worker = new SwingWorker<QueryResult<"+toClassName(table.getName())+">, Void>() {\n");
		sb.append("\n"); 
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tprotected void done() {\n");
		// done() runs on the event thread: it takes the worker's result, clears every row, re-adds
		// one row per object, then refreshes labels and paging buttons.
		sb.append("\t\t\t\ttry {\n" +
				"\t\t\t\t\tresult = get();\n" +
				"\t\t\t\t\ttotal = result.getCount();\n" +
				"\t\t\t\t\twhile (tm.getRowCount() > 0) {\n" +
				"\t\t\t\t\t\ttm.removeRow(0);\n" +
				"\t\t\t\t\t}\n" +
				"\t\t\t\t\tfor (int i = 0; i < result.getList().size(); i++) {\n" +
				"\t\t\t\t\t\t" + toClassName(table.getName())+" "+toCamelCase(table.getName())+" = ("+toClassName(table.getName())+") result.getList().get(i);\n");
		// Each loaded object gets the list's current parent references so the form and
		// returnToList can reuse them.
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("\t\t\t\t\t\t" + toCamelCase(table.getName())+".set"+toClassName(referencedTable.getName())+"(");
				sb.append(toCamelCase(referencedTable.getName())+");\n");
			}
		}

		sb.append("\t\t\t\t\t\taddRow("+toCamelCase(table.getName())+");\n");

		sb.append("\t\t\t\t\t}\n");
		sb.append("\t\t\t\t\t\n");
		sb.append("\t\t\t\t\ttm.fireTableDataChanged();\n" +
				"\t\t\t\t\tsetLabels();\n\n");

		sb.append("\t\t\t\t} catch (InterruptedException | ExecutionException e) {\n" +
				"\t\t\t\t\te.printStackTrace();\n" +
				"\t\t\t\t}\n" +
				"\t\t\t}\n" +
				"\t\t\t@Override\n" +
				"\t\t\tprotected QueryResult<"+toClassName(table.getName())+"> doInBackground() throws Exception {\n" +
				"\t\t\t\ttry (Connection conn = DB.init()) {\n");

		// The first non-null parent reference decides the query: a filter on the first remote
		// column, matched against the parent's first local column, with Integer.MAX_VALUE and
		// offset 0, so filtered lists are not paged.
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("\t\t\t\t\tif(" + toCamelCase(referencedTable.getName())+" != null) {\n");
				sb.append("\t\t\t\t\t\t return "+toCamelCase(table.getName())+"Dao(conn).filter(\""+
						referencedTable.getOneToManyReferencesRemoteColumns().get(table).get(0)+"\", "+
						toCamelCase(referencedTable.getName())+".get"+toClassName(referencedTable.getOneToManyReferencesLocalColumns().get(table).get(0))+"() + \"\", Integer.MAX_VALUE, 0, \"\");\n");
				sb.append("\t\t\t\t\t}\n");
			}
		}

		// Without a parent filter the query is paged with PAGING rows starting at offset.
		sb.append("\t\t\t\t\treturn "+toCamelCase(table.getName())+"Dao(conn).select(PAGING, offset, \"\");\n");
		// On any query exception the worker returns an empty result with count 0, so done() clears
		// the table and shows a zero total.
		sb.append("\t\t\t\t} catch (Exception e) {\n" +
				"\t\t\t\t\te.printStackTrace();\n" +
				"\t\t\t\t}\n" +
				"\t\t\t\treturn new QueryResult<>(new ArrayList<>(), 0l);\n" +
				"\t\t\t}};\n" +
				"\t\tworker.execute();\n" +
				"\t}\n" +
				"\n");
		// DAO creation goes through this protected method so subclasses can supply a different
		// DAO.
		sb.append("\tprotected "+toClassName(table.getName())+"Dao "+toCamelCase(table.getName())+"Dao(Connection conn) {\n");
		sb.append("\t\treturn new "+toClassName(table.getName())+"Dao(conn);\n");
		sb.append("\t}\n");

		sb.append("\n");
		// Row values follow the header order: each property through its accessor joined with "",
		// then each reference count from getCount plus the class name, then the delete label.
		sb.append("\tprotected void addRow("+toClassName(table.getName())+" "+toCamelCase(table.getName())+") {\n");

		sb.append("\t\ttm.addRow(new Object[] { ");
		for(Property property: table.getProperties()) {
			sb.append(toCamelCase(table.getName()) +"." + getAccessorName(property) +"() + \"\", ");
		}

		for (Table ref: table.getOneToManyReferences()) {
			sb.append(toCamelCase(table.getName()) +".getCount" + toClassName(ref.getName()) +"() + \"\", ");
		}

		sb.append("I18n.s(\"delete\")");
		if(! messageKeys.contains("delete")) {
			messageKeys.add("delete");
		}

		sb.append("});\n");
		sb.append("\t}\n");
		sb.append("}\n");
	}

	// the switches below branch on the ordinal of PropertyTypeObject
	@Override
	protected final void appendAddEditViewClass(StringBuilder sb, Table table) {

		// Builds the form class: one protected widget field per property named "field" plus the
		// class name, chosen by type ordinal and laid out in a two-column GridBagLayout. It fills
		// the widgets from the object, writes them back in save() and persists in a background
		// worker.
		if(uiPackage != null) {
			sb.append("package " + uiPackage + ";\n");
		}
		sb.append("\n");
		sb.append("import java.awt.*;\n" +
				"import java.awt.event.*;\n" +
				"import java.sql.Connection;\n");
		sb.append("import javax.swing.*;\n" +
				"import java.util.*;\n" +
				"import java.io.File;\n" +
				"import javax.swing.border.Border;\n" +
				"import javax.swing.border.CompoundBorder;\n" +
				"import javax.swing.border.EmptyBorder;\n");
		// The date-picker imports and the Properties used by the date panels are emitted only for
		// tables where containsDate() is true.
		if(table.containsDate()) {
			sb.append("//Downloaded from https://jdatepicker.org/\n // option 2: https://github.com/LGoodDatePicker/LGoodDatePicker");
			sb.append("//Source code: https://github.com/JDatePicker/JDatePicker\n" +
					"//Binary: https://search.maven.org/remotecontent?filepath=org/jdatepicker/jdatepicker/1.3.4/jdatepicker-1.3.4.jar\n" +
					"import javax.swing.text.DefaultFormatter;\nimport org.jdatepicker.impl.*;\n");
		}
		sb.append("import " + i18nPackage +".I18n;\n");
		sb.append("import " + getDatabasePackage() + ".DB"+";\n");
		sb.append("import " + getDatabasePackage() + ".QueryResult"+";\n");
		String daoName = toClassName(table.getName())+"Dao";
		sb.append("import " + getDatabasePackage() + "." + daoName + ";\n");

		// Properties of ordinal 10 import a model class named from their value group: spaces
		// become underscores, then the result goes through JavaEntityGenerator2.capitalize. The
		// same expression is repeated for the field type, the initial selection and save(), so all
		// four agree.
		for(Property property: table.getProperties()) {
			if(property.getType().ordinal() == 10) {
				sb.append("import " + getModelPackage() + "." + JavaEntityGenerator2.capitalize(property.getPropertyValueGroup().getName().replaceAll(" ", "_")) + ";\n");
			}
		}
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append("import " + getModelPackage() + "." + toClassName(referencedTable.getName()) +";\n");
			}
		}
		sb.append("import " + getModelPackage() + "." + toClassName(table.getName())+";\n");
		sb.append("\n");
		sb.append("public class " + toClassName(table.getName())+"AddEditView extends JPanel {\n");
		sb.append("\n");
		sb.append("\tprotected JPanel parent;\n");

		String varName = toCamelCase(table.getName());

		sb.append("\tprotected "+toClassName(table.getName())+" "+varName+";\n");
		sb.append("\n");

		// Widget type by ordinal: 0 gives JCheckBox; 1 to 6, 8 and 9 give JTextField; 7 and 12
		// give JDatePickerImpl; 10 gives a JComboBox of the group class; 11 gives JSpinner.
		for(int index = 0; index< table.getProperties().size(); index++) {
			sb.append("\tprotected ");
			switch(table.getProperties().get(index).getType().ordinal()) {
				case 0:
					sb.append("JCheckBox");
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					sb.append("JTextField");
					break;
				case 7:
				case 12:
					sb.append("JDatePickerImpl");
					break;
				case 8:
				case 9:
					sb.append("JTextField");
					break;
				case 10:
					sb.append("JComboBox<"+JavaEntityGenerator2.capitalize(table.getProperties().get(index).getPropertyValueGroup().getName().replaceAll(" ", "_"))+">");
					break;
				case 11:
					sb.append("JSpinner");
					break;
				default:
					break;
			}
			sb.append(" field"+toClassName(table.getProperties().get(index).getName())+";\n");
		}
		sb.append("\n");
		sb.append("\tpublic "+toClassName(table.getName())+"AddEditView(JPanel p, "+toClassName(table.getName())+" "+varName+") {\n");
		sb.append("\t\tthis.parent = p;\n");
		sb.append("\t\tthis."+varName+" = "+varName+";\n");
		sb.append("\n");
		// The margin border wraps the existing border. The grid has two columns (label and
		// widget), and only the widget column stretches.
		sb.append("\t\tBorder border = getBorder();\n" +
				"\t\tBorder margin = new EmptyBorder(10, 10, 10, 10);\n" +
				"\t\tsetBorder(new CompoundBorder(border, margin));\n" +
				"\n" +
				"\t\tGridBagLayout panelGridBagLayout = new GridBagLayout();\n" +
				"\t\tpanelGridBagLayout.columnWidths = new int[] { 86, 86, 0 };\n" +
				"\t\tpanelGridBagLayout.rowHeights = new int[] { ");
		// One 20-pixel row per property, one more for the footer, then 0. Example: 3 properties
		// give { 20, 20, 20, 20,  0 }.
		for(Property property: table.getProperties()) {
			sb.append("20, ");
		}
		sb.append("20, ");
		sb.append(" 0 };\n");
		sb.append("\t\tpanelGridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };\n" +
				"\t\tpanelGridBagLayout.rowWeights = new double[] { ");
		for(Property property: table.getProperties()) {
			sb.append("0.0, ");
		}
		sb.append("0.0, ");
		sb.append(" Double.MIN_VALUE };\n");
		sb.append("\t\tsetLayout(panelGridBagLayout);\n");
		sb.append("\n");
		// p1 carries the three I18n texts for the date panels. The creation code for ordinals 7
		// and 12 refers to p1, which exists only in this block.
		if(table.containsDate()) {
			sb.append("\t\t\t\n" +
					"\t\t\t\tProperties p1 = new Properties();\n" +
					"\t\t\t\tp1.put(\"text.today\", I18n.s(\"text.today\") );\n" +
					"\t\t\t\tp1.put(\"text.month\", I18n.s(\"text.month\") );\n" +
					"\t\t\t\tp1.put(\"text.year\", I18n.s(\"text.year\") );\n");
			if(! messageKeys.contains("text.today")) {
				messageKeys.add("text.today");
			}
			if(! messageKeys.contains("text.year")) {
				messageKeys.add("text.year");
			}
			if(! messageKeys.contains("text.month")) {
				messageKeys.add("text.month");
			}
			sb.append("\t\t\t\t\n");
		}
		for(int index = 0; index< table.getProperties().size(); index++) {
			// The items vector is filled in getPropertyValues order. The generated code maps the
			// selected index to values()[index] and back through ordinal(), so that order must
			// match the enum's declaration order.
			if(table.getProperties().get(index).getType().equals(PropertyTypeObject.ENUM)) {
				sb.append("\t\tVector items" + toClassName(table.getProperties().get(index).getName()) + " = new Vector<>();\n");

				for(PropertyValue propertyValue: table.getProperties().get(index).getPropertyValueGroup().getPropertyValues()){
					sb.append("\t\titems" + toClassName(table.getProperties().get(index).getName()) + ".add(\""+propertyValue.getName()+"\");\n");
				}

				// The I18n variant is written only as a commented line, but each value name is
				// still added to messageKeys, here without the contains check.
				for(PropertyValue propertyValue: table.getProperties().get(index).getPropertyValueGroup().getPropertyValues()){
					sb.append("\t\t//items" + toClassName(table.getProperties().get(index).getName()) + ".add(I18n.s(\""+propertyValue.getName()+"\"));\n");
					messageKeys.add(propertyValue.getName());
				}
			}
		}

		sb.append("\n");
		// Creates each widget by the same ordinal mapping as the field declarations.
		for(int index = 0; index< table.getProperties().size(); index++) {
			String propertyName = toClassName(table.getProperties().get(index).getName());
			switch(table.getProperties().get(index).getType().ordinal()) {
				case 0:
					sb.append("\t\tfield"+propertyName+" = new JCheckBox(I18n.s(\""+table.getProperties().get(index).getName()+"\"));\n");
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					sb.append("\t\tfield"+propertyName+" = new JTextField();\n");
					break;
				case 7:
				case 12:
					sb.append("\t\t\t\tUtilDateModel model"+propertyName+" = new UtilDateModel();\n"+
							"\t\t\t\tJDatePanelImpl datePanel"+propertyName+" = new JDatePanelImpl(model"+propertyName+", p1);\n");
					sb.append("\t\tfield"+propertyName+" = new JDatePickerImpl(datePanel"+propertyName+", new DefaultFormatter());\n");
					break;
				// Ordinals 8 and 9 use a read-only text field. A click opens a directory chooser
				// that starts at the current text if that path exists, or at user.dir otherwise,
				// and stores the chosen absolute path.
				case 8:
				case 9:
					sb.append("\t\tfield"+propertyName+" = new JTextField();\n");
					sb.append("\t\tfield"+propertyName+".setEditable(false);\n");
					sb.append("\t\tfield"+propertyName+".addMouseListener(new MouseAdapter() {\n");
					sb.append("\t\t\t@Override\n");
					sb.append("\t\t\tpublic void mouseClicked(MouseEvent e) {\n");
					sb.append("\t\t\t\tString currentDirectoryPath = field"+propertyName+".getText();\n");
					sb.append("\t\t\t\tFile f = new File(currentDirectoryPath);\n");
					sb.append("\t\t\t\tif(!f.exists()) {\n");
					sb.append("\t\t\t\t\tcurrentDirectoryPath = System.getProperty(\"user.dir\");\n");
					sb.append("\t\t\t\t} \n");
					sb.append("\t\t\t\tfinal JFileChooser chooser = new JFileChooser(currentDirectoryPath);\n");
					sb.append("\t\t\t\tchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);\n");
					sb.append("\t\t\t\tint showOpenDialog = chooser.showOpenDialog(e.getComponent());\n");
					sb.append("\t\t\t\tif(showOpenDialog == JFileChooser.APPROVE_OPTION) {\n");
					sb.append("\t\t\t\t\tfield"+propertyName+".setText(chooser.getSelectedFile().getAbsolutePath());\n");
					sb.append("\t\t\t\t}\n");

					sb.append("\t\t\t}\n");
					sb.append("\t\t});\n");
					break;
				case 10:
					sb.append("\t\tfield"+propertyName+" = new JComboBox(items" + propertyName + ");\n");
					break;
				case 11:
					// Ordinal 11 uses a date spinner shown as HH:mm:ss.
					sb.append("\t\tfield"+propertyName+" = new JSpinner(new SpinnerDateModel());\n");
					sb.append("\t\tJSpinner.DateEditor timeEditor"+propertyName+" = new JSpinner.DateEditor(field"+propertyName+", \"HH:mm:ss\");\n");
					sb.append("\t\tfield"+propertyName+".setEditor(timeEditor"+propertyName+");\n");
					break;
				default:
					break;
			}

		}
		sb.append("\n");
		// Each widget is placed at the row its RowIndex() method returns, so an Ext override
		// returning -1 hides that property.
		for(int index = 0; index< table.getProperties().size(); index++) {
			sb.append("\t\taddLabelAndTextField(I18n.s(\""+table.getProperties().get(index).getName()+"\") + \":\", "+toCamelCase(table.getProperties().get(index).getName())+"RowIndex(), field"+toClassName(table.getProperties().get(index).getName())+");\n");
		}
		sb.append("\t\n");
		// Fills widgets from the object: 1 to 3 via string concatenation, 4 to 6 with null shown
		// as empty, 7 and 12 into the date model, 8 and 9 from the Str accessor, 10 by the enum's
		// ordinal (skipped when null), and 11 by wrapping the long in a Date.
		for(int index = 0; index< table.getProperties().size(); index++) {
			String propertyName = toClassName(table.getProperties().get(index).getName());
			switch(table.getProperties().get(index).getType().ordinal()) {
				case 0:
					sb.append("\t\tfield"+propertyName+".setSelected("+varName+"."+getAccessorName(table.getProperties().get(index))+"());\n");
					break;
				case 1:
				case 2:
				case 3:
					sb.append("\t\tfield"+propertyName+".setText("+varName+"."+getAccessorName(table.getProperties().get(index))+"()+\"\");\n");
					break;
				case 4:
				case 5:
				case 6:
					sb.append("\t\tfield"+propertyName+".setText("+varName+"."+getAccessorName(table.getProperties().get(index))+"() != null ? "+varName+"."+getAccessorName(table.getProperties().get(index))+"() : \"\"+\"\");\n");
					break;
				case 7:
				case 12:
					sb.append("\t\tmodel"+propertyName+".setValue("+varName+"."+getAccessorName(table.getProperties().get(index))+"());\n");
					break;
				case 8:
				case 9:
					sb.append("\t\tfield"+propertyName+".setText("+varName+"."+getAccessorName(table.getProperties().get(index))+"Str() != null ? "+varName+"."+getAccessorName(table.getProperties().get(index))+"Str() : \"\"+\"\");\n");
					break;
				case 10:
					sb.append("\t\tif("+varName+"."+getAccessorName(table.getProperties().get(index))+"() != null) {\n");
					sb.append("\t\t\tfield"+propertyName+".setSelectedIndex("+JavaEntityGenerator2.capitalize(table.getProperties().get(index).getPropertyValueGroup().getName().replaceAll(" ", "_"))+".valueOf("+varName+"."+getAccessorName(table.getProperties().get(index))+"().name()).ordinal());\n");
					sb.append("\t\t}\n");
					break;
				case 11:
					sb.append("\t\tfield"+propertyName+".setValue(new Date("+varName+"."+getAccessorName(table.getProperties().get(index))+"()));\n");
					break;
				default:
					break;
			}
		}
		sb.append("\n");
		String key = "ok";
		if(! messageKeys.contains(key)) {
			messageKeys.add(key);
		}

		// OK runs save(); cancel returns to the list without writing anything.
		sb.append("\t\tJButton ok = new JButton(I18n.s(\"ok\"));\n");
		sb.append("\t\tok.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");

		sb.append("\t\t\t\tsave();\n");

		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		key = "cancel";
		if(! messageKeys.contains(key)) {
			messageKeys.add(key);
		}
		sb.append("\t\tJButton cancel = new JButton(I18n.s(\"cancel\"));\n");
		sb.append("\t\tcancel.addActionListener(new ActionListener() {\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\tpublic void actionPerformed(ActionEvent e) {\n");
		sb.append("\t\t\t\treturnToList();\n");

		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\tJPanel footer = new JPanel();\n");
		sb.append("\t\tfooter.setLayout(new GridLayout(1, 2));\n");
		sb.append("\t\tfooter.add(ok);\n");
		sb.append("\t\tfooter.add(cancel);\n");
		sb.append("\t\t\n");

		// The OK/cancel footer spans both columns at footerY(), which Ext subclasses can move.
		sb.append("\t    GridBagConstraints gridBagConstraintForLabel = new GridBagConstraints();\n" +
				"\t    gridBagConstraintForLabel.fill = GridBagConstraints.BOTH;\n" +
				"\t    gridBagConstraintForLabel.insets = new Insets(0, 0, 5, 5);\n" +
				"\t    gridBagConstraintForLabel.gridx = 0;\n" +
				"\t    gridBagConstraintForLabel.gridy = footerY();\n" +
				"\t    gridBagConstraintForLabel.gridwidth = 2;\n" +
				"\t    add(footer, gridBagConstraintForLabel);\n");

		sb.append("\t\n");
		sb.append("\t\tfocusFirst();\n");

		sb.append("\t}\n\n");

		// i ends at the property count, so footerY is the row after the last field. Example: 3
		// properties use rows 0 to 2 and the footer row 3.
		int i = 0;
		for(; i< table.getProperties().size(); i++) {
			sb.append("\n");
			sb.append("\tprotected int " + toCamelCase(table.getProperties().get(i).getName()) +  "RowIndex() {\n");
			sb.append("\t\treturn " + i + ";\n");
			sb.append("\t}\n");
		}

		sb.append("\tprotected int footerY() {\n");
		sb.append("\t\treturn " + i+ ";\n");
		sb.append("\t}\n");
		sb.append("\tpublic void focusFirst() {\n");
		// Focus goes to the first property's widget; date types focus the picker field.
		if(table.getProperties().size() > 0) {
			Property property = table.getProperties().get(0);
			switch (property.getType().ordinal()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
					sb.append("\t\tfield" + toClassName(property.getName()) + ".requestFocus();\n");
					break;
				case 7:
				case 12:
					sb.append("\t\tfield" + toClassName(property.getName()) + ".requestFocus();\n");
					break;
				default:
					break;
			}
		}
		sb.append("\t}\n");
		sb.append("\n");
		// Swaps the form for the list view built from the object's parent references, so a list
		// that was filtered by a parent opens filtered again.
		sb.append("\tprotected void returnToList() {\n" +
				"\t\t\n" +
				"\t\tContainer parent2 = getParent();\n" +
				"\t\tparent2.remove(this);\n" );
		sb.append("\t\tparent2.add("+varName+"View(");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append(varName+".get"+toClassName(referencedTable.getName())+"(), ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("));\n");
		sb.append("\t\tparent2.revalidate();\n");
		sb.append("\t}\n\n");

		// The list-view factory takes one argument per many-to-one reference; the form Ext class
		// overrides it to return the list Ext class.
		sb.append("\tprotected JPanel "+varName+"View(");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append(toClassName(referencedTable.getName())+" "+toCamelCase(referencedTable.getName())+", ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append(") {\n");
		sb.append("\t\treturn new "+toClassName(table.getName()) + "View(");
		if(table.getManyToOneReferences().size() > 0) {
			for(Table referencedTable: table.getManyToOneReferences() ){
				sb.append(toCamelCase(referencedTable.getName())+", ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append(");\n");
		sb.append("\t}\n");
		sb.append("\t\n");
		sb.append("\n");
		// A negative yPos skips both the label and the widget; otherwise the label goes in column
		// 0 and the widget in column 1 of that row.
		sb.append("\tprotected void addLabelAndTextField(String labelText, int yPos, JComponent field) {\n" +
				"\n" +
				"\t\tif (yPos >= 0) {\n" +
				"\t    JLabel label = new JLabel(labelText);\n" +
				"\t    GridBagConstraints gridBagConstraintForLabel = new GridBagConstraints();\n" +
				"\t    gridBagConstraintForLabel.fill = GridBagConstraints.BOTH;\n" +
				"\t    gridBagConstraintForLabel.insets = new Insets(0, 0, 5, 5);\n" +
				"\t    gridBagConstraintForLabel.gridx = 0;\n" +
				"\t    gridBagConstraintForLabel.gridy = yPos;\n" +
				"\t    add(label, gridBagConstraintForLabel);\n" +
				"\n" +
				"\t    GridBagConstraints gridBagConstraintForTextField = new GridBagConstraints();\n" +
				"\t    gridBagConstraintForTextField.fill = GridBagConstraints.BOTH;\n" +
				"\t    gridBagConstraintForTextField.insets = new Insets(0, 0, 5, 0);\n" +
				"\t    gridBagConstraintForTextField.gridx = 1;\n" +
				"\t    gridBagConstraintForTextField.gridy = yPos;\n" +
				"\t    add(field, gridBagConstraintForTextField);\n" +
				"\t}\n");
		sb.append("\t    //add(textField, gridBagConstraintForTextField);\n" +
				"\t    //textField.setColumns(10);\n" +
				"\t}\n");
		sb.append("\n");
		// Copies every widget back onto the object by ordinal before the background save starts.
		sb.append("\tprotected void save() {\n");
		for(int index = 0; index< table.getProperties().size(); index++) {
			String propertyName = toClassName(table.getProperties().get(index).getName());
			switch(table.getProperties().get(index).getType().ordinal()) {
				case 0:
					// Checkbox properties whose class name starts with "Is" lose that prefix in
					// the setter; for example "IsActive" calls setActive.
					if(propertyName.startsWith("Is")){
						sb.append("\t\t"+varName+".set"+propertyName.substring(2)+"(field"+propertyName+".isSelected());\n");
					} else {
						sb.append("\t\t"+varName+".set"+propertyName+"(field"+propertyName+".isSelected());\n");
					}
					break;
				case 1:
					// parseInt, parseLong and parseDouble throw NumberFormatException on
					// non-numeric text, which ends save() before the worker is created.
					sb.append("\t\t"+varName+".set"+propertyName+"(Integer.parseInt(field"+propertyName+".getText()));\n");
					break;
				case 2:
					sb.append("\t\t"+varName+".set"+propertyName+"(Long.parseLong(field"+propertyName+".getText()));\n");
					break;
				case 3:
					sb.append("\t\t"+varName+".set"+propertyName+"(Double.parseDouble(field"+propertyName+".getText()));\n");
					break;
				case 4:
				case 5:
				case 6:
					sb.append("\t\t"+varName+".set"+propertyName+"(field"+propertyName+".getText());\n");
					break;
				case 7:
				case 12:
					sb.append("\t\t"+varName+".set"+propertyName+"((Date) field"+propertyName+".getModel().getValue());\n");
					break;
				case 8:
				case 9:
					// For ordinals 8 and 9 the Str setter is used only when the type is File or
					// Image and the database type is H2 or SQLite; otherwise the plain setter
					// receives the path text.
					boolean isBlob = (table.getProperties().get(index).getType().equals(PropertyTypeObject.File) || table.getProperties().get(index).getType().equals(PropertyTypeObject.Image))
							&& (database.getType().ordinal() == DatabaseTypesObject.H2.ordinal() || database.getType().ordinal() == DatabaseTypesObject.SQLite.ordinal());
					sb.append("\t\t"+varName+".set"+propertyName+ (isBlob ? "Str" : "") +"(field"+propertyName+".getText());\n");
					break;
				case 10:
					sb.append("\t\t"+varName+".set"+propertyName+"("+
							JavaEntityGenerator2.capitalize(table.getProperties().get(index).getPropertyValueGroup().getName().replaceAll(" ", "_"))
							+".values()[field"+propertyName+".getSelectedIndex()]);\n");
					break;
				case 11:
					// The spinner's Date is stored as epoch milliseconds via getTime().
					sb.append("\t\t"+varName+".set"+propertyName+"(((java.util.Date)field"+propertyName+".getValue()).getTime());\n");
					break;
				default:
					break;
			}
		}
		sb.append("\t\n");

		// saveOrUpdate runs off the event thread. done() returns to the list even when the save
		// failed, because doInBackground catches and prints the exception.
		sb.append("\t\tSwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tprotected void done() {\n");
		sb.append("\t\t\t\treturnToList();\n");
		sb.append("\t\t\t\t\n");
		sb.append("\t\t\t}\n" +
				"\t\t\t@Override\n" +
				"\t\t\tprotected Void doInBackground() throws Exception {\n" +
				"\t\t\t\ttry (Connection conn = DB.init()) {\n" +
				"\t\t\t\t\t");
		sb.append(toCamelCase(table.getName())+"Dao(conn).saveOrUpdate("+varName+");\n");
		sb.append("\t\t\t\t} catch (Exception e) {\n");
		sb.append("\t\t\t\t\te.printStackTrace();\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\treturn null;\n");
		sb.append("\t\t\t}};\n");
		sb.append("\t\tworker.execute();\n");
		sb.append("\t}\n");
		sb.append("\n");
		// DAO creation is kept in a protected method so subclasses can supply a different DAO for
		// saving.
		sb.append("\tprotected "+toClassName(table.getName())+"Dao "+toCamelCase(table.getName())+"Dao(Connection conn) {\n");
		sb.append("\t\treturn new "+toClassName(table.getName())+"Dao(conn);\n");
		sb.append("\t}\n");
		sb.append("\n");

		sb.append("}\n");
	}
}
