package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.google.gson.Gson;
import com.taltarex.generatorapp.server.obf.jdbc.AppDao;
import com.taltarex.generatorapp.server.obf.jdbc.DB;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.testutil.SampleModel;
import com.taltarex.generatorapp.testutil.TempHome;

public class AppManagerTest {

	private static void clearLinks(Table... tables) {
		for (Table t : tables) {
			t.getOneToManyReferences().clear();
			t.getManyToOneReferences().clear();
			t.getOneToManyReferencesLocalColumns().clear();
			t.getOneToManyReferencesRemoteColumns().clear();
		}
	}

	/** Owner 1--n Car, whichever side declares the reference. */
	private static void assertOwnerHasCars(Table owner, Table car) {
		assertEquals(Collections.singletonList(car), owner.getOneToManyReferences());
		assertEquals(Collections.singletonList(owner), car.getManyToOneReferences());
		assertEquals(Arrays.asList("id"), owner.getOneToManyReferencesLocalColumns().get(car));
		assertEquals(Arrays.asList("owner_id"), owner.getOneToManyReferencesRemoteColumns().get(car));
	}

	@Test
	public void linkTableReferencesLinksOneToManyAndManyToOne() {
		Database db = SampleModel.database();
		Table owner = db.getTables().get(0), car = db.getTables().get(1);
		clearLinks(owner, car);
		AppManager.linkTableReferences(db);
		AppManager.linkTableReferences(db); // a second run adds no duplicates
		assertOwnerHasCars(owner, car);
		assertSame(car, owner.getReferences().get(0).getTargetTable());

		// The same link declared from Car's side as many-to-one (type 2).
		owner.getReferences().clear();
		Reference back = new Reference();
		back.setReferenceType(2);
		back.setSourceTableId(SampleModel.CAR_ID);
		back.setSourceProperty(26);
		back.setTargetTableId(SampleModel.OWNER_ID);
		back.setTargetProperty(11);
		car.getReferences().add(back);
		clearLinks(owner, car);
		AppManager.linkTableReferences(db);
		assertOwnerHasCars(owner, car);
		assertSame(owner, back.getTargetTable());
	}

	@Test
	public void importAppSavesTheExportedTree() throws Exception {
		TempHome.init();
		App app = SampleModel.database().getApp();
		app.setName("Imported shop");
		AppManager.clearIds(app);
		AppManager.importApp(new Gson().toJson(app));

		int id;
		try (Connection c = DB.init()) {
			id = new AppDao(c).filter("name", "Imported shop", 10, 0, "").getList().get(0).getId();
		}
		Database db = AppManager.loadApp(id).getRes().get(0).getDatabases().get(0);
		assertEquals("shop", db.getName());
		Table owner = db.getTables().get(0), car = db.getTables().get(1);
		assertEquals(Arrays.asList("Owner", "Car"), Arrays.asList(owner.getName(), car.getName()));
		assertEquals(6, car.getProperties().size());
		// Enum value groups are shared rows: the property keeps the id of its group.
		assertEquals(1, car.getProperties().get(3).getPropertyValueGroupId());
		Reference ref = owner.getReferences().get(0);
		assertEquals(car.getId(), ref.getTargetTableId());
		assertEquals(car.getProperties().get(5).getId(), ref.getTargetProperty());
		AppManager.linkTableReferences(db);
		assertOwnerHasCars(owner, car);
	}
}
