package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * A file template whose content TemplateBuilder renders from this table
 * and the generator's model and DAO packages, in the DAO package. The interface is named after the target file.
 */
final class ModelTemplateFile extends FileTemplate {
    private Table table;
    private ContentGenerator generator;

    ModelTemplateFile(final ContentGenerator generator, final File file, final Table table) {
        super(file);
        this.generator = generator;
        this.table = table;
    }

    @Override
    protected final String render() {
        return new TemplateBuilder(generator.daoPackage, table).setOutputFile(file).setModelPackage(generator.modelPackage).setDaoPackage(generator.daoPackage).generate();
    }
}
