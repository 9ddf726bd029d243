package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Task;
import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinal 38, run into a web folder. */
public class IndexedDbWebGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesScriptWithStoresModelsDaosAndAPagePerTable() throws Exception {
		File web = new File(tmp.getRoot(), "web");
		new IndexedDbWebGenerator(SampleModel.database(), web, null).generate();

		String js = read(web, "app.js");
		assertTrue(js, js.contains("_dbPromise = indexedDB.open(\"shop\", 1);")
				&& js.contains("createObjectStore(\"cars\",\n            {  keyPath: \"id\", autoIncrement: true  });")
				&& js.contains("store.createIndex(\"ownerId\", \"ownerId\");")
				&& js.contains("function Car() {") && js.contains("    this.colour = 0;")
				&& js.contains("CarDao.getCarsByOwner = function (id, offset, limit, callback)")
				&& js.contains("OwnerDao.removeRecord = function (id, callback)"));
		String page = read(web, "Car.html");
		assertTrue(page, page.contains("<th>Model</th>") && page.contains("<input id=\"carModel\" name=\"carModel\" type=\"text\">")
				&& page.contains("<input type=\"hidden\" id=\"carOwnerId\">") && page.contains("src=\"app.js\""));
		assertTrue(read(web, "Owner.html").contains("<h3>Owner</h3>"));
	}

	@Test
	public void aKeyTheUserGivesIsTheStoresKeyPathAndIsSavedWithTheRecord() throws Exception {
		Database db = SampleModel.database();
		db.getTables().get(1).getProperties().get(0).setAutoincrement(false);
		File web = new File(tmp.getRoot(), "web");
		new IndexedDbWebGenerator(db, web, null).generate();
		String js = read(web, "app.js");
		assertTrue(js, js.contains("createObjectStore(\"cars\",\n            {  keyPath: \"id\"  });")
				&& js.contains("CarDao.save = function (f, callback) {") && js.contains("        if (f.id == 0) {\n            add = store.add(f);\n"));
	}

	@Test
	public void taskVersionOpensAndUpgradesTheDatabaseAndAFilePathIsTheScript() throws Exception {
		Task task = new Task();
		task.setVersion(3);
		File web = new File(tmp.getRoot(), "v3");
		new IndexedDbWebGenerator(SampleModel.database(), web, task).generate();
		String js = read(web, "app.js");
		assertTrue(js.contains("indexedDB.open(\"shop\", 3);") && js.contains("if (event.oldVersion < 3) {"));

		task.setVersion(0);
		File script = ProjectFiles.write(tmp.getRoot(), "site/js/db.js", "old");
		new IndexedDbWebGenerator(SampleModel.database(), script, task).generate();
		assertTrue(read(script.getParentFile(), "db.js").contains("indexedDB.open(\"shop\", 1);"));
		String page = read(script.getParentFile(), "Car.html");
		assertTrue(page, page.contains("<h3>Car</h3>") && page.contains("src=\"db.js\""));
	}
}
