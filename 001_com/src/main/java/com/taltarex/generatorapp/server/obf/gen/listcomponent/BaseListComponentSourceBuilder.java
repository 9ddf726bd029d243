/*
 * Renders the Java source text of an abstract generic Vaadin list component, BaseListComponent<T>,
 * with a paged multi-select grid, edit/delete and related-object bars and an add button. render
 * writes the package line, the imports, the fields and the method shells, and takes the bodies
 * from appendImports, appendDefaultInit and appendRefreshMethod, which subclasses can override.
 * The chained setters must run before render, because messagesPackage and dbPackage are written
 * straight into import lines. messageKeys must be non-null, since appendDefaultInit adds to it
 * every key that its generated code looks up.
 */
package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;
import java.util.HashSet;

public class BaseListComponentSourceBuilder extends ConfiguredTemplate {

	protected String baseName;
	protected String packageName;
	protected String messagesPackage;
	protected String dbPackage;

	/**
	 * Set shared with the caller; appendDefaultInit records in it the message keys that the
	 * generated code passes to Messages.getString.
	 */
	protected HashSet<String> messageKeys;

	public BaseListComponentSourceBuilder(File configuredTemplateFile) {
		super(configuredTemplateFile, null);
	}

	@Override
	protected String render() {
		StringBuilder sb = new StringBuilder();

		// A null packageName leaves the generated class in the default package.
		if (packageName != null) {
			sb.append("package ").append(packageName).append(";\n");
		}

		sb.append("\n");

		sb.append("import java.util.ArrayList;\n");
		sb.append("import java.util.List;\n");

		sb.append("\n");

		sb.append("import ").append(messagesPackage).append(".Messages;\n");
		sb.append("import ").append(dbPackage).append(".DB;\n");
		sb.append("import ").append(dbPackage).append(".QueryResult;\n");

		// Runs after the fixed java.util and Messages/DB/QueryResult imports, so an override only
		// changes the UI-library imports.
		appendImports(sb);

		sb.append("\n");

		sb.append("public abstract class BaseListComponent<T> extends VerticalLayout {\n");

		sb.append("\n");

		// The generated paging arithmetic in refreshStuff and in the button listeners assumes
		// pages of exactly this many rows.
		sb.append("\tprotected static final int PAGE_SIZE = 10;\n");

		sb.append("\n");

		sb.append("\tprotected Button first;\n");
		sb.append("\tprotected Button previous;\n");
		sb.append("\tprotected Button next;\n");
		sb.append("\tprotected Button last;\n");

		sb.append("\n");

		// Zero-based index of the first row on the current page; the generated listeners move it
		// and then call refreshStuff.
		sb.append("\tprotected long offset = 0l;\n");

		sb.append("\n");

		sb.append("\tprotected Grid<T> grid;\n");
		sb.append("\tprotected HorizontalLayout paging;\n");
		sb.append("\tprotected HorizontalLayout editDelete;\n");
		sb.append("\tprotected HorizontalLayout relatedObjects;\n");

		sb.append("\n");

		sb.append("\tprotected List<T> list;\n");
		sb.append("\tprotected long totalCount;\n");
		sb.append("\tprotected ListDataProvider<T> dataProvider;\n");
		sb.append("\tprotected Label resultLabel;\n");

		sb.append("\n");
		sb.append("\tpublic BaseListComponent() {\n");
		sb.append("\t\tsuper();\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\tpublic BaseListComponent(Component... children) {\n");
		sb.append("\t\tsuper(children);\n");
		sb.append("\t}\n");
		sb.append("\n");
		// The generated constructors only call super, so a generated subclass must call
		// defaultInit itself to build the layout.
		sb.append("\tprotected void defaultInit() {\n");

		appendDefaultInit(sb);

		sb.append("\t}\n");

		sb.append("\n");
		sb.append("protected void onItemSelected() {\n");
		sb.append("\t}\n");
		sb.append("\tprotected String getModelTitle() {\n");
		// The model class's simple name is the message key here, and appendDefaultInit does not
		// record that key in messageKeys.
		sb.append("\t\t\treturn Messages.getString(modelClass().getSimpleName());\n");
		sb.append("\t}\n");

		sb.append("\n");

		sb.append("\tprotected abstract void deleteRecord();\n");

		sb.append("\n");

		sb.append("\tprotected void refreshStuff() {\n");

		appendRefreshMethod(sb);

		sb.append("\t}\n");

		sb.append("\n");

		sb.append("\tprotected abstract QueryResult<T> loadRecords();\n");

		sb.append("\n");

		sb.append("\tprotected abstract void addEdit(T model);\n");

		sb.append("\n");

		sb.append("\tprotected abstract Class<T> modelClass();\n");

		sb.append("\n");

		// refresh method points to refreshStuff
		sb.append("\tpublic void refresh() {\n");
		sb.append("\t\trefreshStuff();\n");
		sb.append("\t}\n");

		sb.append("}\n");

		return sb.toString();
	}

