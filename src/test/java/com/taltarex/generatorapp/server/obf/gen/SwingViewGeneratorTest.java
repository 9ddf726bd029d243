package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform type 10, as doGenerate runs it, with the properties pathChanged proposes. */
public class SwingViewGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesViewsI18nAndMergedMessages() throws Exception {
		File dir = tmp.getRoot();
		File i18n = new File(dir, "com/shop/i18n");
		i18n.mkdirs();
		Files.write(new File(i18n, "messages.properties").toPath(), "name=Nom".getBytes());

		new SwingViewGenerator(SampleModel.database(), dir, SampleModel.properties("modelPackage", "com.shop.model",
				"daoPackage", "com.shop.dao", "uiPackage", "com.shop.ui", "i18nPackage", "com.shop.i18n"), null).generate();

		assertTrue(read(i18n, "I18n.java").contains("ResourceBundle.getBundle(\"com/shop/i18n/messages\")"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", tmp.newFolder("classes").getPath(), new File(i18n, "I18n.java").getPath()));
		// An existing key keeps its text; every column, count column and enum value gets a key.
		String messages = read(i18n, "messages.properties");
		assertTrue(messages.startsWith("name=Nom\n"));
		assertEquals(messages.indexOf("name="), messages.lastIndexOf("name="));
		for (String key : new String[] { "birth_date=Birth Date", "owner_id=Owner Id", "count_Car=", "RED=", "GREEN=", "delete=" }) {
			assertTrue(key, messages.contains(key));
		}

		File ui = new File(dir, "com/shop/ui");
		String carView = read(ui, "CarView.java");
		assertTrue(carView.startsWith("package com.shop.ui;"));
		assertTrue(carView.contains("public class CarView extends JPanel"));
		for (String line : new String[] { "com.shop.dao.DB;", "com.shop.dao.QueryResult;", "com.shop.dao.CarDao;",
				"com.shop.model.Car;", "com.shop.model.Owner;", "com.shop.i18n.I18n;" }) {
			assertTrue(line, carView.contains("import " + line));
		}
		assertTrue(read(ui, "OwnerView.java").contains("tm.addColumn(I18n.s(\"count_Car\"));"));
		String carForm = read(ui, "CarAddEditView.java");
		assertTrue(carForm.contains("public class CarAddEditView extends JPanel"));
		assertTrue(carForm.contains("import com.shop.model.Colour;"));
		assertTrue(carForm.contains("protected JComboBox<Colour> fieldColour;"));
		assertTrue(new File(ui, "OwnerAddEditView.java").exists());
		assertFalse(new File(ui, "ext").exists());
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}
}
