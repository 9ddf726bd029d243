/*
 * Narrows the Material table template so only properties flagged as display fields get table
 * columns. Every property still gets a form input, and non-display ones are wrapped in a hidden
 * div.
 */
package com.taltarex.generatorapp.server.obf.gen.template;

import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class DisplayFieldTemplateGenerator extends
		TableTemplateGenerator {

	public DisplayFieldTemplateGenerator(final File baseDir,
			final Table table, final String theme) {
		super(baseDir, table, theme);

	}

	/**
	 * Affects only the Material layout, since the Bootstrap and SQ writers in the parent never
	 * call writeColumn or writeFormField.
	 */
	@Override
	protected final void writeColumn(final StringBuilder sb, final Property prop) {
		if (prop.isDisplayField()) {
			super.writeColumn(sb, prop);
		}
	}

	@Override
	protected final void writeFormField(final StringBuilder sb,
			final Table table, final Property prop) {
		if (!prop.isDisplayField()) {
			sb.append("<div style='display:none'>");
		}
		super.writeFormField(sb, table, prop);
		if (!prop.isDisplayField()) {
			sb.append("</div>");
		}
	}

}
