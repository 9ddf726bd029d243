package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinal 32, run into a NativeScript project's app folder. */
public class NativeScriptGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesSchemaModelsDaosAndViews() throws Exception {
		File app = new File(tmp.getRoot(), "shop/app");
		// the project's own view model, which the page script binds
		String viewModel = "exports.createViewModel = function() { return {}; };\n";
		new File(app, "views").mkdirs();
		java.nio.file.Files.write(new File(app, "views/main-view-model.js").toPath(), viewModel.getBytes());
		new NativeScriptGenerator(SampleModel.database(), app, SampleModel.properties("modelSubDirectory", "model",
				"daoSubDirectory", "dao", "viewsSubDirectory", "views", "i18nSubDirectory", "i18n"), null).generate();

		assertEquals(viewModel, read(app, "views/main-view-model.js"));
		String schema = read(app, "views/main-page.js");
		assertTrue(schema, schema.contains("require(\"./main-view-model\").createViewModel") && schema.contains("new Sqlite(\"Shop.db\")")
				&& schema.contains("CREATE TABLE IF NOT EXISTS  OWNER (ID INTEGER PRIMARY KEY  AUTOINCREMENT , NAME TEXT, BIRTH_DATE INTEGER); ")
				&& schema.contains(" CAR (ID INTEGER PRIMARY KEY  AUTOINCREMENT , MODEL TEXT, PRICE REAL, COLOUR INTEGER, BOUGHT INTEGER, OWNER_ID INTEGER); "));
		assertTrue(read(app, "model/Car.js").startsWith("function Car() {\n    this.id = null\n    this.model = null\n    this.price = null\n"));
		String dao = read(app, "dao/OwnerDao.js");
		assertTrue(dao, dao.contains("function OwnerDao() {") && dao.contains("this.insert = function(owner) {"));
		String view = read(app, "views/CarView.js");
		assertTrue(view, view.contains("database.all(\"SELECT * FROM CAR\")")
				&& view.contains("\"INSERT INTO CAR (ID, MODEL, PRICE, COLOUR, BOUGHT, OWNER_ID) VALUES (?, ?, ?, ?, ?, ?)\""));
		String xml = read(app, "views/CarView.xml");
		assertTrue(xml, xml.contains("<TextField id=\"ownerId\" hint=\"OwnerId\" text=\"{{ ownerId }}\" />")
				&& xml.contains("<TextField id=\"colour\""));
	}
}
