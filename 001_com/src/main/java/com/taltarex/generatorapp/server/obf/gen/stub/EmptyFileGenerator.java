package com.taltarex.generatorapp.server.obf.gen.stub;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * A file generator that shall not do anything: it renders empty content.
 */
public final class EmptyFileGenerator extends ConfiguredTemplate {

    public EmptyFileGenerator(File file, Table table) {
        super(file, table);
    }

    /**
     * The builder is never appended to, so every call returns an empty string whatever the table
     * holds.
     */
    @Override
    final protected String render() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
