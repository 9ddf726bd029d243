package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/**
 * Platform type 2 as doGenerate runs it, into the minimal Android project a user points it at.
 */
public class AndroidAppGeneratorTest {
	static final String SRC = "app/src/main/java/com/example/shop/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An Android project with a manifest and an app/build.gradle, as the user's IDE made it. */
	static File project(TemporaryFolder tmp) throws IOException {
		File root = tmp.newFolder();
		File main = new File(root, "app/src/main");
		main.mkdirs();
		Files.write(new File(main, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.example.shop\">\n    <application android:label=\"Shop\">\n    </application>\n</manifest>\n").getBytes());
		Files.write(new File(root, "app/build.gradle").toPath(),
				"apply plugin: 'com.android.application'\n\ndependencies {\n    implementation 'junit:junit:4.12'\n}\n".getBytes());
		return root;
	}

	static List<com.taltarex.generatorapp.shared.model.PlatformProperty> props(String... more) {
		List<String> all = new ArrayList<>(Arrays.asList("applicationPackage", "com.example.shop"));
		all.addAll(Arrays.asList(more));
		return SampleModel.properties(all.toArray(new String[0]));
	}

	private File run(String... props) throws IOException {
		File root = project(tmp);
		new AndroidAppGenerator(SampleModel.database(), root, props(props), null).generate();
		assertAllJava(root);
		return root;
	}

