/*
 * Property callback that, for each visited property, appends to the shared StringBuilder one
 * generated statement that calls focus() on the field named after the camel-cased property name
 * plus "Field".
 */
package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class FocusStatementWriter implements PropertyCallback {
	private StringBuilder sb;
	private AddEditComponentGenerator generator;

	FocusStatementWriter(AddEditComponentGenerator generator, StringBuilder sb) {
		this.generator = generator;
		this.sb = sb;
	}

	@Override
	public final void visitProperty(Property property) {
		sb.append("\t\t").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("Field.focus();\n");
	}
}
