package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import java.io.File;

/**
 * BaseListComponent<T> for the Vaadin Flow widget API: the same paged grid, buttons and keys as
 * the parent, built with add(...), lambda listeners, an H1 title and a text result label.
 */
public class AlternateBaseListComponentWriter extends BaseListComponentSourceBuilder {

	public AlternateBaseListComponentWriter(File file) {
		super(file);
	}

	/**
	 * The parent's body with the two calls Flow names differently.
	 */
	@Override
	protected void appendRefreshMethod(StringBuilder sb) {
		StringBuilder body = new StringBuilder();
		super.appendRefreshMethod(body);
		sb.append(body.toString()
				.replace("grid.getSelectionModel().deselectAll();", "grid.deselectAll();")
				.replace("resultLabel.setCaption(", "resultLabel.setText("));
	}

	@Override
	protected void appendDefaultInit(StringBuilder sb) {
		sb.append("\t\tsetWidth(\"100%\");\n");
		sb.append("\t\tlist = new ArrayList<>();\n");
		sb.append("\t\tgrid = new Grid<T>(modelClass());\n");
		sb.append("\t\tgrid.setSelectionMode(Grid.SelectionMode.MULTI);\n");
		sb.append("\t\tdataProvider = new ListDataProvider<>(list);\n");
		sb.append("\t\tgrid.setDataProvider(dataProvider);\n");
		sb.append("\t\tgrid.setSizeFull();\n");
		sb.append("\n");
		sb.append("\t\tresultLabel = new Label();\n");
		sb.append("\t\tpaging = new HorizontalLayout();\n");
		sb.append("\t\tpaging.setWidth(\"100%\");\n");
		sb.append("\t\trelatedObjects = new HorizontalLayout();\n");
		sb.append("\t\trelatedObjects.setVisible(false);\n");
		sb.append("\t\teditDelete = new HorizontalLayout();\n");
		sb.append("\t\teditDelete.setVisible(false);\n");
		sb.append("\t\tButton add = new Button(Messages.getString(\"add\"));\n");
		messageKeys.add("add");
		messageKeys.add("edit");
		messageKeys.add("delete");
		messageKeys.add("first_page");
		messageKeys.add("previous_page");
		messageKeys.add("next_page");
		messageKeys.add("last_page");
		sb.append("\t\tfirst = new Button(Messages.getString(\"first_page\"));\n");
		sb.append("\t\tprevious = new Button(Messages.getString(\"previous_page\"));\n");
		sb.append("\t\tnext = new Button(Messages.getString(\"next_page\"));\n");
		sb.append("\t\tlast = new Button(Messages.getString(\"last_page\"));\n");
		sb.append("\n");
		sb.append("\t\teditDelete.add(new Button(Messages.getString(\"edit\"), event -> addEdit(grid.getSelectedItems().iterator().next())));\n");
		sb.append("\t\teditDelete.add(new Button(Messages.getString(\"delete\"), event -> deleteRecord()));\n");
		sb.append("\n");
		sb.append("\t\tfirst.addClickListener(event -> {\n");
		sb.append("\t\t\toffset = 0l;\n");
		sb.append("\t\t\trefreshStuff();\n");
		sb.append("\t\t});\n");
		sb.append("\t\tprevious.addClickListener(event -> {\n");
		sb.append("\t\t\toffset = offset - PAGE_SIZE;\n");
		sb.append("\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\trefreshStuff();\n");
		sb.append("\t\t});\n");
		sb.append("\t\tnext.addClickListener(event -> {\n");
		sb.append("\t\t\toffset = offset + PAGE_SIZE;\n");
		sb.append("\t\t\tif (offset > totalCount - PAGE_SIZE) {\n");
		sb.append("\t\t\t\toffset = totalCount - PAGE_SIZE;\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\trefreshStuff();\n");
		sb.append("\t\t});\n");
		sb.append("\t\tlast.addClickListener(event -> {\n");
		sb.append("\t\t\toffset = totalCount - PAGE_SIZE;\n");
		sb.append("\t\t\tif (offset < 0) {\n");
		sb.append("\t\t\t\toffset = 0l;\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\trefreshStuff();\n");
		sb.append("\t\t});\n");
		sb.append("\t\tpaging.add(first, previous, resultLabel, next, last);\n");
		sb.append("\n");
		sb.append("\t\tadd.addClickListener(event -> {\n");
		sb.append("\t\t\ttry {\n");
		sb.append("\t\t\t\taddEdit(modelClass().newInstance());\n");
		sb.append("\t\t\t} catch (InstantiationException | IllegalAccessException e) {\n");
		sb.append("\t\t\t\te.printStackTrace();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\n");
		sb.append("\t\tadd(new HorizontalLayout(new H1(getModelTitle()), add));\n");
		sb.append("\t\tadd(grid);\n");
		sb.append("\t\tadd(relatedObjects);\n");
		sb.append("\t\tadd(editDelete);\n");
		sb.append("\t\tadd(paging);\n");
		sb.append("\n");
		sb.append("\t\tgrid.addSelectionListener(event -> {\n");
		sb.append("\t\t\trelatedObjects.setVisible(!event.getAllSelectedItems().isEmpty());\n");
		sb.append("\t\t\teditDelete.setVisible(!event.getAllSelectedItems().isEmpty());\n");
		sb.append("\t\t\tonItemSelected();\n");
		sb.append("\t\t});\n");
		sb.append("\t\trefreshStuff();\n");
	}

	@Override
	protected void appendImports(StringBuilder sb) {
		sb.append("import com.vaadin.flow.component.Component;\n");
		sb.append("import com.vaadin.flow.component.button.Button;\n");
		sb.append("import com.vaadin.flow.component.grid.Grid;\n");
		sb.append("import com.vaadin.flow.component.html.H1;\n");
		sb.append("import com.vaadin.flow.component.html.Label;\n");
		sb.append("import com.vaadin.flow.component.orderedlayout.HorizontalLayout;\n");
		sb.append("import com.vaadin.flow.component.orderedlayout.VerticalLayout;\n");
		sb.append("import com.vaadin.flow.data.provider.ListDataProvider;\n");
	}

}