	static String read(File root, String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()));
	}

	/** Every generated .java file is Java: package and import lines end with ';', no Kotlin declarations. */
	static void assertAllJava(File root) throws IOException {
		try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
			for (java.nio.file.Path p : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
				for (String line : Files.readAllLines(p)) {
					assertFalse(p + ": " + line, line.matches("\\s*(package|import) .*[^;\\s]\\s*")
							|| line.matches("\\s*(override |open |abstract |private )*(fun|val|object) .*") || line.contains("kotlinx."));
				}
			}
		}
	}

	/** Compiles the given generated files with the JDK's compiler. */
	static void assertCompiles(File root, String... paths) throws IOException {
		List<String> args = new ArrayList<>(Arrays.asList("-d", tmpDir(root)));
		for (String p : paths) {
			args.add(new File(root, p).getPath());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	private static String tmpDir(File root) {
		File out = new File(root, "classes");
		out.mkdirs();
		return out.getPath();
	}

	@Test
	public void writesTheJavaAppForTheSampleModel() throws IOException {
		File root = run();
		String car = read(root, SRC + "model/Car.java");
		assertTrue(car, car.contains("public class Car ") && car.contains("private Colour colour;") && car.contains("private Owner owner;"));
		assertTrue(read(root, SRC + "model/Owner.java").contains("public List<Car> getCars()"));
		String colour = read(root, SRC + "model/Colour.java");
		assertTrue(colour, colour.contains("public static final Colour RED = new\tColour(\"red\");") && colour.contains("Colour GREEN"));
		assertCompiles(root, SRC + "model/Car.java", SRC + "model/Owner.java", SRC + "model/Colour.java",
				SRC + "api/QueryResult.java", SRC + "api/RestResult.java");

		String dao = read(root, SRC + "db/CarDao.java");
		assertTrue(dao, dao.contains("public class CarDao extends AbstractDao<Car, Long>") && dao.contains("\"'colour' ")
				&& dao.contains("new Property(5, Integer.class, \"owner_id\""));
		assertTrue(dao, dao.contains("entity.setPrice(cursor.isNull(offset + 2) ? null : "));
		assertTrue(read(root, SRC + "db/DaoMaster.java").contains("class DaoMaster"));
		assertTrue(read(root, SRC + "repo/CarDaoRepository.java").contains("void loadOwnerCars(Owner owner, long limit, long offset"));
		assertTrue(read(root, SRC + "repo/db/CarDaoDbRepository.java").contains("public class CarDaoDbRepository implements CarDaoRepository"));
		assertTrue(read(root, SRC + "ui/car/CarViewModel.java").contains("public class CarViewModel extends BaseViewModel<Car>"));
		assertTrue(read(root, SRC + "ui/BaseViewModel.java").contains("public abstract class BaseViewModel<T> extends ViewModel"));
		assertTrue(read(root, SRC + "ui/car/CarLiveData.java").contains("return session.getCarDao().loadAll();"));
		assertTrue(read(root, SRC + "ui/car/CarDetailFragment.java").contains("public class CarDetailFragment"));
		assertTrue(read(root, SRC + "ui/car/CarListActivity.java").contains("setTitle(R.string.cars);"));
		assertTrue(read(root, SRC + "ui/car/CarListFragment.java").contains("toolbar.setTitle(R.string.cars);"));
		String listFragment = read(root, SRC + "ui/car/CarListFragment.java");
		assertTrue(listFragment, listFragment.contains("import androidx.fragment.app.Fragment;")
				&& listFragment.contains("model = new ViewModelProvider(this).get(CarViewModel.class);"));
		assertFalse(read(root, SRC + "ui/car/CarDetailFragment.java").contains("android.arch."));
		assertTrue(read(root, SRC + "ui/car/CarAdapter.java").contains("public class CarAdapter"));
		assertTrue(read(root, SRC + "ui/owner/OwnerActionsListener.java").contains("extends ActionsListener<Owner>"));

		assertTrue(read(root, "app/src/main/res/layout/car_list.xml").contains("android:id=\"@+id/no_cars\""));
		String strings = read(root, "app/src/main/res/values/strings.xml");
		assertTrue(strings, strings.contains("name=\"no_cars\"") && strings.contains("name=\"cars\"") && strings.contains("name=\"red\""));
		assertFalse(strings, strings.contains("carses"));
		String manifest = read(root, "app/src/main/AndroidManifest.xml");
		assertTrue(manifest, manifest.contains("android:name=\".ui.car.CarListActivity\"") && manifest.contains(".ui.owner.OwnerDetailActivity"));
		assertFalse(manifest.contains("MainActivity"));
		String gradle = read(root, "app/build.gradle");
		assertTrue(gradle, gradle.contains("implementation 'de.greenrobot:greendao:2.1.0'")
				&& gradle.contains("androidx.lifecycle:lifecycle-extensions") && gradle.contains("junit:junit:4.12")
				&& !gradle.contains("com.android.support:"));
		assertFalse(new File(root, SRC + "api/Services.java").exists() || new File(root, SRC + "di").list().length > 1);
	}

	@Test
	public void restModesPickTheServicesAndTheApiRepository() throws IOException {
		File simple = run("switchREST", "RestSimple");
		assertEquals("package com.example.shop.api;\n", read(simple, SRC + "api/CarService.java"));
		assertTrue(read(simple, SRC + "repo/api/CarDaoApiRepository.java").contains("Services.getCarService().getCars(offset, limit)"));
		assertFalse(new File(simple, SRC + "api/Services.java").exists());

		File getPost = run("switchREST", "RestGetPostRetrofit");
		String service = read(getPost, SRC + "api/CarService.java");
		assertTrue(service, service.contains("@POST(\"saveOrUpdateCar\")") && service.contains("saveOrUpdateCar(@Body Car car);"));
		assertTrue(read(getPost, SRC + "api/Services.java").contains("public static CarService getCarService()"));
		assertTrue(read(getPost, SRC + "api/ENV.java").contains("enum Envs implements ENV"));
		assertTrue(read(getPost, SRC + "api/FlavorEnv.java").contains("com.example.shop.api.ENV.Envs.LOCAL;"));
		assertTrue(read(getPost, "app/build.gradle").contains("com.squareup.retrofit2:retrofit"));
		assertCompiles(getPost, SRC + "api/ENV.java", SRC + "api/FlavorEnv.java");

		File full = run("switchREST", "RestFullRetrofit");
		assertTrue(read(full, SRC + "api/CarService.java").contains("@DELETE(\"cars/{id}/\")"));
		assertTrue(read(full, SRC + "repo/api/CarDaoApiRepository.java").contains("Services.getCarService().deleteCar(car[0].getId())"));
	}

	@Test
	public void dependencyInjectionWritesTheDaggerFiles() throws IOException {
		File root = run("isDependencyInjection", "true");
		assertTrue(read(root, SRC + "di/AppComponent.java").contains("interface AppComponent"));
		assertTrue(read(root, SRC + "di/ActivityModule.java").contains("abstract CarListActivity contributeCarListActivity();"));
		assertTrue(read(root, SRC + "di/AppInjector.java").contains("DaggerAppComponent.builder().application(app).build().inject(app);"));
		String snippets = read(root, SRC + "di/Snippets.txt");
		assertTrue(snippets, snippets.contains("provideCarsDbRepository(AppExecutors appExecutors) {\n\t\t\t\treturn new CarsDbRepository(appExecutors);"));
		for (String f : new String[] {"AppModule", "FragmentModule", "ViewModelModule", "Injectable", "ViewModelKey"}) {
			assertTrue(f, read(root, SRC + "di/" + f + ".java").startsWith("package com.example.shop.di;"));
		}
	}

	@Test
	public void uiDependencyNavigationAndTestingSwitches() throws IOException {
		File root = run("switchUIMode", "MaterialUI", "switchDependencyMode", "Legacy",
				"switchNavigationMode", "SideBar/NavigationDrawer", "isTestingIncluded", "true", "isGenerateExtIfNotExist", "true");
		// the extensions and the drawer's activity are Kotlin, beside the Java app
		assertTrue(read(root, SRC + "MainActivity.kt").contains("class MainActivity : AppCompatActivity(),"));
		assertTrue(read(root, SRC + "ui/ext/car/CarListFragmentExt.kt").contains("class CarListFragmentExt: CarListFragment() {"));
		assertTrue(read(root, "app/src/main/res/layout/activity_car_list.xml").contains("<android.support.design.widget.AppBarLayout"));
		assertTrue(read(root, SRC + "repo/db/CarDaoDbRepository.java").contains("import android.arch.lifecycle.MutableLiveData;"));
		assertTrue(read(root, "app/build.gradle").contains("android.arch.lifecycle:extensions"));
		String manifest = read(root, "app/src/main/AndroidManifest.xml");
		assertTrue(manifest, manifest.contains("<activity android:name=\".MainActivity\"") && manifest.contains("android.intent.category.LAUNCHER"));
		assertTrue(new File(root, SRC + "ui/car/CarTestDB.java").exists() && new File(root, SRC + "ui/owner/OwnerTestUI.java").exists());
	}
}
