/*
 * Adds the Table that subclasses render from; the public field and setter let it change after
 * construction.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public abstract class TableTemplate extends FileTemplate {

	public Table table;

	public final void setTable(final Table table) { // NOPMD
		this.table = table;
	}
	
	public TableTemplate(final File file, final Table table) {
		super(file);
		this.table = table;
	}

}
