package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class JavaEntityGenerator2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCompilingEntitiesWithTheEnumAndBothSidesOfTheReference() throws Exception {
		File dir = tmp.newFolder("app", "src", "main", "java", "com", "shop", "model");
		new JavaEntityGenerator2(SampleModel.database(), dir, null).generate();

		assertEquals(Arrays.asList("Car.java", "Colour.java", "Owner.java"), sorted(dir.list()));
		ClassLoader loader = GenFiles.compile(dir, tmp.newFolder("classes"));
		Class<?> car = loader.loadClass("com.shop.model.Car");
		Class<?> owner = loader.loadClass("com.shop.model.Owner");
		Class<?> colour = loader.loadClass("com.shop.model.Colour");

		assertTrue(Serializable.class.isAssignableFrom(car));
		assertEquals(long.class, car.getMethod("getId").getReturnType());
		assertEquals(String.class, car.getMethod("getModel").getReturnType());
		assertEquals(double.class, car.getMethod("getPrice").getReturnType());
		assertEquals(colour, car.getMethod("getColour").getReturnType());
		assertEquals(Date.class, car.getMethod("getBought").getReturnType());
		assertEquals(int.class, car.getMethod("getOwnerId").getReturnType());
		assertEquals(owner, car.getMethod("getOwner").getReturnType());
		assertEquals(List.class, owner.getMethod("getCars").getReturnType());
		assertEquals(long.class, owner.getMethod("getCountCar").getReturnType());
		assertEquals(Date.class, owner.getMethod("getBirthDate").getReturnType());

		Object[] values = colour.getEnumConstants();
		assertArrayEquals(new String[] { "RED", "GREEN" }, new String[] { values[0].toString(), values[1].toString() });
		assertEquals("green", colour.getMethod("getField").invoke(values[1]));

		// equals and hashCode rest on the primary key only
		Object a = car.getConstructor().newInstance(), b = car.getConstructor().newInstance();
		car.getMethod("setId", long.class).invoke(a, 7L);
		car.getMethod("setId", long.class).invoke(b, 7L);
		car.getMethod("setModel", String.class).invoke(b, "other");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	private static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
