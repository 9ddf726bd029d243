package com.taltarex.generatorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taltarex.generatorapp.server.GreetingServiceImpl;
import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.testutil.SampleModel;
import com.taltarex.generatorapp.testutil.TempHome;

/** The program as it starts: the servlets over HTTP on this machine. */
public class GeneratorServerTest {
	private static Server server;
	private static String base;
	private static File home;
	private final GreetingServiceImpl service = new GreetingServiceImpl();

	@BeforeClass
	public static void start() throws Exception {
		home = TempHome.init();
		server = GeneratorServer.start(0, new File("target/www"));
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + GeneratorServer.MODULE + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static int savedAppId(GreetingServiceImpl service, String name, String path) {
		App app = new App();
		app.setName(name);
		app.getDatabases().add(SampleModel.database());
		app.getDatabases().get(0).setId(0);
		app.getDatabases().get(0).getTables().clear();
		Platform sql = new Platform();
		sql.setPath(path);
		sql.setPlatformType(PlatformTypeObject.values()[5]);
		app.getDatabases().get(0).getPlatforms().add(sql);
		service.saveApp(app);
		return service.loadApps(0).getRes().get(0).getId();
	}

	@Test
	public void exportedAppIsImportedThroughTheUploadAndCopiedWithReferencesOfTheirOwn() throws Exception {
		App app = SampleModel.database().getApp();
		app.setName("Exported");
		Platform sql = new Platform();
		sql.setPlatformType(PlatformTypeObject.values()[5]);
		app.getDatabases().get(0).getPlatforms().add(sql);
		AppManager.clearIds(app);
		AppManager.linkReferences(app);
		service.saveApp(app);
		int id = service.loadApps(0).getRes().get(0).getId();
		service.exportApp(id);
		File exported = new File(home, "Exported.jsonschema");
		assertTrue(exported.exists());

		assertEquals("", post("import", "uploadfile", Files.readAllBytes(exported.toPath())));
		service.copyApp(id);
		// The copy, the import and the original: each Owner keeps its one reference to its own Car.
		List<String> names = new ArrayList<>();
		for (App a : service.loadApps(0).getRes().subList(0, 3)) {
			names.add(a.getName());
			Database db = service.loadAppFully(a.getId()).getRes().get(0).getDatabases().get(0);
			assertEquals(PlatformTypeObject.values()[5], db.getPlatforms().get(0).getPlatformType());
			List<Reference> refs = db.getTables().get(0).getReferences();
			assertEquals(1, refs.size());
			assertEquals(db.getTables().get(1).getId(), refs.get(0).getTargetTableId());
		}
		assertEquals(Arrays.asList("Exported Copy", "Exported", "Exported"), names);

		assertEquals("Content is invalid", post("import", "otherfield", "{}".getBytes()));
	}

	@Test
	public void automateGeneratesAStoredAppAndRefusesOthers() throws Exception {
		File out = new File(home, "automated");
		int id = savedAppId(service, "Automated", out.getPath());
		assertEquals("200 OK", get("automate?id=" + id));
		assertTrue(new File(out, "db.sql").exists());
		assertEquals(500, Integer.parseInt(get("automate?id=999999").substring(0, 3)));
		assertEquals(500, Integer.parseInt(get("automate?id=abc").substring(0, 3)));
	}

	@Test
	public void hostPageAndModuleAreServed() throws Exception {
		String page = get("../index.html");
		assertTrue(page, page.startsWith("200 ") && page.contains("generatorapp.nocache.js"));
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String post(String path, String field, byte[] content) throws Exception {
		String boundary = "----generatorapp";
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"app.jsonschema\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
