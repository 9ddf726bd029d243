package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.SRC;
import static com.taltarex.generatorapp.server.obf.gen.AndroidAppGeneratorTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/**
 * Platform type 13 (Android Java with Room) as doGenerate runs it.
 */
public class RoomCodeGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File run(String... props) throws IOException {
		File root = AndroidAppGeneratorTest.project(tmp);
		new RoomCodeGenerator(SampleModel.database(), root, AndroidAppGeneratorTest.props(props), null).generate();
		AndroidAppGeneratorTest.assertAllJava(root);
		return root;
	}

	@Test
	public void writesTheRoomEntitiesDaosAndDatabase() throws IOException {
		File root = run();
		String car = read(root, SRC + "model/Car.java");
		assertTrue(car, car.contains("@Entity(tableName = \"Car\")") && car.contains("@PrimaryKey(autoGenerate = true)")
				&& car.contains("@ColumnInfo(name = \"owner_id\")\tprivate int ownerId;") && car.contains("@Ignore\tprivate Owner owner;")
				&& car.contains("private Colour colour;"));
		assertTrue(read(root, SRC + "model/Colour.java").contains("public static final Colour GREEN = new\tColour(\"green\");"));
		String dao = read(root, SRC + "db/CarDao.java");
		assertTrue(dao, dao.contains("@Dao\npublic interface CarDao") && dao.contains("@Query(\"SELECT * FROM Car LIMIT :offset, :limit\")")
				&& dao.contains("public void deleteCars(Car... car);"));
		assertFalse(dao.contains("DataSource.Factory"));
		String database = read(root, SRC + "db/ShopDatabase.java");
		assertTrue(database, database.contains("entities = {Owner.class, Car.class}") && database.contains("public abstract CarDao carDao();")
				&& database.contains("import androidx.room.*;") && database.contains("@androidx.room.Database("));
		String converters = read(root, SRC + "db/Converters.java");
		assertTrue(converters, converters.contains("public static Date fromTimestamp(Long value)") && converters.contains("import androidx.room.TypeConverter;"));
		assertTrue(read(root, SRC + "repo/db/CarDaoDbRepository.java").contains("ShopDatabase.getDatabase().carDao().insertCars(car[0]);"));
		// a repository that is already as generated is left as it is
		File repository = new File(root, SRC + "repo/db/CarDaoDbRepository.java");
		repository.setLastModified(0);
		new RoomCodeGenerator(SampleModel.database(), root, AndroidAppGeneratorTest.props(), null).generate();
		assertEquals(0, repository.lastModified());
		assertFalse(new File(root, SRC + "db/DaoSession.java").exists() || new File(root, SRC + "ui/car/CarLiveData.java").exists());
		String gradle = read(root, "app/build.gradle");
		assertTrue(gradle, gradle.contains("implementation 'androidx.room:room-runtime:2.0.0'")
				&& gradle.contains("annotationProcessor 'androidx.room:room-compiler:2.0.0'") && !gradle.contains("paging"));
	}

	@Test
	public void pagingApiSwitchesToDataSourceFactories() throws IOException {
		File root = run("switchPagingMode", "PagingAPI");
		assertTrue(read(root, SRC + "db/CarDao.java").contains("public DataSource.Factory<Integer, Car> loadAllCarsDS();"));
		assertTrue(read(root, SRC + "repo/db/CarDaoDbRepository.java").contains("return ShopDatabase.getDatabase().carDao().loadAllCarsDS();"));
		String viewModel = read(root, SRC + "ui/car/CarViewModel.java");
		assertTrue(viewModel, viewModel.contains("new LivePagedListBuilder(dataAccess.loadAllCarsDS(),")
				&& viewModel.contains("private LiveData<PagedList<Car>> cars;") && viewModel.contains("public LiveData<PagedList<Car>> getCars() {"));
		assertTrue(read(root, SRC + "ui/car/CarListFragment.java").contains("PagedListAdapter"));
		for (String list : new String[] {"CarListFragment", "CarListActivity"}) {
			String text = read(root, SRC + "ui/car/" + list + ".java");
			assertTrue(text, text.contains("import androidx.paging.PagedList;") && !text.contains("import androidx.PagedList;")
					&& !text.contains("android.arch."));
		}
		assertTrue(read(root, "app/build.gradle").contains("androidx.paging:paging-runtime:2.0.0"));
	}
}
