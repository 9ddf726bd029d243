package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.SRC;
import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/**
 * Platform type 33 (Android Java with ObjectBox) as doGenerate runs it.
 */
public class JavaEntityGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesObjectBoxEntitiesAndBoxCalls() throws IOException {
		File root = AndroidAppGeneratorTest.project(tmp);
		new JavaEntityGenerator(SampleModel.database(), root, AndroidAppGeneratorTest.props(), null).generate();
		AndroidAppGeneratorTest.assertAllJava(root);

		String car = read(root, SRC + "model/Car.java");
		assertTrue(car, car.contains("import io.objectbox.annotation.Entity;") && car.contains("@Entity\npublic class Car ")
				&& car.contains("    @NameInDb(\"id\")\n    @Id\n\tprivate long id;") && car.contains("@NameInDb(\"colour\")\n\tprivate Colour colour;"));
		assertTrue(read(root, SRC + "db/BoxStoreUtil.java").contains("MyObjectBox.builder().androidContext(application).build();"));
		assertTrue(read(root, SRC + "ui/car/CarLiveData.java").contains("BoxStoreUtil.getInstance(application).boxFor(Car.class);\n                return box.getAll();"));
		assertTrue(read(root, SRC + "ui/owner/OwnerListActivity.java").contains("import io.objectbox.Box;"));
		assertFalse(new File(root, SRC + "db/CarDao.java").exists() || new File(root, SRC + "db/DaoSession.java").exists());
		assertTrue(read(root, "app/src/main/AndroidManifest.xml").contains(".ui.car.CarListActivity"));
		assertTrue(read(root, "app/build.gradle").contains("androidx.constraintlayout:constraintlayout"));
	}
}
