package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class JpaEntityGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void annotatesEntitiesKeysColumnsAndTheChildList() throws Exception {
		File dir = tmp.newFolder("app", "src", "main", "java", "com", "shop", "model");
		new JpaEntityGenerator(SampleModel.database(), dir, SampleModel.properties(), null).generate();

		String car = GenFiles.read(dir, "Car.java");
		assertTrue(car, car.startsWith("package com.shop.model;\nimport javax.persistence.*;\n"));
		assertTrue(car, car.contains("@Entity(name = \"Car\")\n@Table(name = \"Car\")\npublic class Car "));
		assertTrue(car, car.contains("   @Id\n   @GeneratedValue(strategy = GenerationType.IDENTITY)\n   @Column(name = \"id\")\n\tprivate long id;"));
		assertTrue(car, car.contains("   @Column(name = \"colour\")\n\tprivate Colour colour;"));
		assertTrue(car, car.contains("   @Column(name = \"owner_id\")\n\tprivate int ownerId;\n\tprivate Owner owner;"));
		String owner = GenFiles.read(dir, "Owner.java");
		assertTrue(owner, owner.contains("   @Column(name = \"birth_date\")\n\tprivate Date birthDate;"));
		assertTrue(owner, owner.contains("\t@Transient\n\tprivate List<Car> cars = new ArrayList<Car>();\n\t@Transient\n\tprivate long countCar;"));
		String colour = GenFiles.read(dir, "Colour.java");
		assertTrue(colour, colour.contains("public enum Colour {\n\n\tRED(\"red\"), \tGREEN(\"green\");"));
	}
}
