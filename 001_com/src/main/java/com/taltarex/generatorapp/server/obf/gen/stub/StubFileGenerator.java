/*
 * Configured template for one file and table; render builds nothing and returns an empty string
 * each time, so a caller using its text gets zero characters.
 */
package com.taltarex.generatorapp.server.obf.gen.stub;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * Renders empty content for the file claimed by it.
 */
public final class StubFileGenerator extends ConfiguredTemplate {

    public StubFileGenerator(File file, Table table) {
        super(file, table);
    }

    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
