/*
 * Appends one line of Dart source, a centered Text showing one property of the entity held by the
 * generated widget, to the shared builder for each property the callback is handed. The owner
 * supplies the table name.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class CenteredTextAppender implements PropertyCallback {

	private StringBuilder builder;
	private FlutterListItemWriter owner;

	CenteredTextAppender(FlutterListItemWriter owner, StringBuilder builder) {
		this.owner = owner;
		this.builder = builder;
	}

	@Override
	public final void visitProperty(Property property) {
		builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(owner.table.getName()) + "." + JavaEntityGenerator2.toCamelCase(property.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
	}
}
