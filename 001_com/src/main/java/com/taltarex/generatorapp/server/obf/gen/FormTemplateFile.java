package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * Renders through the same TemplateBuilder chain as ModelTemplateFile, so for the same table only
 * the target file, and the interface name taken from it, differ.
 */
final class FormTemplateFile extends FileTemplate {
    private Table table;
    private ContentGenerator generator;

    FormTemplateFile(final ContentGenerator generator, final File file, final Table table) {
        super(file);
        this.generator = generator;
        this.table = table;
    }

    @Override
    protected final String render() {
        return new TemplateBuilder(generator.daoPackage, table).setOutputFile(file).setModelPackage(generator.modelPackage).setDaoPackage(generator.daoPackage).generate();
    }
}
