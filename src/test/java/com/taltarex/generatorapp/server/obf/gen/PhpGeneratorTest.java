package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class PhpGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAClassPerTableAndConstantsForTheEnum() throws Exception {
		File dir = tmp.newFolder("www", "model");
		new PhpGenerator(SampleModel.database(), dir, null).generate();

		String car = GenFiles.read(dir, "Car.php");
		assertTrue(car, car.startsWith("<?php  \n\n\nclass Car {\n\n\tvar $id;\n\tvar $model;\n\tvar $price;\n\tvar $colour;\n"
				+ "\tvar $bought;\n\tvar $ownerId;\n\tvar $ownerParent;\n"));
		assertTrue(car, car.contains("\tpublic function getOwnerParent() {\n\t\treturn $this->ownerParent;\n"));
		assertTrue(car, car.contains("\tpublic function setOwnerId($ownerId) {\n\t\t$this->ownerId = $ownerId;\n"));
		assertTrue(car, car.endsWith("}?>\n"));
		String owner = GenFiles.read(dir, "Owner.php");
		assertTrue(owner, owner.contains("\tvar $birthDate;\n\tvar $carsChildren = [];\n\tvar $countCars = 0;\n"));
		assertTrue(owner, owner.contains("\tpublic function getBirthDate() {"));
		assertEquals("<?php  \n\nabstract class Colour {\n\n const RED = \"red\";\n const GREEN = \"green\";\n}?>\n",
				GenFiles.read(dir, "Colour.php"));
	}

	@Test
	public void writesNoPackageLineForAFolderUnderSrc() throws Exception {
		File dir = tmp.newFolder("src", "com", "shop", "model");
		new PhpGenerator(SampleModel.database(), dir, null).generate();

		String car = GenFiles.read(dir, "Car.php");
		assertTrue(car, car.startsWith("<?php  \n\n\nclass Car {"));
	}
}
