package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.AppNavigationItem;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Task;
import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinal 35, run into a Flutter project's lib folder (pubspec.yaml beside it). */
public class FlutterAppGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String PUBSPEC = "name: shop\ndependencies:\n  flutter:\n    sdk: flutter\n";

	private File lib(String project) throws Exception {
		ProjectFiles.write(tmp.getRoot(), project + "/pubspec.yaml", PUBSPEC);
		return new File(tmp.getRoot(), project + "/lib");
	}

	/** The four folders by name, the navigation mode, then the positional switches [5]..[10]. */
	private static String[] props(String navigation, String... switches) {
		String[] named = { "modelPackage", "model", "databasePackage", "db", "restPackage", "rest", "widgetPackage", "widget",
				"switchNavigationMode", navigation };
		String[] names = { "isNetwork", "isNetworkAndDb", "isFirebase", "isDao", "isWeb", "isLegacyNetwork" };
		String[] all = new String[named.length + 2 * switches.length];
		System.arraycopy(named, 0, all, 0, named.length);
		for (int i = 0; i < switches.length; i++) {
			all[named.length + 2 * i] = names[i];
			all[named.length + 2 * i + 1] = switches[i];
		}
		return all;
	}

	@Test
	public void writesModelsLocalDaoNetworkAndPages() throws Exception {
		File lib = lib("app");
		// A pubspec in the source folder itself gets the missing dependencies after the sdk line.
		ProjectFiles.write(lib, "pubspec.yaml", PUBSPEC);
		new FlutterAppGenerator(SampleModel.database(), lib,
				SampleModel.properties(props("", "true", "false", "false", "true", "false", "false")), null).generate();

		String owner = read(lib, "model/Owner.dart");
		assertTrue(owner, owner.contains("class Owner extends JsonModel {") && owner.contains("static final dbCars = \"cars\";")
				&& owner.contains("List<Car>? cars = <Car>[];") && owner.contains("int? countCars = 0;")
				&& owner.contains("import 'package:shop/model/Car.dart';"));
		// dates travel as the epoch milliseconds fromJson reads
		String car = read(lib, "model/Car.dart");
		assertTrue(car, car.contains("bought : DateTime.fromMillisecondsSinceEpoch(map[dbBought] as int),")
				&& car.contains("dbBought: bought.millisecondsSinceEpoch,"));
		assertTrue(read(lib, "model/Colour.dart").contains("enum Colour { \n   red, \n   green}"));
		String schema = read(lib, "db/ShopDatabase.dart");
		assertTrue(schema, schema.contains("\"CREATE TABLE car (\"") && schema.contains("\"${Car.dbPrice} REAL  ,\""));
		String dao = read(lib, "db/CarDao.dart");
		assertTrue(dao, dao.contains("class CarDao extends DataAccess<Car> {") && dao.contains("Future<Car> get(Object id) async {"));
		String ownerDao = read(lib, "db/OwnerDao.dart");
		assertTrue(ownerDao, ownerDao.contains("(select count(car2.${Car.dbOwnerId}) from car as car2 where car2.${Car.dbOwnerId} = owner.id ) as countCars"));
		String network = read(lib, "rest/CarNetwork.dart");
		assertTrue(network, network.contains("class CarNetwork extends DataAccess<Car> {")
				&& network.contains("Future<Result<Car>> getCarsByOwner(Owner owner,int offset, int limit)")
				&& network.contains("Uri.https(HOST,  ITEM + \"getCarsByOwner\", { \"limit\""));
		assertTrue(read(lib, "viewModel/CarViewModel.dart").contains("final CarNetwork dao = CarNetwork.instance();"));
		String addEdit = read(lib, "widget/CarAddEdit.dart");
		assertTrue(addEdit, addEdit.contains("class CarAddEdit extends StatefulWidget {")
				&& addEdit.contains("widget.carState.detail!.colour = colours!.indexOf(selectedColour!);"));
		assertTrue(read(lib, "widget/CarDetails.dart").contains("class CarDetails extends StatefulWidget {"));
		assertTrue(read(lib, "widget/CarList.dart").contains("class CarList extends StatefulWidget {"));
		assertTrue(read(lib, "widget/OwnerListItem.dart").contains("class OwnerListItem extends StatefulWidget {"));
		String main = read(lib, "main.dart");
		assertTrue(main, main.contains("import 'package:shop/widget/CarList.dart';") && main.contains("import 'package:shop/widget/ShopDrawer.dart';")
				&& main.contains("'/CarList': (context) => CarList(),") && main.contains("'/': (context) => OwnerList(),"));
		assertTrue(read(lib, "widget/ShopDrawer.dart").contains("shopDrawer(BuildContext context) {"));
		assertTrue(read(lib, "i18n/intl_en.arb").contains("\"Cars\": \"Cars\","));
		assertTrue(read(lib, "../pubspec.yaml").equals(PUBSPEC));
		String inner = read(lib, "pubspec.yaml");
		assertTrue(inner, inner.startsWith(PUBSPEC) && inner.contains("\n  sqflite: any\n"));
	}

	@Test
	public void aTableWithoutKeysGetsItsFirstRow() throws Exception {
		File lib = lib("keyless");
		ProjectFiles.write(lib, "pubspec.yaml", PUBSPEC);
		Database db = SampleModel.database();
		Property id = db.getTables().get(0).getProperties().get(0);
		id.setPrimaryKey(false);
		id.setAutoincrement(false);
		new FlutterAppGenerator(db, lib, SampleModel.properties(props("", "true", "false", "false", "true", "false", "false")), null).generate();
		String dao = read(lib, "db/OwnerDao.dart");
		assertTrue(dao, dao.contains(" = owner.id ) as countCars  FROM owner   \", []).then((res) {"));
	}

	@Test
	public void defaultSwitchesWriteFirebaseNetworkAndDbIndexedDbAndThePubspec() throws Exception {
		// Fewer than ten properties: network, network-and-db, firebase, web and legacy on, no local dao.
		File lib = lib("web");
		Task task = new Task();
		for (int i = 0; i < 2; i++) {
			AppNavigationItem item = new AppNavigationItem();
			item.setDataModelId(i == 0 ? SampleModel.CAR_ID : SampleModel.OWNER_ID);
			item.setOrderNumberInTheNavigation(i);
			item.setNavigationType(3);
			task.getAppNavigationItems().add(item);
		}
		new FlutterAppGenerator(SampleModel.database(), lib, SampleModel.properties(props("SideBar/NavigationDrawer")), task).generate();

		String fireBase = read(lib, "rest/CarFireBaseDao.dart");
		assertTrue(fireBase, fireBase.contains("class CarFireBaseDao extends DataAccess<Car> {")
				&& fireBase.contains("Completer<Car> completer = new Completer<Car>();"));
		assertTrue(read(lib, "rest/CarNetworkAndDb.dart").contains("class CarNetworkAndDb extends DataAccess<Car> {"));
		assertTrue(read(lib, "db/CarIndexedDbDao.dart").contains("class CarIndexedDbDao extends DataAccess<Car> {"));
		assertTrue(read(lib, "viewModel/CarViewModel.dart").contains("final CarFireBaseDao dao = CarFireBaseDao.instance();"));
		assertFalse(new File(lib, "db/CarDao.dart").exists());
		String pubspec = read(lib, "../pubspec.yaml");
		assertTrue(pubspec, pubspec.startsWith("name: shop\n") && pubspec.contains("  cloud_firestore: 0.11.0+2\n"));

		// The task's navigation items: drawer tiles in their order, and tabs for navigation type 3.
		String drawer = read(lib, "widget/ShopDrawer.dart");
		assertTrue(drawer, drawer.indexOf("'/CarList'") > 0 && drawer.indexOf("'/CarList'") < drawer.indexOf("'/OwnerList'"));
		String main = read(lib, "main.dart");
		assertTrue(main, main.contains("'/TabsPage': (BuildContext context) => new TabsPage(),") && main.contains("length: 2,"));
	}

	@Test
	public void drawerListsNavigationItemsNumberedFromOne() throws Exception {
		File lib = lib("one");
		Task task = new Task();
		for (int i = 0; i < 2; i++) {
			AppNavigationItem item = new AppNavigationItem();
			item.setDataModelId(i == 0 ? SampleModel.OWNER_ID : SampleModel.CAR_ID);
			item.setOrderNumberInTheNavigation(2 - i);
			task.getAppNavigationItems().add(item);
		}
		new FlutterAppGenerator(SampleModel.database(), lib, SampleModel.properties(props("SideBar/NavigationDrawer")), task).generate();

		String drawer = read(lib, "widget/ShopDrawer.dart");
		assertTrue(drawer, drawer.indexOf("'/CarList'") > 0 && drawer.indexOf("'/CarList'") < drawer.indexOf("'/OwnerList'"));
	}
}
