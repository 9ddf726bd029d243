/*
 * Does no generation: generate() returns this with no output, so any caller can handle it like any
 * other generator.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;

public final class EmptyGenerator extends BasicGenerator {

    public EmptyGenerator(Database database, File sourceDir, Task task) {
        super(database, sourceDir, task);
    }

    @Override
    public BasicGenerator generate() {
        return this;
    }

}
