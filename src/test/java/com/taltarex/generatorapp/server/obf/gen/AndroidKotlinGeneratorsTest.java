package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.project;
import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.props;
import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Task;
import com.taltarex.generatorapp.testutil.SampleModel;

/**
 * Platform types 16 (Kotlin, greenDAO style), 34 (Kotlin, ObjectBox) and 15 (Kotlin, Room) as
 * doGenerate runs them, into the minimal Android project of the type 2 test.
 */
public class AndroidKotlinGeneratorsTest {
	static final String SRC = AndroidAppGeneratorTest.SRC;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File run(int type, Task task, String... props) throws IOException {
		File root = project(tmp);
		BasicGenerator g = type == 16 ? new AndroidKotlinGenerator(SampleModel.database(), root, props(props), task)
				: type == 34 ? new KotlinEntityGenerator(SampleModel.database(), root, props(props), task)
				: new RoomAppGenerator(SampleModel.database(), root, props(props), task);
		g.generate();
		try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
			assertEquals("no .java file", 0, files.filter(f -> f.toString().endsWith(".java")).count());
		}
		assertAllKotlin(root);
		return root;
	}

	/** Every generated .kt file is Kotlin: outside comments no Java class header, modifier run, 'new' or ';'-ended return. */
	private static void assertAllKotlin(File root) throws IOException {
		try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
			for (java.nio.file.Path p : files.filter(f -> f.toString().endsWith(".kt")).collect(Collectors.toList())) {
				for (String line : Files.readAllLines(p)) {
					assertFalse(p + ": " + line, !line.trim().startsWith("//") && line.matches(".*\\b(extends|implements) .*\\{\\s*"
							+ "|\\s*((public|private|protected) )+(static|final|abstract) .*|.*\\bnew [A-Z]\\w*[(<].*|\\s*return .*;\\s*"));
				}
			}
		}
	}

	/** What all three write alike: listeners, adapter, view model, UI, App and IO in Kotlin. */
	private static void assertKotlinUi(File root) throws IOException {
		String listener = read(root, SRC + "ui/owner/OwnerActionsListener.kt");
		assertTrue(listener, listener.startsWith("package com.example.shop.ui.owner\n")
				&& listener.contains("interface OwnerActionsListener : ActionsListener<Owner> {\n    fun onItemClickedForCars(mItem: Owner)"));
		assertTrue(read(root, SRC + "util/ActionsListener.kt").startsWith("package com.example.shop.util\n"));
		assertTrue(read(root, SRC + "App.kt").contains("open class App : Application()"));
		assertTrue(read(root, SRC + "util/IO.kt").startsWith("package com.example.shop.util\n"));
		assertTrue(read(root, SRC + "ui/car/CarAdapter.kt").contains("holder.mContentView.text = \"${holder.mItem!!.model}\""));
		String viewModel = read(root, SRC + "ui/car/CarViewModel.kt");
		assertTrue(viewModel, viewModel.contains("open class CarViewModel : BaseViewModel<Car>()") && viewModel.contains("fun loadOwner(id: Int) {"));
		assertTrue(read(root, SRC + "ui/BaseViewModel.kt").contains("abstract class BaseViewModel<T> : ViewModel() {"));
		assertTrue(read(root, SRC + "ui/car/CarDetailActivity.kt").contains("open class CarDetailActivity : AppCompatActivity()"));
		String detail = read(root, SRC + "ui/car/CarDetailFragment.kt");
		assertTrue(detail, detail.startsWith("package com.example.shop.ui.car\n") && detail.contains("colourArr.add(getString(R.string.red))")
				&& detail.contains("fieldModel?.post { fieldModel?.requestFocus() }") && !detail.contains(".MainActivity\n"));
		assertTrue(read(root, SRC + "ui/car/CarListActivity.kt").startsWith("package com.example.shop.ui.car\n"));
		assertTrue(read(root, SRC + "ui/car/CarListFragment.kt").contains("setTitle(R.string.cars)"));
		String strings = read(root, "app/src/main/res/values/strings.xml");
		assertTrue(strings, strings.contains("name=\"cars\"") && strings.contains("name=\"red\""));
		String repo = read(root, SRC + "repo/CarDaoRepository.kt");
		assertTrue(repo, repo.startsWith("package com.example.shop.repo\n") && repo.contains("interface CarDaoRepository : BaseDaoRepository<Car>")
				&& repo.contains("fun loadOwnerCars(owner: Owner, limit: Long, offset: Long,"));
		assertTrue(read(root, SRC + "repo/BaseDaoRepository.kt").contains("interface BaseDaoRepository<T>"));
		assertTrue(read(root, SRC + "repo/db/CarDaoDbRepository.kt").contains("package com.example.shop.repo.db\n"));
	}

	@Test
	public void type16WritesTheKotlinGreenDaoApp() throws IOException {
		File root = run(16, null);
		assertKotlinUi(root);
		String car = read(root, SRC + "model/Car.kt");
		assertTrue(car, car.contains("class Car : Serializable {") && car.contains("var colour: Int ? = null") && car.contains("var ownerId: Int  = 0"));
		assertTrue(read(root, SRC + "model/Colour.kt").contains("val RED = Colour(\"red\")"));
		String dao = read(root, SRC + "db/CarDao.kt");
		assertTrue(dao, dao.contains("class CarDao : AbstractDao<Car, Long>") && dao.contains("stmt.bindLong(1, id)")
				&& dao.contains("cursor.getString(offset + 1)"));
		assertTrue(dao, dao.contains("entity.colour = if(cursor.isNull(offset + 3)) 0 else cursor.getInt(offset + 3)\n")
				&& dao.contains("entity.ownerId = if( cursor.isNull(offset + 5)) 0 else cursor.getInt(offset + 5)\n") && dao.contains("entity.id = rowId\n"));
		assertTrue(read(root, SRC + "db/DaoSession.kt").contains("val carDao: CarDao"));
		String master = read(root, SRC + "db/DaoMaster.kt");
		assertTrue(master, master.contains("class DaoMaster(db: SQLiteDatabase) : AbstractDaoMaster(db, SCHEMA_VERSION)")
				&& master.contains("DaoMaster.DevOpenHelper(context, \"shop-db\", null)") && !master.contains("factory!!"));
		assertTrue(read(root, SRC + "ui/car/CarLiveData.kt").contains("return session.carDao.loadAll()"));
		assertTrue(read(root, "app/build.gradle").contains("de.greenrobot:greendao"));
	}

	@Test
	public void type34WritesTheObjectBoxKotlinApp() throws IOException {
		File root = run(34, null);
		assertKotlinUi(root);
		String car = read(root, SRC + "model/Car.kt");
		assertTrue(car, car.contains("import io.objectbox.annotation.Entity") && car.contains("@Entity\nclass Car")
				&& car.contains("@NameInDb(\"id\")\n    @Id\n    var id: Long"));
		assertTrue(read(root, SRC + "db/BoxStoreUtil.kt").contains("object BoxStoreUtil {"));
		assertFalse(new File(root, SRC + "db/CarDao.kt").exists() || new File(root, SRC + "db/DaoSession.kt").exists());
		assertTrue(read(root, SRC + "ui/car/CarLiveData.kt").contains("BoxStoreUtil.getInstance(application).boxFor(Car::class.java)"));
		assertTrue(read(run(34, null, "switchUIMode", "MaterialUI"), SRC + "ui/car/CarDetailFragment.kt").contains("import androidx.lifecycle.ViewModelProvider\n"));
	}

	@Test
	public void type15WritesTheKotlinRoomApp() throws IOException {
		File root = run(15, null);
		assertKotlinUi(root);
		String car = read(root, SRC + "model/Car.kt");
		assertTrue(car, car.startsWith("package com.example.shop.model\n") && car.contains("@Entity(tableName = \"Car\")\nopen class Car")
				&& car.contains("var colour: Int ? = null"));
		String colour = read(root, SRC + "model/Colour.kt");
		assertTrue(colour, colour.startsWith("package com.example.shop.model\n") && colour.contains("val GREEN = Colour(\"green\")"));
		assertTrue(read(root, SRC + "db/Converters.kt").contains("import androidx.room.TypeConverter"));
		String db = read(root, SRC + "db/ShopDatabase.kt");
		assertTrue(db, db.contains("entities = arrayOf(Owner::class, Car::class), version = 1,")
				&& db.contains("abstract class ShopDatabase : RoomDatabase()") && db.contains("abstract fun carDao(): CarDao"));
		String dao = read(root, SRC + "db/CarDao.kt");
		assertTrue(dao, dao.contains("@Dao\ninterface CarDao {") && dao.contains("fun loadCar(id: Long): Car")
				&& dao.contains("fun loadOwnerCarsSync(ownerId: Int, offset: Long, limit: Long): List<CarData>"));
		assertTrue(read(root, SRC + "ui/car/CarListFragment.kt").contains("import androidx.room.Room\n\nimport com.example.shop.db.ShopDatabase\n"));
		// a repository that is already as generated is left as it is
		File repository = new File(root, SRC + "repo/db/CarDaoDbRepository.kt");
		repository.setLastModified(0);
		new RoomAppGenerator(SampleModel.database(), root, props(), null).generate();
		assertEquals(0, repository.lastModified());
		String gradle = read(root, "app/build.gradle");
		assertTrue(gradle, gradle.startsWith("apply plugin: 'kotlin-kapt'\n") && gradle.contains("kapt 'androidx.room:room-compiler")
				&& gradle.contains("junit:junit:4.12") && !gradle.contains("paging"));
	}

	@Test
	public void type15AddsAndroidXPagingAndWritesEveryValueOfAGroup() throws IOException {
		File root = run(15, null, "switchDependencyMode", "AndroidX", "switchPagingMode", "PagingAPI");
		assertTrue(read(root, "app/build.gradle").contains(" implementation 'androidx.paging:paging-runtime:2.0.0'\n"));

		Database db = SampleModel.database();
		for (PropertyValue value : db.getTables().get(1).getProperties().get(3).getPropertyValueGroup().getPropertyValues()) {
			value.setType(PropertyTypeObject.Bool.ordinal());
			value.setValue(String.valueOf(value.getName().equals("RED")));
		}
		File bools = project(tmp);
		new RoomAppGenerator(db, bools, props(), null).generate();
		String colour = read(bools, SRC + "model/Colour.kt");
		assertTrue(colour, colour.contains("(val field: Boolean) {\n    companion object {\n        val RED = Colour(true)\n        val GREEN = Colour(false)\n"));
	}

	@Test
	public void dependencyInjectionWritesTheKotlinDaggerFiles() throws IOException {
		for (int type : new int[] {16, 15}) {
			File root = run(type, null, "isDependencyInjection", "true");
			String injector = read(root, SRC + "di/AppInjector.kt");
			assertTrue(injector, injector.startsWith("package com.example.shop.di\n") && injector.contains("object AppInjector {")
					&& injector.contains("DaggerAppComponent.builder().application(app).build().inject(app)\n"));
			assertTrue(read(root, SRC + "di/ActivityModule.kt").contains("fun contributeCarListActivity(): CarListActivity"));
			assertTrue(read(root, SRC + "di/FragmentModule.kt").contains("fun contributeCarListFragment(): CarListFragment"));
			assertTrue(read(root, SRC + "di/AppComponent.kt").contains("internal interface AppComponent {"));
			assertTrue(read(root, SRC + "di/Injectable.kt").equals("package com.example.shop.di\n\ninterface Injectable\n"));
			for (String f : new String[] {"AppModule", "ViewModelModule", "ViewModelKey"}) {
				assertTrue(f, read(root, SRC + "di/" + f + ".kt").startsWith("package com.example.shop.di\n"));
			}
		}
	}

	@Test
	public void restModesPickTheKotlinServicesAndTheApiRepository() throws IOException {
		for (int type : new int[] {16, 15}) {
			File simple = run(type, null, "switchREST", "RestSimple");
			assertTrue(read(simple, SRC + "repo/api/CarDaoApiRepository.kt").contains("Services.carService.getCars(offset, limit).execute()"));
			assertFalse(new File(simple, SRC + "api/CarService.kt").exists() || new File(simple, SRC + "api/Services.kt").exists());

			File getPost = run(type, null, "switchREST", "RestGetPostRetrofit");
			String service = read(getPost, SRC + "api/CarService.kt");
			assertTrue(service, service.contains("@POST(\"saveOrUpdateCar\")") && !service.contains("@DELETE")
					&& service.contains("@GET(\"ownerCars/{id}/\")") && service.contains("fun saveOrUpdateCar(@Body car: Car)"));
			assertTrue(read(getPost, SRC + "api/Services.kt").contains("object Services {"));
			assertTrue(read(getPost, SRC + "api/ENV.kt").contains("enum class Envs : ENV {"));
			assertTrue(read(getPost, SRC + "api/FlavorEnv.kt").contains("val flavorEnv = com.example.shop.api.ENV.Envs.LOCAL"));
			assertTrue(read(getPost, "app/build.gradle").contains("com.squareup.retrofit2:retrofit"));

			File full = run(type, null, "switchREST", "RestFullRetrofit");
			String fullService = read(full, SRC + "api/CarService.kt");
			assertTrue(fullService, fullService.contains("@DELETE(\"cars/{id}/\")") && fullService.contains("@GET(\"ownerCars/{id}\")"));
		}
	}

	@Test
	public void legacyNavigationTestingPagingAndTheTaskVersion() throws IOException {
		assertTrue(read(run(16, null, "switchDependencyMode", "Legacy"), SRC + "repo/db/CarDaoDbRepository.kt")
				.contains("import android.arch.lifecycle.MutableLiveData\n"));
		Task task = new Task();
		task.setVersion(3);
		File room = run(15, task, "switchDependencyMode", "Legacy", "switchNavigationMode", "SideBar/NavigationDrawer", "isTestingIncluded", "true",
				"switchPagingMode", "PagingAPI");
		assertTrue(read(room, SRC + "ui/car/CarDetailFragment.kt").contains("import com.example.shop.MainActivity\n"));
		assertTrue(new File(room, SRC + "ui/car/CarTestUI.kt").exists() && new File(room, SRC + "ui/owner/OwnerTestDB.kt").exists());
		assertTrue(read(room, SRC + "db/Converters.kt").contains("import android.arch.persistence.room.TypeConverter\n"));
		String db = read(room, SRC + "db/ShopDatabase.kt");
		assertTrue(db, db.contains("@android.arch.persistence.room.Database(") && db.contains("version = 3,"));
		String gradle = read(room, "app/build.gradle");
		assertTrue(gradle, gradle.contains("android.arch.persistence.room:compiler") && gradle.contains("android.arch.paging:runtime"));
	}
}
