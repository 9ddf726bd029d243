package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinal 26, run into a Xamarin.Forms solution folder with its .Android, .iOS and .UWP projects. */
public class XamarinProjectGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesModelsDataStoresViewModelsPagesAndFileHandlers() throws Exception {
		File solution = tmp.newFolder("Shop");
		for (String platform : new String[] { "Android", "iOS", "UWP" }) {
			new File(solution, "Shop." + platform).mkdirs();
		}
		new XamarinProjectGenerator(SampleModel.database(), solution, null).generate();

		String car = read(solution, "Shop/Models/Car.cs");
		assertTrue(car, car.contains("namespace Shop.Models") && car.contains("[PrimaryKey, AutoIncrement]\n        public long Id { get; set; }")
				&& car.contains("public double Price { get; set; }") && car.contains("public Colour Colour { get; set; }"));
		assertTrue(read(solution, "Shop/Models/Colour.cs").contains("enum Colour\n    {\nRed, Green, "));
		// The public model exposes the enum, so the enum is public too.
		assertTrue(read(solution, "Shop/Models/Colour.cs").contains("public enum Colour"));
		String store = read(solution, "Shop/Services/CarSqliteDataStore.cs");
		assertTrue(store, store.contains("class CarSqliteDataStore : CarIDataStore") && store.contains("database.CreateTableAsync<Car>().Wait();"));
		assertTrue(read(solution, "Shop/Services/OwnerIDataStore.cs").contains("Owner"));
		// The detail page title is the display field.
		assertTrue(read(solution, "Shop/ViewModels/CarDetailViewModel.cs").contains("Title =  Car?.Model.ToString();"));
		assertTrue(read(solution, "Shop/Views/CarsPage.xaml").contains("ItemsSource=\"{Binding CarsList}\""));
		assertTrue(read(solution, "Shop.Android/AndroidFileHandler.cs").contains("[assembly: Dependency(typeof(AndroidFileHandler))]"));
		assertTrue(read(solution, "Shop.iOS/IosFileHandler.cs").contains("public class FileHelper : IFileHelper"));
		assertTrue(read(solution, "Shop.UWP/UWPFileHandler.cs").contains("public class FileHelper : IFileHelper"));
	}

	@Test
	public void storesOfATableWithoutKeysLookUpTheItemOrTheFirstOne() throws Exception {
		Database db = SampleModel.database();
		Property id = db.getTables().get(1).getProperties().get(0);
		id.setPrimaryKey(false);
		id.setAutoincrement(false);
		File solution = new File(tmp.getRoot(), "Shop");
		new XamarinProjectGenerator(db, solution, null).generate();
		String mock = read(solution, "Shop/Services/CarMockDataStore.cs");
		assertTrue(mock, mock.contains("Cars.Where( (Car arg) => arg == Car).FirstOrDefault();")
				&& mock.contains("Cars.Where((Car arg) => arg == Car).FirstOrDefault();") && mock.contains("Cars.FirstOrDefault(s => true));"));
		assertTrue(read(solution, "Shop/Services/CarAzureDataStore.cs").contains("await CarsTable.Where(s => true).ToListAsync();"));
		assertTrue(read(solution, "Shop/Services/CarSqliteDataStore.cs").contains("Car i = await database.GetAsync<Car>(s => true);"));
	}

	@Test
	public void createsThePlatformFoldersInAFreshFolder() throws Exception {
		File solution = new File(tmp.getRoot(), "Shop");
		new XamarinProjectGenerator(SampleModel.database(), solution, null).generate();
		// The .Android, .iOS and .UWP folders are created, in turn, before their handler is written.
		assertTrue(new File(solution, "Shop.UWP/UWPFileHandler.cs").isFile());
	}
}
