package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class JavaBeanGenerator extends FileTemplate {
	private ContentGenerator settings;
	private Table table;

	JavaBeanGenerator(ContentGenerator contentGenerator, File file, Table table) {
		super(file);
		this.settings = contentGenerator;
		this.table = table;
	}

	/**
	 * Builds the file text from the table; the builder is seeded with the DAO package, and the
	 * interface name comes from the output file.
	 */
	@Override
	protected final String render() {
		return new TemplateBuilder(settings.daoPackage, table)
		.setOutputFile(file)
		.setModelPackage(settings.modelPackage)
		.setDaoPackage(settings.daoPackage)
		.generate();
	}

}
