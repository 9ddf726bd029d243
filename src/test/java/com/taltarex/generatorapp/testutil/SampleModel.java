package com.taltarex.generatorapp.testutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;

/**
 * The one small model every generator test runs on, as the program hands it to a generator: ids
 * as loaded from the database, the database's app set, the references linked.
 *
 * Owner(id Int pk auto, name String display, birth_date Date nullable)
 *   1 -- n Car(id Long pk auto, model String display, price Double 10,2 nullable,
 *              colour ENUM Colour {RED, GREEN}, bought DateTime nullable, owner_id Int)
 */
public final class SampleModel {
	public static final int OWNER_ID = 1, CAR_ID = 2;

	private SampleModel() {
	}

	public static Database database(DatabaseTypesObject type) {
		App app = new App();
		app.setId(1);
		app.setName("Shop");
		Database db = new Database("shop");
		db.setId(1);
		db.setAppId(1);
		db.setType(type);
		db.setJdbcDriver("org.h2.Driver");
		db.setUrl("jdbc:h2:mem:shop");
		db.setUsername("sa");
		db.setPassword("");
		db.setApp(app);
		app.getDatabases().add(db);

		Table owner = table(OWNER_ID, "Owner");
		owner.getProperties().add(property(11, "id", PropertyTypeObject.Int, "9", true, false));
		Property ownerName = property(12, "name", PropertyTypeObject.String, "255", false, false);
		ownerName.setDisplayField(true);
		owner.getProperties().add(ownerName);
		owner.getProperties().add(property(13, "birth_date", PropertyTypeObject.Date, "0", false, true));

		PropertyValueGroup colours = new PropertyValueGroup();
		colours.setId(1);
		colours.setName("Colour");
		List<PropertyValue> values = new ArrayList<>();
		for (String v : Arrays.asList("RED", "GREEN")) {
			PropertyValue pv = new PropertyValue();
			pv.setId(values.size() + 1);
			pv.setPropertyValueGroupId(1);
			pv.setName(v);
			pv.setValue(v.toLowerCase());
			pv.setType(PropertyTypeObject.String.ordinal());
			values.add(pv);
		}
		colours.setPropertyvalues(values);

		Table car = table(CAR_ID, "Car");
		car.getProperties().add(property(21, "id", PropertyTypeObject.Long, "11", true, false));
		Property model = property(22, "model", PropertyTypeObject.String, "255", false, false);
		model.setDisplayField(true);
		car.getProperties().add(model);
		car.getProperties().add(property(23, "price", PropertyTypeObject.Double, "10,2", false, true));
		Property colour = property(24, "colour", PropertyTypeObject.ENUM, "0", false, false);
		colour.setPropertyValueGroupId(1);
		colour.setPropertyValueGroup(colours);
		car.getProperties().add(colour);
		car.getProperties().add(property(25, "bought", PropertyTypeObject.DateTime, "0", false, true));
		car.getProperties().add(property(26, "owner_id", PropertyTypeObject.Int, "9", false, false));

		Reference ref = new Reference();
		ref.setId(1);
		ref.setReferenceType(1);
		ref.setSourceTableId(OWNER_ID);
		ref.setSourceProperty(11);
		ref.setTargetTableId(CAR_ID);
		ref.setTargetProperty(26);
		ref.setSourceTable(owner);
		ref.setTargetTable(car);
		owner.getReferences().add(ref);
		// The links AppManager.linkTableReferences derives from a one-to-many reference.
		owner.getOneToManyReferences().add(car);
		car.getManyToOneReferences().add(owner);
		owner.getOneToManyReferencesLocalColumns().put(car, new ArrayList<>(Arrays.asList("id")));
		owner.getOneToManyReferencesRemoteColumns().put(car, new ArrayList<>(Arrays.asList("owner_id")));

		db.getTables().add(owner);
		db.getTables().add(car);
		return db;
	}

	public static Database database() {
		return database(DatabaseTypesObject.H2);
	}

	public static List<PlatformProperty> properties(String... nameValues) {
		List<PlatformProperty> list = new ArrayList<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add(new PlatformProperty(nameValues[i], nameValues[i + 1]));
		}
		return list;
	}

	private static Table table(int id, String name) {
		Table t = new Table(name);
		t.setId(id);
		t.setDatabaseId(1);
		return t;
	}

	private static Property property(int id, String name, PropertyTypeObject type, String size, boolean pk, boolean nullable) {
		Property p = new Property();
		p.setId(id);
		p.setTableId(id / 10);
		p.setName(name);
		p.setType(type);
		p.setSize(size);
		p.setPrimaryKey(pk);
		p.setAutoincrement(pk);
		p.setNullable(nullable);
		return p;
	}
}
