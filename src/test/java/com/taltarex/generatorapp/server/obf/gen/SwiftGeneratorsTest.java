package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinals 19 (Swift model, Core Data) and 31 (Swift FMDB data access), run into an Xcode project's source folder. */
public class SwiftGeneratorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void swiftModelWritesClassesAndTheCoreDataModel() throws Exception {
		File src = new File(tmp.getRoot(), "Shop/Shop");
		new SwiftModelGenerator(SampleModel.database(), src, SampleModel.properties("modelSubDirectory", "Model"), null).generate();

		String car = read(src, "Model/CarSimpleModel.swift");
		assertTrue(car, car.contains("class CarSimpleModel {\n    var id:Int64? = nil\n    var model:String? = nil\n    var price:Double? = nil\n"));
		assertTrue(read(src, "Model/OwnerSimpleModel.swift").contains("var birthDate:Date? = nil"));
		String xml = read(src, "Model/Shop.xml");
		assertTrue(xml, xml.contains("<entity name=\"Car\" representedClassName=\"Car\"")
				&& xml.contains("<attribute name=\"id\" optional=\"YES\" attributeType=\"Integer 64\" defaultValueString=\"0\"")
				&& xml.contains("<attribute name=\"price\" optional=\"YES\" attributeType=\"Double\" defaultValueString=\"0.0\"")
				&& xml.contains("representedClassName=\"Car\" isAbstract=\"NO\""));
	}

	@Test
	public void swiftDaoWritesSchemaDaosAndModels() throws Exception {
		File src = new File(tmp.getRoot(), "Shop/Shop");
		new SwiftDaoGenerator(SampleModel.database(), src, SampleModel.properties("modelSubDirectory", "Model", "daoSubDirectory", "Dao"), null).generate();

		String base = read(src, "Dao/DaoBase.swift");
		assertTrue(base, base.contains("appendingPathComponent(\"Shop.db\")")
				&& base.contains("\"CREATE TABLE IF NOT EXISTS  CAR (ID INTEGER PRIMARY KEY  AUTOINCREMENT , MODEL TEXT, PRICE REAL, COLOUR INTEGER, BOUGHT INTEGER, OWNER_ID INTEGER)\""));
		String dao = read(src, "Dao/CarDao.swift");
		assertTrue(dao, dao.contains("class CarDao {") && dao.contains("executeUpdate(\"delete from CAR where ID = ? \", values: [id])")
				&& dao.contains("m.price = res?.double(forColumn:  \"PRICE\")")
				&& dao.contains("\"insert into CAR(MODEL,PRICE,COLOUR,BOUGHT,OWNER_ID) values (?,?,?,?,?)\""));
		assertTrue(read(src, "Model/Owner.swift").contains("class Owner {\n    var id:Int? = nil\n    var name:String? = nil\n"));
		// An Int? field is read with long(forColumn:), which returns Int; int(forColumn:) returns Int32.
		assertTrue(read(src, "Dao/OwnerDao.swift").contains("m.id = res?.long(forColumn:  \"ID\")"));
	}
}
