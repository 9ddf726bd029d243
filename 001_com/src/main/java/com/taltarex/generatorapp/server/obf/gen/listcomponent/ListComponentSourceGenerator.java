/*
 * Builds, as one Java source string, a list view component for a single table of a modelled
 * database, extending BaseListComponent typed on that table's entity class. render walks the
 * table's many-to-one references to emit parent fields and back-navigating constructors. It also
 * scans every table of the database for many-to-one references that target this table, emitting
 * child view buttons and factory methods for them. Imports, listener framing, container lookup and
 * add/remove method names come from small protected hooks, so a subclass can retarget the
 * generated code while render keeps the layout. Message keys used by generated labels are added to
 * messageKeys as rendering proceeds.
 */
package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class ListComponentSourceGenerator extends  BaseListComponentSourceBuilder{

	public ListComponentSourceGenerator(File file, Table t) {
		super(file);
		setTable(t);
	}

	@Override
	protected final String render() {
		StringBuilder out = new StringBuilder();
		// With a null packageName no package line is written, so the generated class lands in the
		// default package.
		if(packageName!=null)
			out.append("package ").append(packageName).append(";\n");
		out.append("\n");
		// Hook imports come first; the default adds the Vaadin Button, ClickEvent, ClickListener
		// and ComponentContainer types that the generated buttons and listeners use.
		appendImports(out);
		out.append("\n");
		out.append("import java.sql.Connection;\n");
		out.append("import java.util.ArrayList;\n");
		out.append("\n");
		out.append("import "+messagesPackage+".Messages;\n");
		out.append("import "+baseName+".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
		out.append("import "+dbPackage+".DB;\n");
		out.append("import "+dbPackage+".").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao;\n");
		out.append("import "+dbPackage+".QueryResult;\n");

		// Entity classes from both directions of reference are imported, since the generated
		// fields, constructors and factory methods name them.
		for (Table tto : table.getOneToManyReferences()) {
			out.append("import "+baseName+".").append(JavaEntityGenerator2.toClassName(tto.getName())).append(";\n");
		}
		for (Table tto : table.getManyToOneReferences()) {
			out.append("import "+baseName+".").append(JavaEntityGenerator2.toClassName(tto.getName())).append(";\n");
		}

		out.append("\n");


		appendPreClassCode(out);

		out.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent extends BaseListComponent<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");
		out.append("\n");

		for (Table tto : table.getDatabase().getTables()) {
			if(tto.getId()!=table.getId()){
				for (Table parent : tto.getManyToOneReferences()) {
					if (table.getId()==parent.getId()) {
						out.append("	protected Button ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(tto.getName())).append("s;\n");
					}
				}
			}
		}
		// Only tables with parents get parent fields and constructors, one pair of fields and one
		// constructor per parent. Each constructor stores the parent list component and the parent
		// record, then builds a back button.
		if(table.getManyToOneReferences().size()>0){
			for (Table tto : table.getManyToOneReferences()) {
				out.append("	protected ").append(JavaEntityGenerator2.toClassName(tto.getName())).append("ListComponent parent").append(JavaEntityGenerator2.toClassName(tto.getName())).append(";\n");
				out.append("	protected ").append(JavaEntityGenerator2.toClassName(tto.getName())).append(" parentModel").append(JavaEntityGenerator2.toClassName(tto.getName())).append(";\n");
			}
			out.append("\n");
			for (Table tto : table.getManyToOneReferences()) {
				out.append("	public ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent(final ").append(JavaEntityGenerator2.toClassName(tto.getName())).append("ListComponent parent, ").append(JavaEntityGenerator2.toClassName(tto.getName())).append(" parentModel) {\n");
				out.append("		this.parent").append(JavaEntityGenerator2.toClassName(tto.getName())).append(" = parent;\n");
				out.append("		this.parentModel").append(JavaEntityGenerator2.toClassName(tto.getName())).append(" = parentModel;\n");
				// The generated constructor calls defaultInit before refreshStuff, the same order
				// the no-argument constructor emits.
				out.append("		defaultInit();\n");
				out.append("		refreshStuff();\n");
				messageKeys.add("back");
				// The back button's listener removes this component from its enclosing container
				// and adds the parent list component in its place. The Button call is only closed
				// by the "});" appended after appendListenerEnd.
				out.append("		Button back = new Button(Messages.getString(\"back\"), ");
				appendClickListenerStart(out);
				out.append("				").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent self = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent.this;\n");
				appendSelfParentLookup(out);
				out.append("				selfParent."+getRemoveMethodName()+"(self);\n");
				out.append("				selfParent ."+getAddMethodName()+"(parent);\n");
				appendListenerEnd(out);
				out.append("		});\n");
				out.append("		"+getAddMethodName()+"(back);\n");
				messageKeys.add("back");
				out.append("	}\n");
			}



		}

		out.append("\n");
		out.append("	public ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent() {\n");
		out.append("		defaultInit();\n");
		out.append("		refreshStuff();\n");
		out.append("}\n\n");


		// For each many-to-one reference in any table that targets this table, emits a factory
		// method that takes a record and returns a new child list component with this component as
		// its parent. Unlike the field loop above, this scan does not skip the table itself.
		for (Table t : table.getDatabase().getTables()) {
			for (Table parent : t.getManyToOneReferences()) {
				if (table.getId()==parent.getId()) {
					out.append("	protected ").append(JavaEntityGenerator2.toClassName(t.getName())).append("ListComponent ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(t.getName())).append("ListComponent(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
					out.append("		return new ").append(JavaEntityGenerator2.toClassName(t.getName())).append("ListComponent(this, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
					out.append("	}\n");
				}
			}

		}
		out.append("	protected void addEdit(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");

		out.append("		new AddEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append("Component(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(", this);\n");

		out.append("	}\n");




		out.append("	@Override\n");
		out.append("	protected void defaultInit() {\n");
		out.append("		super.defaultInit();\n");
		// Subclass lines go right after super.defaultInit(), before the child view buttons are
		// built.
		appendDefaultInit(out);
		for (Table tto : table.getDatabase().getTables()) {
			if(tto.getId()!=table.getId()){
				for (Table parent : tto.getManyToOneReferences()) {
					if (table.getId()==parent.getId()) {
						// Four keys are registered, and the label joins three of them with spaces:
						// view, this class name and the plural child name.
						messageKeys.add("view");
						messageKeys.add(JavaEntityGenerator2.toClassName(table.getName()));
						messageKeys.add(JavaEntityGenerator2.toClassName(tto.getName()));
						messageKeys.add(JavaEntityGenerator2.toClassName(tto.getName())+"s");
						out.append("		").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(tto.getName())).append("s = new Button(Messages.getString(\"view\") + \" \"+Messages.getString(\"").append(JavaEntityGenerator2.toClassName(table.getName())).append("\")+\" \"+Messages.getString(\"").append(JavaEntityGenerator2.toClassName(tto.getName())).append("s\"), ");
						appendClickListenerStart(out);
						out.append("				").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent self = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListComponent.this;\n");
						// The generated handler takes the first selected grid record, builds the
						// child component through its factory method, and swaps that component
						// into the container in place of this list.
						out.append("				").append(JavaEntityGenerator2.toClassName(tto.getName())).append("ListComponent component = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(tto.getName())).append("ListComponent(grid.getSelectedItems().iterator().next());\n");
						appendSelfParentLookup(out);
						out.append("				selfParent."+getRemoveMethodName()+"(self);\n");
						out.append("				selfParent."+getAddMethodName()+"(component);\n");
						appendListenerEnd(out);
						out.append("			});\n");
						out.append("		relatedObjects."+getAddMethodName()+"(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(JavaEntityGenerator2.toClassName(tto.getName())).append("s);\n");
						out.append("		\n");
					}
				}
			}
		}
		out.append("	}\n");
		out.append("\n");
		out.append("\n");
		out.append("	public void refresh() {\n");
		out.append("		refreshStuff();\n");
		out.append("	}\n");
		out.append("\n");

		out.append("	@Override\n");
		out.append("	protected void deleteRecord() {\n");
		out.append("\n");
		// Generated delete opens a connection per call through DB.init and removes the selected
		// rows via the table's DAO. Any failure is printed, and refreshStuff runs after the catch
		// whether or not the removal succeeded.
		out.append("		try (Connection c = DB.init()) {\n");
		out.append("			new ").append(JavaEntityGenerator2.toClassName(table.getName()));
		out.append("Dao(c).removeRows(grid.getSelectedItems());\n");
		out.append("			\n");
		out.append("		}catch(Exception e) {\n");
		out.append("			e.printStackTrace();\n");
		out.append("		}\n");
		out.append("		refreshStuff();\n");
		out.append("	}\n");
		out.append("\n");
		out.append("	@Override\n");
		out.append("	protected Class<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> modelClass() {\n");
		out.append("		return ").append(JavaEntityGenerator2.toClassName(table.getName())).append(".class;\n");
		out.append("	}\n");
		out.append("\n");
		out.append("	@Override\n");
		out.append("	protected QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> loadRecords() {\n");
		out.append("		QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> sr = null;\n");
		// Generated load fetches one page with parent records, passing PAGE_SIZE, offset and an
		// empty suffix. On any exception it prints the trace and falls back to an empty list with
		// a total of 0.
		out.append("		try (Connection c = DB.init()) {\n");
		out.append("			if(sr == null)\n");
		out.append("				sr = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao(c).selectWithParents(PAGE_SIZE, offset, \"\");\n");
		out.append("				\n");
		out.append("			}catch(Exception e) {\n");
		out.append("				e.printStackTrace();\n");
		out.append("				sr = new QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(), 0l);\n");
		out.append("	}\n");
		out.append("		return sr;\n");
		out.append("	}\n");
		out.append("}\n");

		return out.toString();
	}

	/**
	 * These two container method names are spliced into every generated listener and into the back
	 * button's add call.
	 */
	protected String getAddMethodName() {
		return "addComponent";
	}

	protected String getRemoveMethodName() {
		return "removeComponent";
	}

	/**
	 * Emits the lookup of the container holding the generated component, cast to
	 * ComponentContainer; the listener then calls the remove and add methods on it.
	 */
	protected void appendSelfParentLookup(StringBuilder out) {
		out.append("				ComponentContainer selfParent = (ComponentContainer) self.getParent();\n");
	}

	/**
	 * Closes only the buttonClick body opened by appendClickListenerStart. Each caller then
	 * appends "});" to end the anonymous class and the Button call, so the two hooks must change
	 * together.
	 */
	protected void appendListenerEnd(StringBuilder out) {
		out.append("			}\n");
	}

	protected void appendClickListenerStart(StringBuilder out) {
		out.append("new ClickListener() {\n");
		out.append("\n");
		out.append("			@Override\n");
		out.append("			public void buttonClick(ClickEvent event) {\n");

	}

	@Override
	protected void appendDefaultInit(StringBuilder out) {

	}

	/**
	 * Writes nothing by default; anything written here lands between the imports and the class
	 * declaration.
	 */
	protected void appendPreClassCode(StringBuilder out) {

	}

	@Override
	protected void appendImports(StringBuilder out) {
		out.append("import com.vaadin.ui.Button;\n");
		out.append("import com.vaadin.ui.Button.ClickEvent;\n");
		out.append("import com.vaadin.ui.Button.ClickListener;\n");
		out.append("import com.vaadin.ui.ComponentContainer;\n");

	}

}
