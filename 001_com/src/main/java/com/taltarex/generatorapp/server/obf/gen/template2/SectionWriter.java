/*
 * Two hooks that append a table's entity section and its list section to a builder.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.shared.model.Table;

public interface SectionWriter {
	public void writeEntity(final Table table, final StringBuilder builder);

	public void writeList(final Table table, final StringBuilder builder);
}
