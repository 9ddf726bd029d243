package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * The <Class>ListComponent for the Vaadin Flow widget API: add/remove on the parent's
 * HasComponents and lambda click listeners.
 */
public class AlternateListComponentWriter extends ListComponentSourceGenerator {

	public AlternateListComponentWriter(File file, Table t) {
		super(file, t);
	}

	@Override
	protected String getAddMethodName() {
		return "add";
	}

	@Override
	protected String getRemoveMethodName() {
		return "remove";
	}

	/**
	 * A Flow component's parent is optional; the generated get() requires the list to be attached.
	 */
	@Override
	protected void appendSelfParentLookup(StringBuilder out) {
		out.append("				HasComponents selfParent = (HasComponents) self.getParent().get();\n");
	}

	/**
	 * The caller's "});" closes the lambda body and the call.
	 */
	@Override
	protected void appendListenerEnd(StringBuilder out) {
	}

	@Override
	protected void appendClickListenerStart(StringBuilder out) {
		out.append("event -> {\n");
	}

	@Override
	protected void appendImports(StringBuilder out) {
		out.append("import com.vaadin.flow.component.HasComponents;\n");
		out.append("import com.vaadin.flow.component.button.Button;\n");
	}

}
