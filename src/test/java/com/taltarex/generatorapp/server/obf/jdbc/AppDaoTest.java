package com.taltarex.generatorapp.server.obf.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.testutil.TempHome;

public class AppDaoTest {

	@BeforeClass
	public static void home() {
		TempHome.init();
	}

	private static Property property(String name, PropertyTypeObject type, String size, boolean pk) {
		Property p = new Property();
		p.setName(name);
		p.setType(type);
		p.setSize(size);
		p.setPrimaryKey(pk);
		p.setAutoincrement(pk);
		p.setNullable(!pk);
		return p;
	}

	@Test
	public void savesLoadsUpdatesAndDeletesAWholeAppTree() throws Exception {
		try (Connection c = DB.init()) {
			AppDao appDao = new AppDao(c);

			PropertyValueGroup colours = new PropertyValueGroup();
			colours.setName("Colour");
			new PropertyValueGroupDao(c).saveOrUpdate(colours);
			for (String v : Arrays.asList("RED", "GREEN")) {
				PropertyValue pv = new PropertyValue();
				pv.setName(v);
				pv.setValue(v.toLowerCase());
				pv.setType(PropertyTypeObject.String.ordinal());
				pv.setPropertyValueGroupId(colours.getId());
				new PropertyValueDao(c).saveOrUpdate(pv);
			}

			Table owner = new Table("Owner");
			owner.getProperties().add(property("id", PropertyTypeObject.Int, "9", true));
			Property ownerName = property("name", PropertyTypeObject.String, "255", false);
			ownerName.setDisplayField(true);
			owner.getProperties().add(ownerName);
			Table car = new Table("Car");
			car.getProperties().add(property("id", PropertyTypeObject.Int, "9", true));
			Property price = property("price", PropertyTypeObject.Double, "10,2", false);
			car.getProperties().add(price);
			Property colour = property("colour", PropertyTypeObject.ENUM, "0", false);
			colour.setPropertyValueGroupId(colours.getId());
			car.getProperties().add(colour);
			Property ownerId = property("owner_id", PropertyTypeObject.Int, "9", false);
			car.getProperties().add(ownerId);

			Platform platform = new Platform();
			platform.setPath("/tmp/out");
			platform.setPlatformType(PlatformTypeObject.values()[5]);
			platform.getPlatformProperties().add(new PlatformProperty("modelPackage", "com.example.model"));

			Database db = new Database("shop");
			db.setType(DatabaseTypesObject.H2);
			db.setUrl("jdbc:h2:mem:shop");
			db.getTables().add(owner);
			db.getTables().add(car);
			db.getPlatforms().add(platform);
			App app = new App();
			app.setName("Shop");
			app.getDatabases().add(db);

			appDao.saveOrUpdateFully(app, null);

			// The user adds the reference once both tables have ids.
			Reference ref = new Reference();
			ref.setReferenceType(1);
			ref.setSourceTableId(owner.getId());
			ref.setSourceProperty(owner.getProperties().get(0).getId());
			ref.setTargetTableId(car.getId());
			ref.setTargetProperty(ownerId.getId());
			owner.getReferences().add(ref);
			appDao.saveOrUpdateFully(app, null);

			App loaded = appDao.load(String.valueOf(app.getId()));
			assertEquals("Shop", loaded.getName());
			List<Database> dbs = new DatabaseDao(c).filter("app_id", String.valueOf(app.getId()), 10, 0, "").getList();
			assertEquals(1, dbs.size());
			assertEquals("shop", dbs.get(0).getName());
			assertEquals(DatabaseTypesObject.H2, dbs.get(0).getType());
			List<Table> tables = new TableDao(c).filter("database_id", String.valueOf(db.getId()), 10, 0, "order by id").getList();
			assertEquals(Arrays.asList("Owner", "Car"), Arrays.asList(tables.get(0).getName(), tables.get(1).getName()));
			List<Property> carProps = new PropertyDao(c).filter("table_id", String.valueOf(car.getId()), 10, 0, "order by id").getList();
			assertEquals(4, carProps.size());
			assertEquals("10,2", carProps.get(1).getSize());
			assertEquals(PropertyTypeObject.ENUM, carProps.get(2).getType());
			assertEquals(colours.getId(), carProps.get(2).getPropertyValueGroupId());
			List<PropertyValue> values = new PropertyValueDao(c).filter("property_value_group_id", String.valueOf(colours.getId()), 10, 0, "order by id").getList();
			assertEquals("GREEN", values.get(1).getName());
			List<Reference> refs = new ReferenceDao(c).filter("source_table_id", String.valueOf(owner.getId()), 10, 0, "").getList();
			assertEquals(1, refs.size());
			assertEquals(car.getId(), refs.get(0).getTargetTableId());
			assertEquals(ownerId.getId(), refs.get(0).getTargetProperty());
			List<Platform> platforms = new PlatformDao(c).filter("database_id", String.valueOf(db.getId()), 10, 0, "").getList();
			assertEquals(PlatformTypeObject.values()[5], platforms.get(0).getPlatformType());
			assertEquals("com.example.model", new PlatformPropertyDao(c)
					.filter("platform_id", String.valueOf(platform.getId()), 10, 0, "").getList().get(0).getValue());

			// Update: the old tree is handed in, so what disappeared from the new one is deleted.
			App old = copyOfIds(app);
			car.setName("Vehicle");
			car.getProperties().remove(price);
			appDao.saveOrUpdateFully(app, new AppResult(Arrays.asList(old), 1));
			assertEquals("Vehicle", new TableDao(c).load(String.valueOf(car.getId())).getName());
			assertNull(new PropertyDao(c).load(String.valueOf(price.getId())));
			assertEquals(3, new PropertyDao(c).filter("table_id", String.valueOf(car.getId()), 10, 0, "").getCount());

			// Deleting the app cascades through the whole tree.
			appDao.removeRow(String.valueOf(app.getId()));
			assertNull(appDao.load(String.valueOf(app.getId())));
			assertEquals(0, new DatabaseDao(c).filter("app_id", String.valueOf(app.getId()), 10, 0, "").getCount());
			assertNull(new TableDao(c).load(String.valueOf(owner.getId())));
			assertNull(new PropertyDao(c).load(String.valueOf(ownerName.getId())));
			assertNull(new ReferenceDao(c).load(String.valueOf(ref.getId())));
			assertNull(new PlatformDao(c).load(String.valueOf(platform.getId())));
		}
	}

