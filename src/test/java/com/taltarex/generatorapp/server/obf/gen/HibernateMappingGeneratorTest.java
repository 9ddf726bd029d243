package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.taltarex.generatorapp.testutil.SampleModel;

public class HibernateMappingGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCompilingEntitiesAndAMappingOfEveryTable() throws Exception {
		File dir = tmp.newFolder("app", "src", "main", "java", "com", "shop", "model");
		new HibernateMappingGenerator(SampleModel.database(), dir, SampleModel.properties(), null).generate();

		ClassLoader loader = GenFiles.compile(dir, tmp.newFolder("classes"));
		assertEquals("com.shop.model.Owner", loader.loadClass("com.shop.model.Car").getMethod("getOwner").getReturnType().getName());

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = f.newDocumentBuilder().parse(new File(dir, "hibernate.mapping.xml"));
		Element car = (Element) doc.getElementsByTagName("class").item(1);
		assertEquals("Car", car.getAttribute("name"));
		assertEquals("Car", car.getAttribute("table"));
		Element id = (Element) car.getElementsByTagName("id").item(0);
		assertEquals("id", id.getAttribute("column"));
		assertEquals("native", ((Element) id.getElementsByTagName("generator").item(0)).getAttribute("class"));
		Element last = (Element) car.getElementsByTagName("property").item(4);
		assertEquals("ownerId", last.getAttribute("name"));
		assertEquals("owner_id", last.getAttribute("column"));
		assertEquals(5, car.getElementsByTagName("property").getLength());
		assertEquals("birth_date", ((Element) doc.getElementsByTagName("property").item(1)).getAttribute("column"));
	}
}
