package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import java.io.File;

/**
 * Builds, as text, the Java source of the abstract Vaadin form BaseAddEditComponent<T> that every
 * AddEdit<Class>Component extends. It takes the place of its list in the list's container, shows
 * the fields of the subclass and save/cancel buttons, and back() puts the list back. Subclasses
 * change the container calls, the listener shape and the imports through the protected hooks.
 */
public class BaseAddEditComponentWriter extends BaseListComponentSourceBuilder {

	public BaseAddEditComponentWriter(File file) {
		super(file);
	}

	@Override
	protected String render() {
		StringBuilder sb = new StringBuilder();
		if (packageName != null) {
			sb.append("package ").append(packageName).append(";\n");
		}
		sb.append("\n");
		sb.append("import ").append(messagesPackage).append(".Messages;\n");
		sb.append("\n");
		appendImports(sb);
		sb.append("\n");
		sb.append("public abstract class BaseAddEditComponent<T> extends VerticalLayout {\n");
		sb.append("\n");
		sb.append("\tprotected T object;\n");
		sb.append("\tprotected BaseListComponent<T> list;\n");
		sb.append("\n");
		// The form replaces the list in the list's container before the fields are built, so a
		// back() called while filling a combo finds the form attached.
		sb.append("\tpublic BaseAddEditComponent(T object, BaseListComponent<T> list) {\n");
		sb.append("\t\tthis.object = object;\n");
		sb.append("\t\tthis.list = list;\n");
		sb.append("\t\tsetWidth(\"100%\");\n");
		sb.append("\t\tComponent self = list;\n");
		appendSelfParentLookup(sb);
		sb.append("\t\tselfParent.").append(getRemoveMethodName()).append("(self);\n");
		sb.append("\t\tselfParent.").append(getAddMethodName()).append("(this);\n");
		sb.append("\t\tinitObjectFields();\n");
		messageKeys.add("save");
		messageKeys.add("cancel");
		sb.append("\t\tButton save = new Button(Messages.getString(\"save\"), ");
		appendClickListenerStart(sb);
		sb.append("\t\t\t\tonSaveClick();\n");
		appendListenerEnd(sb);
		sb.append("\t\t});\n");
		sb.append("\t\tButton cancel = new Button(Messages.getString(\"cancel\"), ");
		appendClickListenerStart(sb);
		sb.append("\t\t\t\tback();\n");
		appendListenerEnd(sb);
		sb.append("\t\t});\n");
		sb.append("\t\t").append(getAddMethodName()).append("(new HorizontalLayout(save, cancel));\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\tprotected abstract void initObjectFields();\n");
		sb.append("\n");
		sb.append("\tprotected abstract void onSaveClick();\n");
		sb.append("\n");
		sb.append("\tprotected abstract void focusFirst();\n");
		sb.append("\n");
		// Puts the list back in the form's place and reloads its current page.
		sb.append("\tprotected void back() {\n");
		sb.append("\t\tComponent self = this;\n");
		appendSelfParentLookup(sb);
		sb.append("\t\tselfParent.").append(getRemoveMethodName()).append("(self);\n");
		sb.append("\t\tselfParent.").append(getAddMethodName()).append("(list);\n");
		sb.append("\t\tlist.refresh();\n");
		sb.append("\t}\n");
		sb.append("}\n");
		return sb.toString();
	}

	protected String getAddMethodName() {
		return "addComponent";
	}

	protected String getRemoveMethodName() {
		return "removeComponent";
	}

	protected void appendSelfParentLookup(StringBuilder sb) {
		sb.append("\t\tComponentContainer selfParent = (ComponentContainer) self.getParent();\n");
	}

	/**
	 * Leaves the listener open; appendListenerEnd and the caller's "});" close it.
	 */
	protected void appendClickListenerStart(StringBuilder sb) {
		sb.append("new ClickListener() {\n");
		sb.append("\n");
		sb.append("\t\t\t@Override\n");
		sb.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
	}

	protected void appendListenerEnd(StringBuilder sb) {
		sb.append("\t\t\t}\n");
	}

	@Override
	protected void appendImports(StringBuilder sb) {
		sb.append("import com.vaadin.ui.Button;\n");
		sb.append("import com.vaadin.ui.Button.ClickEvent;\n");
		sb.append("import com.vaadin.ui.Button.ClickListener;\n");
		sb.append("import com.vaadin.ui.Component;\n");
		sb.append("import com.vaadin.ui.ComponentContainer;\n");
		sb.append("import com.vaadin.ui.HorizontalLayout;\n");
		sb.append("import com.vaadin.ui.VerticalLayout;\n");
	}

}
