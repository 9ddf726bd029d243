package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.util.List;

/**
 * Writes the model of a GWT project: one serializable class per table, with a "private <Type>
 * <name>;" field per column, and one "public enum" per value group, in the package taken from the
 * path. This is the form GreetingServiceImpl.extractSchema(dir, 6) reads back.
 */
public class GwtModelGenerator extends JavaEntityGenerator2 {

	public GwtModelGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);
	}
}
