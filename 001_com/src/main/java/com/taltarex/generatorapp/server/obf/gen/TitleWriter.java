/*
 * A PropertyCallback that appends one C# line to a shared builder, setting Title from the given
 * property of the table's object through ToString. Table and property names both pass through
 * BasicGenerator.toClassName. With C#'s ?. operator, Title becomes null instead of throwing when
 * that object is null.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

final class TitleWriter implements PropertyCallback {

  	private StringBuilder builder;
    	private Table table;

    	TitleWriter(XamarinProjectGenerator generator, StringBuilder builder, Table table) {
        this.builder = builder;
        this.table = table;
    	}

    	@Override
    	public final void visitProperty(Property property) {
        builder.append("            Title =  ")
                .append(BasicGenerator.toClassName(table.getName()))
                .append("?.").append(BasicGenerator.toClassName(property.getName()))
                .append(".ToString();\n");

    	}
}