	/**
	 * Generated body: it clears the selection and hides both bars before reloading, because the
	 * selection may point at rows that are about to be replaced. It refills the same list object
	 * in place, so the ListDataProvider that wraps it sees the new rows after refreshAll.
	 */
	protected void appendRefreshMethod(StringBuilder sb) {
		sb.append("\t\t\tgrid.getSelectionModel().deselectAll();\n");
		sb.append("\t\t\trelatedObjects.setVisible(false);\n");
		sb.append("\t\t\teditDelete.setVisible(false);\n");
		sb.append("\t\t\tQueryResult<T> sr = loadRecords();\n");
		sb.append("\t\t\t\n");
		sb.append("\t\t\t\n");

		sb.append("\t\t\tlist.clear();\n");

		sb.append("\t\t\tlist.addAll(sr.getList());\n");
		sb.append("\t\t\ttotalCount = sr.getCount();\n");

		sb.append("\n");
		sb.append("\t\t\tdataProvider.refreshAll();\n");

		sb.append("\n");
		sb.append("\t\t\tStringBuilder sb = new StringBuilder();\n");
		// Builds the range label, for example offset 20 with 7 rows and a total of 27 gives "21 -
		// 27 Total 27", and an empty result gives "0 - 0 Total 0".
		sb.append("\t\t\tif (totalCount > 0) {\n");
		sb.append("\t\t\t\tsb.append(offset + 1);\n");
		sb.append("\t\t\t} else {\n");
		sb.append("\t\t\t\tsb.append(offset);\n");
		sb.append("\t\t\t}\n");

		sb.append("\t\t\tsb.append(\" - \");\n");

		sb.append("\n");
		sb.append("\t\t\tsb.append(offset+list.size());\n");
		sb.append("\t\t\t\tsb.append(\" Total \" + totalCount);\n");

		sb.append("\n");

		sb.append("\t\t\tresultLabel.setCaption(sb.toString());\n");

		// Paging only matters when there are more rows than shown. first and previous need offset
		// > 0, and next and last need offset + PAGE_SIZE < totalCount: with a total of 27, offset
		// 10 enables next (20 < 27) and offset 17 disables it (27 is not < 27).
		sb.append("\t\t\tif (totalCount > list.size()) {\n");

		sb.append("\t\t\t\tif (offset > 0) {\n");
		sb.append("\t\t\t\t\tfirst.setEnabled(true);\n");
		sb.append("\t\t\t\t\tprevious.setEnabled(true);\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\telse {\n");
		sb.append("\t\t\t\t\tfirst.setEnabled(false);\n");
		sb.append("\t\t\t\t\tprevious.setEnabled(false);\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\tif (offset + PAGE_SIZE < totalCount) {\n");
		sb.append("\t\t\t\t\t\n");
		sb.append("\t\t\t\t\tnext.setEnabled(true);\n");
		sb.append("\t\t\t\t\tlast.setEnabled(true);\n");

		sb.append("\n");
		sb.append("\t\t\t\t\tlong remaining = totalCount % PAGE_SIZE;\n");

		sb.append("\n");
		sb.append("\t\t\t\t\tif (remaining == 0) {\n");
		sb.append("\t\t\t\t\t\tremaining = totalCount - PAGE_SIZE;\n");
		sb.append("\t\t\t\t\t} else {\n");
		sb.append("\t\t\t\t\t\tremaining = totalCount - remaining;\n");
		sb.append("\t\t\t\t\t}\n");
		sb.append("\t\t\t\t} else {\n");
		sb.append("\t\t\t\t\tnext.setEnabled(false);\n");
		sb.append("\t\t\t\t\tlast.setEnabled(false);\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t} else {\n");
		sb.append("\t\t\t\tfirst.setEnabled(false);\n");
		sb.append("\t\t\t\tprevious.setEnabled(false);\n");
		sb.append("\t\t\t\tnext.setEnabled(false);\n");
		sb.append("\t\t\t\tlast.setEnabled(false);\n");
		sb.append("\t\t\t}\n");
	}

