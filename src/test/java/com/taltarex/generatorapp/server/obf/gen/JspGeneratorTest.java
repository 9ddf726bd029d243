package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform type 12, as doGenerate runs it, with the properties pathChanged proposes. */
public class JspGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesJsonEndpointsPerTableAndOneListingPerParent() throws Exception {
		File dir = tmp.newFolder("WebContent");
		new JspGenerator(SampleModel.database(), dir,
				SampleModel.properties("modelPackage", "com.shop.model", "daoPackage", "com.shop.dao"), null).generate();

		String[] car = new File(dir, "car").list();
		Arrays.sort(car);
		assertEquals(Arrays.asList("addeditJson.jsp", "carsByOwnerJson.jsp", "deletestuffJson.jsp", "indexJson.jsp"), Arrays.asList(car));
		assertEquals(3, new File(dir, "owner").list().length);

		String byOwner = read(dir, "car/carsByOwnerJson.jsp");
		for (String type : new String[] { "com.shop.dao.CarDao", "com.shop.model.Car", "com.shop.dao.QueryResult", "com.shop.dao.DB", "com.google.gson.Gson" }) {
			assertTrue(type, byOwner.contains("<%@page import=\"" + type + "\"%>"));
		}
		assertTrue(byOwner.contains("String ownerId = request.getParameter(\"ownerId\");"));
		assertTrue(byOwner.contains("new CarDao(c).filter(\"owner_id\", ownerId,"));
		String index = read(dir, "owner/indexJson.jsp");
		assertTrue(index.contains("<%@page import=\"com.shop.dao.OwnerDao\"%>"));
		assertTrue(index.contains("<%@page import=\"com.shop.model.Owner\"%>"));
		assertTrue(read(dir, "car/addeditJson.jsp").contains("new CarDao(c).saveOrUpdate(pCar);"));
		assertTrue(read(dir, "car/deletestuffJson.jsp").contains("new CarDao(c).removeRow(pCar.getId()+\"\");"));
		// Connection.close throws SQLException, so a page that calls it unguarded does not compile
		for (String page : car) {
			String jsp = read(dir, "car/" + page);
			assertFalse(page, jsp.matches("(?s).*if ?\\(c != null\\)\\s*c\\.close\\(\\);.*"));
		}
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}
}
