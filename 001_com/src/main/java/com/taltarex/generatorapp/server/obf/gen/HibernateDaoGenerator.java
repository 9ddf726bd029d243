package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.junit.JavaSourceFile;
import com.taltarex.generatorapp.server.obf.gen.junit.TemplateBuilder;
import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultWriter;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Writes Hibernate DAOs into the path, in the package taken from it: the base DAO (QueryResult and
 * one <T>Dao interface per table) and one <T>DaoImpl per table, a Spring service on a
 * HibernateTemplate whose bodies junit.HibernateDaoGenerator writes. The entities are imported
 * from modelPackage.
 */
public class HibernateDaoGenerator extends JavaEntityGenerator2 {

	private String modelPackage;

	public HibernateDaoGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);
		setModelPackage(findPlatformValue("modelPackage", platformProperties));
	}

	@Override
	public BasicGenerator generate() throws IOException {
		generateBaseDao();
		String daoPackage = getPackageName();
		for (Table table : database.getTables()) {
			File file = new File(sourceDir, toClassName(table.getName()) + "DaoImpl.java");
			new JavaSourceFile(file, table).setPrefix(daoPackage)
					.setDelegate(new com.taltarex.generatorapp.server.obf.gen.junit.HibernateDaoGenerator(daoPackage)
							.setOutputFile(file).setModelPackage(modelPackage).setDaoPackage(daoPackage))
					.write();
		}
		return this;
	}

	/**
	 * Writes the base DAO: QueryResult and, per table, the <T>Dao interface the implementations
	 * implement.
	 */
	public void generateBaseDao() throws IOException {
		String daoPackage = getPackageName();
		// Without a model package (JavaModelGenerator ignores it) the entities share the DAO's.
		String entityPackage = modelPackage != null ? modelPackage : daoPackage;
		sourceDir.mkdirs();
		new QueryResultWriter(new File(sourceDir, "QueryResult.java")).setPackageName(daoPackage).write();
		for (Table table : database.getTables()) {
			File file = new File(sourceDir, toClassName(table.getName()) + "Dao.java");
			String source = new TemplateBuilder(daoPackage, table).setOutputFile(file)
					.setModelPackage(entityPackage).setDaoPackage(daoPackage).generate();
			Files.write(Paths.get(file.toURI()), source.getBytes());
		}
	}

	public void setModelPackage(String modelPackage) {
		this.modelPackage = modelPackage;
	}
}
