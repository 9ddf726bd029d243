package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.util.List;

/**
 * Base of a generator that writes one list view and one add/edit view per table. The model and
 * data access packages the views import come from the platform properties modelPackage and
 * daoPackage.
 */
public abstract class PlatformGeneratorZ extends BasicGenerator {

	private final String modelPackage;
	private final String databasePackage;

	public PlatformGeneratorZ(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);
		modelPackage = findPlatformValue("modelPackage", platformProperties);
		databasePackage = findPlatformValue("daoPackage", platformProperties);
	}

	protected String getModelPackage() {
		return modelPackage;
	}

	protected String getDatabasePackage() {
		return databasePackage;
	}

	protected abstract void appendViewClass(StringBuilder sb, Table table);

	protected abstract void appendAddEditViewClass(StringBuilder sb, Table table);
}
