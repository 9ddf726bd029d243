package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.testutil.SampleModel;

public class DaoGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** Compiles every .java under dir against the test classpath; returns the compiler's exit code. */
	static int compile(File dir) throws Exception {
		List<String> args = new ArrayList<>();
		args.add("-cp");
		args.add(System.getProperty("java.class.path"));
		args.add("-d");
		args.add(new File(dir, "classes").getAbsolutePath());
		Files.walk(dir.toPath()).filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		return javac.run(null, null, null, args.toArray(new String[0]));
	}

	@Test
	public void writesJdbcDaosThatCompileAgainstTheEntities() throws Exception {
		File src = new File(tmp.getRoot(), "src/main/java");
		File model = new File(src, "com/shop/model");
		File dao = new File(src, "com/shop/dao");
		Database db = SampleModel.database();
		// The DAO stores an enum's ordinal through the JDBC setter of its values' type, so that
		// compiles only with Int values; String values give setString(i, int).
		for (PropertyValue v : db.getTables().get(1).getProperties().get(3).getPropertyValueGroup().getPropertyValues()) {
			v.setType(PropertyTypeObject.Int.ordinal());
			v.setValue(String.valueOf(v.getId()));
		}
		new JavaEntityGenerator2(db, model, null).generate();
		new DaoGenerator(db, dao, SampleModel.properties("modelPackage", "com.shop.model"), null).generate();

		String carDao = read(new File(dao, "CarDao.java"));
		assertTrue(carDao.startsWith("package com.shop.dao;"));
		assertTrue(carDao.contains("import com.shop.model.Car;"));
		assertTrue(carDao.contains("import com.shop.model.Colour;"));
		assertTrue(carDao.contains("public QueryResult<Car> select(long limit, long offset, String orderStr"));
		String dbSource = read(new File(dao, "DB.java"));
		assertTrue(dbSource.contains("DriverManager.getConnection(\"jdbc:h2:mem:shop\", \"sa\", \"\")"));
		assertTrue(dbSource.contains("FOREIGN KEY (`owner_id`) REFERENCES `Owner` (`id`)"));
		assertTrue(read(new File(dao, "QueryResult.java")).contains("public QueryResult(List<T> list, long count)"));
		assertEquals(0, compile(src));
	}

	@Test
	public void followsThePositionalSwitches() throws Exception {
		File dir = tmp.getRoot();
		File dbFile = new File(dir, "DB.java");
		new DaoGenerator(SampleModel.database(), dir, SampleModel.properties("m", "com.shop.model"), null).generate();
		Files.write(dbFile.toPath(), "edited".getBytes());
		// [1] absent: an existing DB.java is kept; "true": it is written again
		new DaoGenerator(SampleModel.database(), dir, SampleModel.properties("m", "x"), null).generate();
		assertEquals("edited", read(dbFile));
		new DaoGenerator(SampleModel.database(), dir, SampleModel.properties("m", "x", "overwrite", "true"), null).generate();
		String db = read(dbFile);
		assertTrue(db.contains("DriverManager.getConnection("));
		assertTrue(db.contains("FOREIGN KEY (`owner_id`)"));
		// [2] other than DriverManager: JNDI; [3] "true": no foreign keys
		new DaoGenerator(SampleModel.database(), dir,
				SampleModel.properties("m", "x", "overwrite", "true", "mode", "JNDI", "skip", "true"), null).generate();
		db = read(dbFile);
		assertTrue(db.contains("envContext.lookup(\"jdbc/shop\")"));
		assertFalse(db.contains("DriverManager"));
		assertFalse(db.contains("FOREIGN KEY"));
	}

	@Test
	public void mysqlStartUpSqlGivesAddedColumnsTheirTypeAndNoInvalidDefault() throws Exception {
		File dir = tmp.getRoot();
		new DaoGenerator(SampleModel.database(DatabaseTypesObject.MYSQL), dir, SampleModel.properties("m", "com.shop.model"), null).generate();
		String db = read(new File(dir, "DB.java"));
		assertTrue(db, db.contains("createPropery(c, \"Car\", \"model\", \"VARCHAR(255) NOT NULL \");"));
		assertTrue(db, db.contains("createPropery(c, \"Car\", \"id\", \"INTEGER(11) NOT NULL  PRIMARY KEY  AUTO_INCREMENT \");"));
		assertFalse(db, db.contains("DEFAULT NULL"));
	}
}
