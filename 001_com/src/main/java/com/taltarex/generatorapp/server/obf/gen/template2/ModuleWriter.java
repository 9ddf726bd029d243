/*
 * Extends the entity and list hooks with finer ones, each appending one part of the generated code
 * (fields, constructor, accessors, equals, hashCode, imports, annotations and so on) into a
 * builder the caller supplies. Header and footer take no table and every other hook is per table,
 * so one builder can collect several tables.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.shared.model.Table;

public interface ModuleWriter extends SectionWriter {
	public void writeHeader(final StringBuilder builder);

	void writeFooter(final StringBuilder builder);

	void writeTableHeader(final Table table, final StringBuilder builder);

	void writeTableFooter(final Table table, final StringBuilder builder);

	void writeFields(final Table table, final StringBuilder builder);

	void writeConstructor(final Table table, final StringBuilder builder);

	void writeGetters(final Table table, final StringBuilder builder);

	void writeSetters(final Table table, final StringBuilder builder);

	void writeToString(final Table table, final StringBuilder builder);

	void writeEquals(final Table table, final StringBuilder builder);

	void writeHashCode(final Table table, final StringBuilder builder);

	void writeImports(final Table table, final StringBuilder builder);

	void writeAnnotations(final Table table, final StringBuilder builder);

	void writeMethods(final Table table, final StringBuilder builder);

}
