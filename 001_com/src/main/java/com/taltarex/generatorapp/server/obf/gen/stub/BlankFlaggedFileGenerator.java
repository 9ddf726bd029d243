/*
 * Configured template built from a file, a table and a boolean flag; its render always returns an
 * empty string built from a fresh StringBuilder.
 */
package com.taltarex.generatorapp.server.obf.gen.stub;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class BlankFlaggedFileGenerator extends ConfiguredTemplate{

    public BlankFlaggedFileGenerator(File file, Table table, boolean boo) {
        super(file, table);
    }

    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
