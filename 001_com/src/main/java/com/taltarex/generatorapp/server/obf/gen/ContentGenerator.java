package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.JavaSourceFile;
import com.taltarex.generatorapp.server.obf.gen.junit.JdbcDaoSourceGenerator;
import com.taltarex.generatorapp.server.obf.gen.junit.JunitServiceTestGenerator;
import com.taltarex.generatorapp.server.obf.gen.junit.JunitTestFile;
import com.taltarex.generatorapp.server.obf.gen.junit.PlainServiceWriter;
import com.taltarex.generatorapp.server.obf.gen.junit.TransactionalServiceWriter;
import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultWriter;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the Java layers of a Maven web application at the path, under src/main/java: the model
 * (modelPackage); in daoPackage QueryResult and per table the <T>Dao interface and its <T>DaoImpl
 * (Spring JDBC, or Hibernate when switchDataAccess says so); in serviceRepositoryPackage the
 * <T>Service interface and its transactional <T>ServiceImpl; and a <T>ServiceTest per table under
 * testsSubdirectory (default src/test/java).
 */
public class ContentGenerator extends BasicGenerator {

	String modelPackage;
	String daoPackage;
	String mapperPackage;
	private final String switchDataAccess;
	private final String testsSubdirectory;

	public ContentGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);
		modelPackage = findPlatformValue("modelPackage", platformProperties);
		daoPackage = findPlatformValue("daoPackage", platformProperties);
		mapperPackage = findPlatformValue("serviceRepositoryPackage", platformProperties);
		switchDataAccess = findPlatformValue("switchDataAccess", platformProperties);
		String tests = findPlatformValue("testsSubdirectory", platformProperties);
		testsSubdirectory = tests.length() > 0 ? tests : "src/test/java";
	}

	private static File packageDir(File root, String packageName) {
		File dir = new File(root, packageName.replace(".", File.separator));
		dir.mkdirs();
		return dir;
	}

	@Override
	public BasicGenerator generate() throws IOException {
		File javaDir = new File(sourceDir, "src/main/java");
		File daoDir = packageDir(javaDir, daoPackage);
		File serviceDir = packageDir(javaDir, mapperPackage);
		File testDir = packageDir(new File(sourceDir, testsSubdirectory), mapperPackage);

		new JavaEntityGenerator2(database, packageDir(javaDir, modelPackage), task).generate();
		new QueryResultWriter(new File(daoDir, "QueryResult.java")).setPackageName(daoPackage).write();

		for (Table table : database.getTables()) {
			// JdbcDaoSourceGenerator reads the database type through the table.
			table.setDatabase(database);
			String className = toClassName(table.getName());
			new JavaBeanGenerator(this, new File(daoDir, className + "Dao.java"), table).write();
			File daoImpl = new File(daoDir, className + "DaoImpl.java");
			PlainServiceWriter daoWriter = "Hibernate".equalsIgnoreCase(switchDataAccess)
					? new com.taltarex.generatorapp.server.obf.gen.junit.HibernateDaoGenerator(daoPackage)
					: new JdbcDaoSourceGenerator(daoPackage);
			new JavaSourceFile(daoImpl, table).setPrefix(daoPackage)
					.setDelegate(daoWriter.setOutputFile(daoImpl).setModelPackage(modelPackage).setDaoPackage(daoPackage)).write();

			new JavaMapperGenerator(this, new File(serviceDir, className + "Service.java"), table).write();
			File serviceImpl = new File(serviceDir, className + "ServiceImpl.java");
			new JavaSourceFile(serviceImpl, table).setPrefix(mapperPackage)
					.setDelegate(new TransactionalServiceWriter(mapperPackage).setOutputFile(serviceImpl)
							.setModelPackage(modelPackage).setDaoPackage(daoPackage))
					.write();

			File test = new File(testDir, className + "ServiceTest.java");
			new JunitTestFile(test, table).setDbPackage(daoPackage).setPrefix(mapperPackage)
					.setDelegate(new JunitServiceTestGenerator(mapperPackage).setAppPackage(mapperPackage)
							.setOutputFile(test).setModelPackage(modelPackage).setDaoPackage(daoPackage))
					.write();
		}
		return this;
	}
}
