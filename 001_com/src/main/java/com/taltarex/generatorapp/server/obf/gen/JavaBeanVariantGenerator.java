package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class JavaBeanVariantGenerator extends FileTemplate {
	private ContentGenerator settings;
	private Table table;

	JavaBeanVariantGenerator(ContentGenerator contentGenerator, File file, Table table) {
		super(file);
		this.settings = contentGenerator;
		this.table = table;
	}

	/**
	 * Seeds the builder with the DAO package and takes the interface name from the output file, like
	 * JavaBeanGenerator.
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
