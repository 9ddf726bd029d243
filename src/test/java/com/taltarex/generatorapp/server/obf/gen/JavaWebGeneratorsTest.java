package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.DaoGeneratorTest.compile;
import static com.taltarex.generatorapp.server.obf.gen.DaoGeneratorTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform types 1 (JSP web content), 3 (GWT client package) and 6 (GWT model). */
public class JavaWebGeneratorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void type1WritesJspCrudPagesOnTheDaos() throws Exception {
		File web = new File(tmp.getRoot(), "shop/WebContent");
		new WebContentGenerator(SampleModel.database(), web,
				SampleModel.properties("modelPackage", "com.shop.model", "daoPackage", "com.shop.dao"), null).generate();
		String index = read(new File(web, "car/index.jsp"));
		assertTrue(index.contains("<%@page import=\"com.shop.dao.CarDao\"%>"));
		assertTrue(index.contains("result = new CarDao(c).select(10, offset, \"\");"));
		assertTrue(index.contains("<th>Model</th><th>Price</th><th>Colour</th>"));
		assertTrue(index.contains("<a href=\"deletestuff.jsp?id=<%= row.getId() %>\">Delete</a>"));
		String addEdit = read(new File(web, "car/addedit.jsp"));
		assertTrue(addEdit.contains("item.setColour(Colour.valueOf(request.getParameter(\"colour\")));"));
		assertTrue(addEdit.contains("item.setOwnerId(request.getParameter(\"owner_id\").isEmpty() ? item.getOwnerId() : Integer.valueOf(request.getParameter(\"owner_id\")));"));
		assertTrue(addEdit.contains("new CarDao(c).saveOrUpdate(item);"));
		assertTrue(read(new File(web, "owner/deletestuff.jsp")).contains("new OwnerDao(c).removeRow(request.getParameter(\"id\"));"));
	}

	@Test
	public void type3WritesTheRpcServicesAndTheSharedModelOfAGwtProject() throws Exception {
		File project = tmp.getRoot();
		new ClientPackageGenerator(SampleModel.database(), project, SampleModel.properties("applicationPackage", "com.shop"), null).generate();
		File pkg = new File(project, "src/com/shop");
		String service = read(new File(pkg, "client/CarService.java"));
		assertTrue(service.contains("public interface CarService extends RemoteService {"));
		assertTrue(service.contains("List<Car> select(long limit, long offset);"));
		assertTrue(read(new File(pkg, "client/OwnerServiceAsync.java")).contains("void load(String id, AsyncCallback<Owner> callback);"));
		assertTrue(read(new File(pkg, "shared/Car.java")).startsWith("package com.shop.shared;"));
		assertEquals(0, compile(project));
	}

	@Test
	public void type6WritesTheModelClassesThatExtractSchemaReadsBack() throws Exception {
		File dir = new File(tmp.getRoot(), "src/com/shop/shared");
		new GwtModelGenerator(SampleModel.database(), dir, SampleModel.properties(), null).generate();
		String car = read(new File(dir, "Car.java"));
		assertTrue(car.contains("public class Car "));
		assertTrue(car.contains("\tprivate long id;\n\tprivate String model;\n\tprivate double price;\n\tprivate Colour colour;\n"));
		String colour = read(new File(dir, "Colour.java"));
		assertTrue(colour.contains("public enum Colour {"));
		assertTrue(colour.contains("RED(\"red\"), \tGREEN(\"green\");"));
		assertTrue(read(new File(dir, "Owner.java")).contains("\tprivate Date birthDate;\n"));
		assertEquals(0, compile(tmp.getRoot()));
	}
}
