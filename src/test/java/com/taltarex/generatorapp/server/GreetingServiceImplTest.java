package com.taltarex.generatorapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.taltarex.generatorapp.client.swagger.SwaggerObjectResult;
import com.taltarex.generatorapp.server.obf.gen.GwtModelGenerator;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseResult;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.LicenceResult;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.testutil.SampleModel;
import com.taltarex.generatorapp.testutil.TempHome;

import backend.BuildBackendStub;

/** The RPC service's jobs, called on the servlet as GWT-RPC calls it. */
public class GreetingServiceImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final GreetingServiceImpl service = new GreetingServiceImpl();

	@BeforeClass
	public static void home() {
		TempHome.init();
	}

	/** The sample model as a user saves it: a new app, its tree without ids. */
	static App newApp(String name) {
		Database db = SampleModel.database();
		App app = new App();
		app.setName(name);
		db.setId(0);
		db.setApp(null);
		for (Table t : db.getTables()) {
			t.setId(0);
			t.getReferences().clear();
			t.getOneToManyReferences().clear();
			t.getManyToOneReferences().clear();
			t.getOneToManyReferencesLocalColumns().clear();
			t.getOneToManyReferencesRemoteColumns().clear();
			for (Property p : t.getProperties()) {
				p.setId(0);
			}
		}
		app.getDatabases().add(db);
		return app;
	}

	/** Saves a new app and returns it loaded back. */
	App saved(String name) {
		return saved(service, name);
	}

	static App saved(GreetingServiceImpl service, String name) {
		App app = newApp(name);
		PropertyValueGroup colours = app.getDatabases().get(0).getTables().get(1).getProperties().get(3).getPropertyValueGroup();
		colours.setId(0);
		service.savePropertyValueGroup(colours);
		app.getDatabases().get(0).getTables().get(1).getProperties().get(3).setPropertyValueGroupId(colours.getId());
		assertNull(service.saveApp(app).getMessage());
		App loaded = service.loadApps(0).getRes().get(0);
		assertEquals(name, loaded.getName());
		return service.loadAppFully(loaded.getId()).getRes().get(0);
	}

	@Test
	public void appsAreSavedListedOpenedCopiedAndDeleted() {
		App app = saved("Garage");
		Database db = app.getDatabases().get(0);
		assertEquals(Arrays.asList("Owner", "Car"), Arrays.asList(db.getTables().get(0).getName(), db.getTables().get(1).getName()));
		Property colour = db.getTables().get(1).getProperties().get(3);
		assertEquals(Arrays.asList("RED", "GREEN"), Arrays.asList(colour.getPropertyValueGroup().getPropertyValues().get(0).getName(),
				colour.getPropertyValueGroup().getPropertyValues().get(1).getName()));

		service.copyApp(app.getId());
		App copy = service.loadApps(0).getRes().get(0);
		assertEquals("Garage Copy", copy.getName());
		assertEquals(2, service.loadAppFully(copy.getId()).getRes().get(0).getDatabases().get(0).getTables().size());

		service.deleteApp(copy.getId());
		assertEquals(0, service.loadAppFully(copy.getId()).getCount());
		assertEquals(app.getId(), service.loadApps(0).getRes().get(0).getId());
	}

	@Test
	public void rowsAreSavedAndDeletedOneByOneAndAGroupsValuesAreReplaced() {
		App app = saved("Rows");
		Table car = app.getDatabases().get(0).getTables().get(1);
		Property extra = new Property();
		extra.setName("wheels");
		extra.setType(PropertyTypeObject.Int);
		extra.setTableId(car.getId());
		service.saveProperty(extra);
		assertEquals(7, service.loadAppFully(app.getId()).getRes().get(0).getDatabases().get(0).getTables().get(1).getProperties().size());
		service.deleteProperty(extra.getId());
		assertEquals(6, service.loadAppFully(app.getId()).getRes().get(0).getDatabases().get(0).getTables().get(1).getProperties().size());

		service.deleteTable(car.getId());
		assertEquals(1, service.loadAppFully(app.getId()).getRes().get(0).getDatabases().get(0).getTables().size());

		PropertyValueGroup group = car.getProperties().get(3).getPropertyValueGroup();
		PropertyValue blue = new PropertyValue();
		blue.setName("BLUE");
		blue.setValue("blue");
		blue.setType(PropertyTypeObject.String.ordinal());
		group.setPropertyvalues(new ArrayList<>(Arrays.asList(blue)));
		service.savePropertyValueGroup(group);
		List<PropertyValue> values = service.loadPropertyValuesByPropertyValueGroupId(group.getId()).getRes();
		assertEquals(1, values.size());
		assertEquals("BLUE", values.get(0).getName());
	}

	@Test
	public void schemaIsLoadedFromAJdbcDatabase() throws Exception {
		String url = "jdbc:h2:mem:schema;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table OWNER(ID int auto_increment primary key, NAME varchar(40) not null)");
			s.execute("create table CAR(ID bigint auto_increment primary key, PRICE double, BOUGHT timestamp, OWNER_ID int, "
					+ "foreign key (OWNER_ID) references OWNER(ID))");
		}
		assertTrue(service.refreshDrivers().contains("org.h2.Driver"));
		Database db = service.extractSchema("org.h2.Driver", url, "sa", "", "SCHEMA").getRes().get(0);
		assertEquals(DatabaseTypesObject.H2, db.getType());
		Table owner = db.getTables().stream().filter(t -> t.getName().equals("OWNER")).findFirst().get();
		Table car = db.getTables().stream().filter(t -> t.getName().equals("CAR")).findFirst().get();
		Property id = car.getProperties().get(0);
		assertEquals(Arrays.asList("ID", PropertyTypeObject.Long, true, true),
				Arrays.asList(id.getName(), id.getType(), id.isPrimaryKey(), id.isAutoincrement()));
		assertEquals(PropertyTypeObject.DateTime, car.getProperties().get(2).getType());
		assertFalse(owner.getProperties().get(1).isNullable());
		// the foreign key becomes a one-to-many reference from OWNER to CAR
		assertTrue(car.getManyToOneReferences().contains(owner));
		assertEquals(Arrays.asList("ID"), owner.getOneToManyReferencesLocalColumns().get(car));
		assertEquals(Arrays.asList("OWNER_ID"), owner.getOneToManyReferencesRemoteColumns().get(car));
		assertEquals(1, owner.getReferences().size());

		// saved as the editor saves a loaded model, the reference joins the saved rows
		App app = new App();
		app.setName("Loaded");
		app.getDatabases().add(db);
		service.saveApp(app);
		Database saved = service.loadAppFully(service.loadApps(0).getRes().get(0).getId()).getRes().get(0).getDatabases().get(0);
		Table savedOwner = saved.getTables().stream().filter(t -> t.getName().equals("OWNER")).findFirst().get();
		Table savedCar = saved.getTables().stream().filter(t -> t.getName().equals("CAR")).findFirst().get();
		Reference ref = savedOwner.getReferences().get(0);
		assertEquals(Arrays.asList(savedOwner.getId(), savedOwner.getProperties().get(0).getId(), savedCar.getId(), savedCar.getProperties().get(3).getId()),
				Arrays.asList(ref.getSourceTableId(), ref.getSourceProperty(), ref.getTargetTableId(), ref.getTargetProperty()));

		assertEquals("no.such.Driver", service.extractSchema("no.such.Driver", url, "sa", "", "SCHEMA").getMessage());
	}

	@Test
	public void schemaIsLoadedBackFromTheGwtModelClasses() throws Exception {
		File dir = tmp.newFolder("prj", "src", "com", "shop", "shared");
		new GwtModelGenerator(SampleModel.database(), dir, SampleModel.properties(), null).generate();
		File[] written = dir.listFiles();
		assertTrue(Arrays.toString(written), written.length > 0);
		// two more entities whose only field of a type of their own is the enum
		for (String name : new String[] { "Bike", "Van" }) {
			Files.write(new File(dir, name + ".java").toPath(), ("public class " + name + " {\n\tprivate Colour colour;\n}\n").getBytes());
		}
		DatabaseResult result = service.extractSchema(dir.getAbsolutePath(), PlatformTypeObject.values()[6]);
		assertNull(result.getMessage());
		Database db = result.getRes().get(0);
		assertEquals("prj", db.getName());
		Table car = db.getTables().stream().filter(t -> t.getName().equals("car")).findFirst().get();
		List<String> names = new ArrayList<>();
		car.getProperties().forEach(p -> names.add(p.getName() + ":" + p.getType()));
		assertTrue(names.toString(), names.containsAll(Arrays.asList("id:Long", "model:String", "price:Double", "colour:Int")));
		Property bikeColour = db.getTables().stream().filter(t -> t.getName().equals("bike")).findFirst().get().getProperties().get(0);
		assertEquals("colour:Int", bikeColour.getName() + ":" + bikeColour.getType());
	}

	@Test
	public void generateKeepsOneOfTwoPropertiesOfTheSameName() {
		Database db = SampleModel.database();
		Table owner = db.getTables().get(0);
		Property copy = new Property();
		copy.setId(14);
		copy.setName("name");
		owner.getProperties().add(copy);
		GreetingServiceImpl.doGenerate(new AppResult(Arrays.asList(db.getApp()), 1), null);
		assertEquals(1, owner.getProperties().stream().filter(p -> p.getName().equals("name")).count());
	}

	@Test
	public void pathChangedProposesPackagesFromTheProject() throws Exception {
		File android = tmp.newFolder("android", "app", "src", "main");
		Files.write(new File(android, "AndroidManifest.xml").toPath(), "<manifest package=\"com.shop.app\">".getBytes());
		for (int type : new int[] { 2, 13, 15, 16, 33, 34 }) {
			PlatformProperty p = service.pathChanged(tmp.getRoot() + "/android", PlatformTypeObject.values()[type], null).getRes().get(0);
			assertEquals("applicationPackage=com.shop.app", p.getName() + "=" + p.getValue());
		}

		tmp.newFolder("gwt", "src", "com", "shop", "client");
		assertEquals("com.shop", service.pathChanged(tmp.getRoot() + "/gwt", PlatformTypeObject.values()[3], null).getRes().get(0).getValue());

		tmp.newFolder("swing", "com", "shop", "model");
		tmp.newFolder("swing", "com", "shop", "jdbc");
		assertEquals("[modelPackage=com.shop.model, daoPackage=com.shop.jdbc]",
				pairs(service.pathChanged(tmp.getRoot() + "/swing", PlatformTypeObject.values()[10], null).getRes()));

		for (String pkg : new String[] { "model", "dao", "i18n", "ui" }) {
			tmp.newFolder("vaadin", "src", "main", "java", "com", "shop", pkg);
		}
		assertEquals("[modelPackage=com.shop.model, daoPackage=com.shop.dao, i18nPackage=com.shop.i18n, uiPackage=com.shop.ui]",
				pairs(service.pathChanged(tmp.getRoot() + "/vaadin", PlatformTypeObject.values()[20], null).getRes()));

		tmp.newFolder("web", "src", "main", "java", "com", "shop", "model");
		String web = pairs(service.pathChanged(tmp.getRoot() + "/web", PlatformTypeObject.values()[30], null).getRes());
		assertTrue(web, web.startsWith("[modelPackage=com.shop.model, "));
		assertTrue(web, web.contains("testsSubdirectory=src/test/java"));
	}

	private static String pairs(List<PlatformProperty> props) {
		List<String> list = new ArrayList<>();
		props.forEach(p -> list.add(p.getName() + "=" + p.getValue()));
		return list.toString();
	}

	@Test
	public void swaggerIsFetchedOnlyOverHttp() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/swagger.json", ex -> {
			byte[] body = "{\"swagger\":\"2.0\",\"paths\":{}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			SwaggerObjectResult r = service.parseSwaggerURL("http://127.0.0.1:" + http.getAddress().getPort() + "/swagger.json");
			assertEquals("{\"swagger\":\"2.0\",\"paths\":{}}", r.getMessage());
		} finally {
			http.stop(0);
		}
		try {
			service.parseSwaggerURL("file:///etc/passwd");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void syncValidatesTheAppThenPostsItToTheBackend() throws Exception {
		App empty = new App();
		empty.setName("Empty");
		empty.getDatabases().add(new Database("none"));
		empty.getDatabases().get(0).setType(SampleModel.database().getType());
		service.saveApp(empty);
		assertEquals("Please Create At Least One Data Model", service.sync(service.loadApps(0).getRes().get(0).getId()).getMessage());

		App app = saved("Sync");
		Property name = app.getDatabases().get(0).getTables().get(0).getProperties().get(1);
		name.setDisplayField(false);
		service.saveApp(app);
		assertEquals("Please Create At Least one data model field Owner", service.sync(app.getId()).getMessage());
		name.setDisplayField(true);
		service.saveApp(app);
		PropertyValueGroup colours = app.getDatabases().get(0).getTables().get(1).getProperties().get(3).getPropertyValueGroup();
		List<PropertyValue> values = colours.getPropertyValues();
		colours.setPropertyvalues(new ArrayList<>());
		service.savePropertyValueGroup(colours);
		assertEquals("list_of_values_must_have_at_least_oneColour", service.sync(app.getId()).getMessage());
		colours.setPropertyvalues(values);
		service.savePropertyValueGroup(colours);

		BuildBackendStub backend = new BuildBackendStub(0);
		System.setProperty("generatorapp.backend", backend.url());
		try {
			String answer = service.sync(app.getId()).getMessage();
			assertEquals("Accepted 1 task(s): app Sync (guid " + app.getId() + ", version ", answer.substring(0, answer.lastIndexOf("version ") + 8));
		} finally {
			System.clearProperty("generatorapp.backend");
			backend.stop();
		}
	}

	@Test
	public void licenceStaysFreeWhenItsServerIsUnreachableAndShortNamesAreRefused() {
		LicenceResult activated = service.activate("SOME-KEY");
		assertEquals("Not connected to Internet", activated.getMessage());
		assertFalse(activated.isSuccess());
		LicenceResult version = service.loadVersion();
		assertEquals("NO-LICENCE (" + Arrays.asList("FREE") + ")", version.getMessage() + " " + version.getVersion());
		try {
			service.greetServer("abc");
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("Name must be at least 4 characters long", expected.getMessage());
		}
	}
}
