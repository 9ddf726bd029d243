package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;

/**
 * A generator that writes nothing. generate returns this, so callers can treat it like any other
 * generator.
 */
public final class NoOpGenerator extends BasicGenerator {

    public NoOpGenerator(Database database, File sourceDir, Task task) {
        super(database, sourceDir, task);
    }

    @Override
    public final BasicGenerator generate() {
        return this;
    }

}
