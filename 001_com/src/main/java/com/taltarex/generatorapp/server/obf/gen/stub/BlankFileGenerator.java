/*
 * Configured template for one file and table whose render always returns an empty string; the file
 * and table are only handed to the ConfiguredTemplate constructor.
 */
package com.taltarex.generatorapp.server.obf.gen.stub;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class BlankFileGenerator extends ConfiguredTemplate {

    public BlankFileGenerator(File file, Table table) {
        super(file, table);
    }

    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
