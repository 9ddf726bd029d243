package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * AddEdit<Class>Component for the Vaadin Flow widget API: Checkbox, DatePicker, add(...),
 * setValue on combos, item label generators, value change listeners and lambda click listeners.
 */
public class AlternateAddEditComponentWriter extends AddEditComponentGenerator {

	public AlternateAddEditComponentWriter(File folder, Table entity) {
		super(folder, entity);
	}

	@Override
	protected String getCheckBoxType() {
		return "Checkbox";
	}

	@Override
	protected String getDateFieldType() {
		return "DatePicker";
	}

	@Override
	protected String getSetSelectedMethod() {
		return "setValue";
	}

	@Override
	protected String getAddComponentMethod() {
		return "add";
	}

	/**
	 * add + AndExpand gives HorizontalLayout.addAndExpand.
	 */
	@Override
	protected String getExpandMethod() {
		return "AndExpand";
	}

	@Override
	protected void writePreviousButton(StringBuilder b, Table table) {
		StringBuilder listener = new StringBuilder();
		super.writePreviousButton(listener, table);
		b.append(toLambda(listener));
	}

	@Override
	protected void writeNextButton(StringBuilder b, Table table) {
		StringBuilder listener = new StringBuilder();
		super.writeNextButton(listener, table);
		b.append(toLambda(listener));
	}

	/**
	 * Turns the parent's anonymous ClickListener into a lambda with the same body.
	 */
	private static String toLambda(StringBuilder listener) {
		return listener.toString()
				.replace("new ClickListener() {\n\n\t\t\t@Override\n\t\t\tpublic void buttonClick(ClickEvent event) {\n", "event -> {\n")
				.replace("\t\t\t}\n\t\t});\n", "\t\t});\n");
	}

	@Override
	protected void writeSelectionField(Table table, StringBuilder b) {
		String field = JavaEntityGenerator2.toCamelCase(table.getName()) + "sField";
		b.append("\t\t").append(field).append(".setAllowCustomValue(false);\n");
		b.append("\t\t").append(field).append(".setWidth(\"100%\");\n");
		// The label is the first display field as a string, or empty when none is flagged.
		String label = "\"\"";
		for (int i = 0; i < table.getProperties().size(); i++) {
			if (table.getProperties().get(i).isDisplayField()) {
				label = "item.get" + JavaEntityGenerator2.toClassName(table.getProperties().get(i).getName()) + "()+\"\"";
				break;
			}
		}
		b.append("\t\t").append(field).append(".setItemLabelGenerator(item -> ").append(label).append(");\n");
		b.append("\t\t").append(field).append(".addValueChangeListener(event -> {\n");
		if (table.getOneToManyReferencesLocalColumns().get(entity) != null && table.getOneToManyReferencesLocalColumns().get(entity).size() > 0 && table.getOneToManyReferencesRemoteColumns().get(entity) != null && table.getOneToManyReferencesRemoteColumns().get(entity).size() > 0) {
			String keyField = JavaEntityGenerator2.toCamelCase(table.getOneToManyReferencesRemoteColumns().get(entity).get(0)) + "Field";
			b.append("\t\t\t").append(keyField).append(".setValue(event.getValue().get").append(JavaEntityGenerator2.toClassName(table.getOneToManyReferencesLocalColumns().get(entity).get(0))).append("()+\"\");\n");
			b.append("\t\t\t").append(keyField).append(".setVisible(false);\n");
		}
		b.append("\t\t});\n");
	}

	@Override
	protected void writeEnumFieldInit(StringBuilder b, int i) {
		String name = entity.getProperties().get(i).getName();
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(name)).append("Field.setAllowCustomValue(false);\n");
		if (entity.getProperties().get(i).getPropertyValueGroup().getPropertyValues().size() > 0) {
			b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(name)).append("Field.setValue(Messages.getString(object.get").append(JavaEntityGenerator2.toClassName(name)).append("().name()));\n");
		}
	}

	@Override
	protected void appendImports(StringBuilder b) {
		b.append("import com.vaadin.flow.component.button.Button;\n");
		b.append("import com.vaadin.flow.component.checkbox.Checkbox;\n");
		b.append("import com.vaadin.flow.component.combobox.ComboBox;\n");
		b.append("import com.vaadin.flow.component.datepicker.DatePicker;\n");
		b.append("import com.vaadin.flow.component.orderedlayout.HorizontalLayout;\n");
		b.append("import com.vaadin.flow.component.textfield.TextField;\n");
		b.append("import com.vaadin.flow.component.upload.Upload;\n");
		b.append("import com.vaadin.flow.data.provider.ListDataProvider;\n");
	}

}