	/**
	 * Generated init body. The list must exist before the ListDataProvider wraps it, and
	 * refreshStuff goes last because it uses the grid, both bars, the buttons and the label
	 * created above.
	 */
	protected void appendDefaultInit(StringBuilder sb) {
		sb.append("\t\tsetWidth(\"100%\");\n");

		sb.append("\t\tlist = new ArrayList<>();\n");

		sb.append("\t\tgrid = new Grid<T>(modelClass());\n");
		sb.append("\t\tgrid.setSelectionMode(SelectionMode.MULTI);\n");
		sb.append("\t\tdataProvider = new ListDataProvider<>(list);\n");
		sb.append("\t\tgrid.setDataProvider(dataProvider);\n");
		sb.append("\t\tgrid.setSizeFull();\n");

		sb.append("\n");
		sb.append("\t\tresultLabel = new Label();\n");
		sb.append("\t\tpaging = new HorizontalLayout();\n");
		sb.append("\t\tpaging.setWidth(\"100%\");\n");
		sb.append("\t\trelatedObjects = new HorizontalLayout();\n");
		sb.append("\t\trelatedObjects.setVisible(false);\n");

		sb.append("\n");
		sb.append("\t\teditDelete = new HorizontalLayout();\n");
		sb.append("\t\teditDelete.setVisible(false);\n");
		sb.append("\t\tButton add = new Button(Messages.getString(\"add\"));\n");

		// These keys must match the literals in the generated Button constructors; a new button
		// label needs its key added here as well.
		messageKeys.add("add");
		messageKeys.add("edit");
		messageKeys.add("delete");

		messageKeys.add("first_page");
		messageKeys.add("previous_page");
		messageKeys.add("next_page");
		messageKeys.add("last_page");

		sb.append("\n");
		sb.append("\t\tfirst = new Button(Messages.getString(\"first_page\"));\n");
		sb.append("\t\tprevious = new Button(Messages.getString(\"previous_page\"));\n");
		sb.append("\t\tnext = new Button(Messages.getString(\"next_page\"));\n");
		sb.append("\t\tlast = new Button(Messages.getString(\"last_page\"));\n");

		sb.append("\n");

		sb.append("\t\teditDelete.addComponent(new Button(Messages.getString(\"edit\"), new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		// Edits only the first selected item even in MULTI mode; the selection listener shows
		// editDelete only for a non-empty selection, so next() has an element.
		sb.append("\t\t\t\taddEdit(grid.getSelectedItems().iterator().next());\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}));\n");

		sb.append("\t\teditDelete.addComponent(new Button(Messages.getString(\"delete\"), new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		sb.append("\t\t\t\tdeleteRecord();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t}));\n");

