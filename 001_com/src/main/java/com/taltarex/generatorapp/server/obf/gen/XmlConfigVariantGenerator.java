package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class XmlConfigVariantGenerator extends FileTemplate {
	private ContentGenerator settings;
	private Table table;

	XmlConfigVariantGenerator(ContentGenerator contentGenerator, File file, Table table) {
		super(file);
		this.settings = contentGenerator;
		this.table = table;
	}

	/**
	 * Like XmlConfigGenerator but seeded with the DAO package; the file does not affect the
	 * package name.
	 */
	@Override
	protected final String render() {
		return new TemplateBuilder(settings.daoPackage, table)
		.setEntityPackage(settings.modelPackage)
		.setPackageName(settings.daoPackage)
		.generate();
	}

}
