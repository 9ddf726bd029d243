package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class PhpDaoGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File generate(String... properties) throws Exception {
		File dir = tmp.newFolder();
		new PhpDaoGenerator(SampleModel.database(), dir, SampleModel.properties(properties), null).generate();
		return dir;
	}

	@Test
	public void writesTheDaosTheConnectionAndTheCreateScript() throws Exception {
		File dir = generate("switchSqlDatabase", "MySql");

		String db = GenFiles.read(dir, "DB.php");
		assertTrue(db, db.contains("class DB {\n\npublic static final function init() {\nreturn new mysqli('localhost', 'sa', '', 'shop');}"));
		assertTrue(db, db.contains("for ($i = 0; $i < count($chars); $i++)"));
		assertTrue(GenFiles.read(dir, "QueryResult.php").contains("\tfunction __construct($list, $count) {"));
		String create = GenFiles.read(dir, "createDB.php");
		assertTrue(create, create.contains("create table `Owner` (\t`id` INTEGER PRIMARY KEY ,\t`name` TEXT,\t`birth_date` INTEGER) "));
		assertTrue(create, create.contains("create table `Car` (\t`id` INTEGER PRIMARY KEY ,\t`model` TEXT,\t`price` FLOAT,\t`colour` INTEGER,"));

		String car = GenFiles.read(dir, "CarDao.php");
		assertTrue(car, car.contains("class CarDao {"));
		assertTrue(car, car.contains("$sqlInsert = \"insert into `Car`(`model`,`price`,`colour`,`bought`,`owner_id`) values(?,?,?,?,?)\";"));
		assertTrue(car, car.contains("$sqlUpdate = \"update `Car` set  `model` = ?, `price` = ?, `colour` = ?, `bought` = ?, `owner_id` = ? where `id` = ? \";"));
		assertTrue(car, car.contains("$sql = 'update `Car` set `'.$column.'` = ? where `id` = ?';"));
		assertTrue(car, car.contains("$stmt->bind_param('ss', $value, $id);"));
		assertTrue(car, car.contains("public function filterCarsByOwner($ownerId,$limit, $offset, $orderStr)  {"));
		assertTrue(car, car.contains("$sql = 'select * from `Car` where `owner_id` = ?  '.$orderStr.' limit ?, ? ';"));
		assertTrue(car, car.contains("\t\t\t\t\t$car->setColour($rs['colour']);\n\t\t\t\t\t$car->setBought($rs['bought']);\n"));
		String owner = GenFiles.read(dir, "OwnerDao.php");
		assertTrue(owner, owner.contains("$sql = 'select count(*) as cnt from `Car` where `owner_id` = ? ';"));
		assertTrue(owner, owner.contains("$paramownerId = $owner2->getId();\n\n   $stmt->bind_param('s', $paramownerId);"));
		assertFalse(owner, owner.contains("filterOwners"));
	}

	@Test
	public void switchSqlDatabaseChoosesMysqliOrSqlite3() throws Exception {
		String mysql = GenFiles.read(generate("modelPackage", ""), "CarDao.php");
		assertTrue(mysql, mysql.contains("$stmt->bind_param('iii',$ownerId,$offset, $limit);"));
		assertTrue(mysql, mysql.contains("$res->fetch_array(MYSQLI_ASSOC)"));

		File dir = generate("switchSqlDatabase", "Sqlite");
		assertTrue(GenFiles.read(dir, "DB.php").contains(" return new SQLite3('~/shop.db');}"));
		String lite = GenFiles.read(dir, "CarDao.php");
		assertTrue(lite, lite.contains("$stmt->bindParam(1,$ownerId,SQLITE3_INTEGER);\n\t\t\t$stmt->bindParam(2,$offset,SQLITE3_INTEGER);"));
		assertTrue(lite, lite.contains("$car2->setId($this->conn->lastInsertRowID());"));
		assertFalse(lite, lite.contains("bind_param") || lite.contains("MYSQLI"));
	}

	@Test
	public void writesNoPackageLineForAFolderUnderSrc() throws Exception {
		File dir = tmp.newFolder("src", "com", "shop", "dao");
		new PhpDaoGenerator(SampleModel.database(), dir, SampleModel.properties("switchSqlDatabase", "MySql"), null).generate();

		assertTrue(GenFiles.read(dir, "DB.php").startsWith("<?php \n\n\nclass DB {"));
		assertTrue(GenFiles.read(dir, "CarDao.php").startsWith("<?php \n\nclass CarDao {"));
	}
}
