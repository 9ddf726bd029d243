package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

final class XmlConfigGenerator extends FileTemplate {
	private ContentGenerator settings;
	private Table table;

	XmlConfigGenerator(ContentGenerator contentGenerator, File file, Table table) {
		super(file);
		this.settings = contentGenerator;
		this.table = table;
	}

	/**
	 * The file is used only by the superclass; the package name here is the DAO package, with the
	 * model package as entity package.
	 */
	@Override
	protected final String render() {
		return new TemplateBuilder(settings.mapperPackage, table)
		.setEntityPackage(settings.modelPackage)
		.setPackageName(settings.daoPackage)
		.generate();
	}

}
