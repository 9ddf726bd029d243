/*
 * Appends one centered Text line per property handed to the callback, each showing that property
 * of the generated widget's entity converted to a string. FlutterListItemWriter uses it for
 * display fields when no list-item layout is configured.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class TextLineAppender  implements PropertyCallback
{

	private StringBuilder builder;
	private FlutterListItemWriter owner;

	TextLineAppender(FlutterListItemWriter owner, StringBuilder builder)
	{
		this.owner = owner;
		this.builder = builder;
	}

	@Override
	public final void visitProperty(Property property)
	{
		builder.append("                       Text(widget."+ JavaEntityGenerator2.toCamelCase(owner.table.getName())+"." + JavaEntityGenerator2.toCamelCase(property.getName())+".toString(), textAlign: TextAlign.center,),\n");
	}
}
