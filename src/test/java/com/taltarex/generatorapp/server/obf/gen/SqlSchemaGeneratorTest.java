package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.testutil.SampleModel;

public class SqlSchemaGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String generate(DatabaseTypesObject type, File path) throws Exception {
		new SqlSchemaGenerator(SampleModel.database(type), path, null).generate();
		return GenFiles.read(path, "db.sql");
	}

	@Test
	public void writesH2TablesWithKeysAndTheReferenceInDbSql() throws Exception {
		String sql = generate(DatabaseTypesObject.H2, tmp.newFolder("sql"));
		assertTrue(sql, sql.contains("create table `Owner` (\n\t`id` INTEGER(9) auto_increment  PRIMARY KEY ,\n"
				+ "\t`name` VARCHAR(255),\n\t`birth_date` TIMESTAMP\n);"));
		assertTrue(sql, sql.contains("\t`price` DOUBLE(10,2),\n\t`colour` INTEGER,\n\t`bought` TIMESTAMP,\n"
				+ "\t`owner_id` INTEGER(9),\n FOREIGN KEY (`owner_id`) REFERENCES `Owner` (`id`) ON DELETE CASCADE"));
		// the reference sits in the child's statement, after the parent's
		assertTrue(sql.indexOf("create table `Owner`") < sql.indexOf("create table `Car`"));
	}

	@Test
	public void dialectFollowsTheDatabaseTypeAndASqlPathIsTheFileItself() throws Exception {
		String mysql = generate(DatabaseTypesObject.MYSQL, tmp.newFolder("mysql"));
		assertTrue(mysql, mysql.contains("`model` VARCHAR(255) COLLATE utf8_bin ,"));
		assertTrue(mysql, mysql.contains("ALTER TABLE `Car`\nCHANGE COLUMN `id` `id` INT(9) NOT NULL AUTO_INCREMENT ,\nADD PRIMARY KEY (`id`);"));
		assertTrue(mysql, mysql.matches("(?s).*ADD CONSTRAINT `fk_Car_\\d+`\n\t\t  FOREIGN KEY \\(`owner_id`\\)\n\t\t  REFERENCES `Owner` \\(`id`\\).*"));
		assertFalse(mysql, mysql.contains("auto_increment "));

		File file = new File(tmp.newFolder("lite"), "shop.sql");
		new SqlSchemaGenerator(SampleModel.database(DatabaseTypesObject.SQLite), file, null).generate();
		String lite = GenFiles.read(file.getParentFile(), "shop.sql");
		assertTrue(lite, lite.contains("create table `Car` (\n\t`id` INTEGER PRIMARY KEY ,\n\t`model` TEXT,\n\t`price` FLOAT,\n"
				+ "\t`colour` INTEGER,\n\t`bought` INTEGER,\n\t`owner_id` INTEGER\n);"));
		assertFalse(lite, lite.contains("FOREIGN KEY") || lite.contains("VARCHAR"));
	}
}
