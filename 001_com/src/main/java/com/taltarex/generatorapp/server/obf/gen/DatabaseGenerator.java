/*
 * A generator for one database whose generate step writes nothing and returns itself, so chained
 * calls still work; the database, output directory and progress task are only handed on to
 * BasicGenerator.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;

public final class DatabaseGenerator extends BasicGenerator {

    public DatabaseGenerator(Database database, File outputDir, Task progress) {
        super(database, outputDir, progress);
    }

    @Override
    public final BasicGenerator generate() {
        return this;
    }
}
