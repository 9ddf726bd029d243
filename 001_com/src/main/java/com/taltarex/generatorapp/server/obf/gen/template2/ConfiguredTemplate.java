/*
 * Adds three chainable settings, an import set, a prefix and a SectionWriter delegate, to a
 * per-table file template, plus a static helper that clamps an index into a list.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.List;
import java.util.Set;

public abstract class ConfiguredTemplate extends TableTemplate {

	protected Set<String> imports;

	protected String prefix;

	protected SectionWriter delegate;

	public ConfiguredTemplate(File file, Table table) {
		super(file, table);
	}

	public final ConfiguredTemplate setImports(final Set<String> imports) {
		this.imports = imports;
		return this;
	}

	public ConfiguredTemplate setPrefix(final String prefix) {
		this.prefix = prefix;
		return this;
	}

	public ConfiguredTemplate setDelegate(final SectionWriter delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * Steps the index down until it fits in the list; 0 if none does.
	 */
	public static int clampIndex(final int requested_index, final List<String> array) {
		int index = requested_index;

		if (array.size() > index) {
			return index;

		} else {

			// Worked case: index 5 on a three-item list tries 4, then 3, then returns 2, so any
			// non-empty list yields its last index; an empty list falls through to 0.
			do {
				index--;
				if (index >= 0 && array.size() > index) {

					return index;
				}
			} while (index > 0);
		}

		return 0;
	}
}
