package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class JHipsterGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String JDL = "entity Owner {\n id Integer\n name String\n birthDate Instant\n}\n"
			+ "entity Car {\n id Long\n model String\n price Double\n colour Integer\n bought Instant\n ownerId Integer\n}\n"
			+ "enum Colour {\n RED, GREEN\n}\n"
			+ "relationship OneToMany {\nCar{owner} to Owner\n}\n"
			+ "paginate Owner with pagination\npaginate Car with pagination\nservice all with serviceImpl\n";

	@Test
	public void writesTheJdlIntoTheFolderOrIntoAnExistingFile() throws Exception {
		File dir = tmp.newFolder("jhipster");
		new JHipsterGenerator(SampleModel.database(), dir, null).generate();
		assertEquals(JDL, GenFiles.read(dir, "jHipster.txt"));

		File existing = tmp.newFile("shop.jdl");
		new JHipsterGenerator(SampleModel.database(), existing, null).generate();
		assertEquals(JDL, GenFiles.read(tmp.getRoot(), "shop.jdl"));
	}
}
