package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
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

	@Test
	public void aValueGroupUsedByTwoPropertiesIsDeclaredOnce() throws Exception {
		Database db = SampleModel.database();
		Property colour = db.getTables().get(1).getProperties().get(3);
		// as the app loads it: every property gets its own copy of its group
		PropertyValueGroup copy = new PropertyValueGroup();
		copy.setId(colour.getPropertyValueGroup().getId());
		copy.setName(colour.getPropertyValueGroup().getName());
		copy.setPropertyvalues(colour.getPropertyValueGroup().getPropertyValues());
		Property favourite = new Property();
		favourite.setName("favourite_colour");
		favourite.setType(PropertyTypeObject.ENUM);
		favourite.setPropertyValueGroupId(copy.getId());
		favourite.setPropertyValueGroup(copy);
		db.getTables().get(0).getProperties().add(favourite);

		File dir = tmp.newFolder("jhipster");
		new JHipsterGenerator(db, dir, null).generate();
		String jdl = GenFiles.read(dir, "jHipster.txt");
		assertEquals(jdl, jdl.indexOf("enum Colour"), jdl.lastIndexOf("enum Colour"));
	}
}