		sb.append("\n");
		sb.append("\t\tfirst.addClickListener(new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		sb.append("\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t\trefreshStuff();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		sb.append("\n");
		sb.append("\t\tprevious.addClickListener(new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		// Steps back one page and clamps at zero, so offset 5 becomes -5 and then 0.
		sb.append("\t\t\t\toffset = offset - PAGE_SIZE;\n");
		sb.append("\t\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\trefreshStuff();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		sb.append("\n");
		sb.append("\t\tnext.addClickListener(new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		// Clamps to totalCount - PAGE_SIZE so the last page is full: with a total of 27, offset 10
		// becomes 20, is capped to 17 and shows rows 18 to 27. The second clamp handles totals
		// below PAGE_SIZE.
		sb.append("\t\t\t\toffset = offset + PAGE_SIZE;\n");
		sb.append("\t\t\t\tif (offset > totalCount - PAGE_SIZE) {\n");
		sb.append("\t\t\t\t\toffset = totalCount - PAGE_SIZE;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\trefreshStuff();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		sb.append("\n");
		sb.append("\t\tlast.addClickListener(new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		// Jumps to the last full page, so a total of 27 gives 17; a total of 4 gives -6, which is
		// clamped to 0.
		sb.append("\t\t\t\toffset = totalCount - PAGE_SIZE;\n");
		sb.append("\t\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t\trefreshStuff();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		sb.append("\n");
		sb.append("\t\tpaging.addComponents(first, previous, resultLabel, next, last);\n");

		sb.append("\n");
		sb.append("\t\tadd.addClickListener(new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		sb.append("\t\t\t\ttry {\n");
		// Creates a blank model through the class's no-argument constructor and hands it to
		// addEdit; a reflection failure is only printed and addEdit is not called.
		sb.append("\t\t\t\t\taddEdit(modelClass().newInstance());\n");
		sb.append("\t\t\t\t} catch (InstantiationException | IllegalAccessException e) {\n");
		sb.append("\t\t\t\t\te.printStackTrace();\n");
		sb.append("\t\t\t\t}\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");

		sb.append("\n");
		// The title is shown as HTML wrapped in an h1 tag, next to the add button.
		sb.append("\t\taddComponent(new HorizontalLayout(new Label(\"<h1>\" + getModelTitle() + \"</h1>\", ContentMode.HTML), add));\n");
		sb.append("\t\taddComponent(grid);\n");
		sb.append("\t\taddComponent(relatedObjects);\n");
		sb.append("\t\taddComponent(editDelete);\n");
		sb.append("\t\taddComponent(paging);\n");

		sb.append("\n");
		sb.append("\t\tgrid.addSelectionListener(new SelectionListener<T>() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void selectionChange(SelectionEvent<T> event) {\n");
		// Both bars follow whether anything is selected, and then the onItemSelected hook runs for
		// subclasses.
		sb.append("\t\t\t\trelatedObjects.setVisible(!event.getAllSelectedItems().isEmpty());\n");
		sb.append("\t\t\t\teditDelete.setVisible(!event.getAllSelectedItems().isEmpty());\n");
		sb.append("\t\t\t\tonItemSelected();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t\trefreshStuff();\n");
	}

	/**
	 * The setters are final and return this, so calls can be chained before render.
	 */
	public final BaseListComponentSourceBuilder setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public final BaseListComponentSourceBuilder setMessagesPackage(String messagesPackage) {
		this.messagesPackage = messagesPackage;
		return this;
	}

	public final BaseListComponentSourceBuilder setDbPackage(String dbPackage) {
		this.dbPackage = dbPackage;
		return this;
	}

	public final BaseListComponentSourceBuilder setBaseName(String baseName) {
		this.baseName = baseName;
		return this;
	}

	public final BaseListComponentSourceBuilder setMessageKeys(HashSet<String> messageKeys) {
		this.messageKeys = messageKeys;
		return this;
	}

	/**
	 * Imports for the UI classes named in the generated body; an override must still import every
	 * class that render and appendDefaultInit use.
	 */
	protected void appendImports(StringBuilder sb) {
		sb.append("import com.vaadin.data.provider.ListDataProvider;\n");
		sb.append("import com.vaadin.event.selection.SelectionEvent;\n");
		sb.append("import com.vaadin.event.selection.SelectionListener;\n");
		sb.append("import com.vaadin.shared.ui.ContentMode;\n");
		sb.append("import com.vaadin.ui.Button;\n");
		sb.append("import com.vaadin.ui.Button.ClickEvent;\n");
		sb.append("import com.vaadin.ui.Button.ClickListener;\n");
		sb.append("import com.vaadin.ui.Component;\n");
		sb.append("import com.vaadin.ui.Grid;\n");
		sb.append("import com.vaadin.ui.Grid.SelectionMode;\n");
		sb.append("import com.vaadin.ui.HorizontalLayout;\n");
		sb.append("import com.vaadin.ui.Label;\n");
		sb.append("import com.vaadin.ui.VerticalLayout;\n");
	}

}
