package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class JavaMapperGenerator extends FileTemplate {
	private ContentGenerator settings;
	private Table table;

	JavaMapperGenerator(ContentGenerator contentGenerator, File file, Table table) {
		super(file);
		this.settings = contentGenerator;
		this.table = table;
	}

	@Override
	protected final String render() {
		// Same as the bean generators, except the builder is seeded with the mapper package
		// instead of the DAO package.
		return new TemplateBuilder(settings.mapperPackage, table)
		.setOutputFile(file)
		.setModelPackage(settings.modelPackage)
		.setDaoPackage(settings.daoPackage)
		.generate();
	}
}
