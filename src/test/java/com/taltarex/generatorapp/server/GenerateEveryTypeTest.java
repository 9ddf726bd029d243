package com.taltarex.generatorapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.testutil.SampleModel;
import com.taltarex.generatorapp.testutil.TempHome;

/** Generate, as the client asks for it, of an app with one platform of every type. */
public class GenerateEveryTypeTest {
	private static final List<Integer> NO_OUTPUT = Arrays.asList(18, 27, 39, 40);
	private static final List<Integer> NO_GENERATOR = Arrays.asList(24, 25, 28);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void home() {
		TempHome.init();
	}

	private static void write(File dir, String path, String text) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The folder a user of that platform points it at, laid out as the framework lays it out. */
	private File path(int type, List<String> props) throws IOException {
		File root = tmp.newFolder("type" + type);
		switch (type) {
		case 2: case 13: case 15: case 16: case 33: case 34:
			write(root, "app/src/main/AndroidManifest.xml", "<manifest package=\"com.example.shop\">\n<application>\n</application>\n</manifest>\n");
			write(root, "app/build.gradle", "dependencies {\n}\n");
			return root;
		case 11: case 17:
			write(root, "angular.json", "{\"styles\": [\n  \"src/styles.css\"\n]}\n");
			write(root, "src/assets/i18n/en.json", "{}");
			write(root, "src/app/app.module.ts", "@NgModule({\n  declarations: [\n  ],\n  imports: [\n  ],\n  providers: [],\n})\nexport class AppModule { }\n");
			props.addAll(Arrays.asList("i18nFile", new File(root, "src/assets/i18n/en.json").getPath()));
			return new File(root, "src/app");
		case 26:
			// a solution folder holds <name>.Android, .iOS and .UWP
			for (String p : new String[] { "Shop.Android", "Shop.iOS", "Shop.UWP" }) {
				new File(root, "Shop/" + p).mkdirs();
			}
			return new File(root, "Shop");
		case 35:
			write(root, "pubspec.yaml", "name: shop\ndependencies:\n  flutter:\n    sdk: flutter\n");
			return new File(root, "lib");
		case 10:
			write(root, "com/shop/i18n/messages.properties", "");
			return root;
		case 12:
			return tmp.newFolder("type12", "WebContent");
		default:
			return root;
		}
	}

	@Test
	public void everyMappedTypeWritesItsOutputAndTheOthersReportTheirFailure() throws IOException {
		GreetingServiceImpl service = new GreetingServiceImpl();
		App app = GreetingServiceImplTest.saved(service, "Everything");
		Table owner = app.getDatabases().get(0).getTables().get(0);
		Table car = app.getDatabases().get(0).getTables().get(1);
		Reference ref = new Reference();
		ref.setReferenceType(1);
		ref.setSourceTableId(owner.getId());
		ref.setSourceProperty(owner.getProperties().get(0).getId());
		ref.setTargetTableId(car.getId());
		ref.setTargetProperty(car.getProperties().get(5).getId());
		owner.getReferences().add(ref);

		List<File> paths = new ArrayList<>();
		for (int type = 0; type < PlatformTypeObject.values().length; type++) {
			List<String> props = new ArrayList<>(Arrays.asList("modelPackage", "com.shop.model", "daoPackage", "com.shop.dao",
					"uiPackage", "com.shop.ui", "i18nPackage", "com.shop.i18n", "applicationPackage", "com.example.shop",
					"modelSubDirectory", "model", "daoSubDirectory", "dao"));
			File path = path(type, props);
			paths.add(path);
			Platform platform = new Platform();
			platform.setPath(path.getPath());
			platform.setPlatformType(PlatformTypeObject.values()[type]);
			platform.getPlatformProperties().addAll(SampleModel.properties(props.toArray(new String[0])));
			app.getDatabases().get(0).getPlatforms().add(platform);
		}
		service.saveApp(app);

		String messages = service.generate(app).getMessage();
		for (int type = 0; type < paths.size(); type++) {
			List<File> files;
			try (Stream<java.nio.file.Path> walk = Files.walk(paths.get(type).toPath())) {
				files = walk.map(java.nio.file.Path::toFile).filter(File::isFile).collect(Collectors.toList());
			}
			boolean wroteCar = false;
			for (File f : files) {
				wroteCar |= f.getName().toLowerCase().contains("car") || new String(Files.readAllBytes(f.toPath())).contains("Car");
			}
			assertEquals("type " + type + ": " + files, !NO_OUTPUT.contains(type) && !NO_GENERATOR.contains(type), wroteCar);
		}
		// each type with no generator ends in the message the code records; the others still ran
		assertEquals(messages, NO_GENERATOR.size(), messages.split("\"generator\" is null").length - 1);
		assertTrue(messages, messages.startsWith("[") && messages.split(",").length == NO_GENERATOR.size());
	}
}
