package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import java.io.File;

/**
 * BaseAddEditComponent<T> for the Vaadin Flow widget API: add/remove on the parent's
 * HasComponents and lambda click listeners.
 */
public class AlternateBaseAddEditComponentWriter extends BaseAddEditComponentWriter {

	public AlternateBaseAddEditComponentWriter(File file) {
		super(file);
	}

	@Override
	protected String getAddMethodName() {
		return "add";
	}

	@Override
	protected String getRemoveMethodName() {
		return "remove";
	}

	@Override
	protected void appendSelfParentLookup(StringBuilder sb) {
		sb.append("\t\tHasComponents selfParent = (HasComponents) self.getParent().get();\n");
	}

	@Override
	protected void appendClickListenerStart(StringBuilder sb) {
		sb.append("event -> {\n");
	}

	@Override
	protected void appendListenerEnd(StringBuilder sb) {
	}

	@Override
	protected void appendImports(StringBuilder sb) {
		sb.append("import com.vaadin.flow.component.Component;\n");
		sb.append("import com.vaadin.flow.component.HasComponents;\n");
		sb.append("import com.vaadin.flow.component.button.Button;\n");
		sb.append("import com.vaadin.flow.component.orderedlayout.HorizontalLayout;\n");
		sb.append("import com.vaadin.flow.component.orderedlayout.VerticalLayout;\n");
	}

}