	@Test
	public void missingTypesFallBackAndAReferenceThatCantBeWrittenFailsTheSave() throws Exception {
		try (Connection c = DB.init()) {
			AppDao appDao = new AppDao(c);
			Table member = new Table("Member");
			Property name = property("name", PropertyTypeObject.String, "255", false);
			member.getProperties().add(name);
			Database db = new Database("club");
			db.getTables().add(member);
			App app = new App();
			app.setName("Club");
			app.getDatabases().add(db);
			appDao.saveOrUpdateFully(app, null);
			assertEquals(DatabaseTypesObject.H2, new DatabaseDao(c).load(String.valueOf(db.getId())).getType());

			// The editor's first type entry clears the type of a saved property.
			name.setType(null);
			appDao.saveOrUpdateFully(app, null);
			assertEquals(PropertyTypeObject.values()[0], new PropertyDao(c).load(String.valueOf(name.getId())).getType());

			// A reference with no target table can't be written: the save fails instead of losing it.
			Reference ref = new Reference();
			ref.setSourceTableId(member.getId());
			member.getReferences().add(ref);
			assertThrows(RuntimeException.class, () -> appDao.saveOrUpdateFully(app, null));
		}
	}

	/** The tree as it stood in the database: same ids, own lists. */
	private static App copyOfIds(App app) {
		App old = new App();
		old.setId(app.getId());
		for (Database d : app.getDatabases()) {
			Database od = new Database(d.getName());
			od.setId(d.getId());
			for (Table t : d.getTables()) {
				Table ot = new Table(t.getName());
				ot.setId(t.getId());
				ot.getProperties().addAll(t.getProperties());
				ot.getReferences().addAll(t.getReferences());
				od.getTables().add(ot);
			}
			od.getPlatforms().addAll(d.getPlatforms());
			old.getDatabases().add(od);
		}
		return old;
	}
}
