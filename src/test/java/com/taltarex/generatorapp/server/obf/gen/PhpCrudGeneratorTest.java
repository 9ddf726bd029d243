package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class PhpCrudGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCrudPagesPerTableOverTheModelAndDao() throws Exception {
		File dir = tmp.newFolder("www");
		new PhpCrudGenerator(SampleModel.database(), dir, SampleModel.properties("modelPackage", "com.shop.model",
				"dataAccessPackage", "com.shop.dao"), null).generate();

		assertEquals("<?php include_once 'appLocalizations.php'; $transss = $GLOBALS['transss'];?>\n"
				+ "<a href='Owner/index.php'>Owner</a>&nbsp\n<a href='Car/index.php'>Car</a>&nbsp\n", GenFiles.read(dir, "index.php"));
		String[] car = new File(dir, "Car").list();
		Arrays.sort(car);
		assertEquals(Arrays.asList("addedit.php", "deletestuff.php", "getCarsByOwner.php", "index.php"), Arrays.asList(car));

		String index = GenFiles.read(dir, "Car/index.php");
		assertTrue(index, index.contains("include_once '../com/shop/model/Car.php';\ninclude_once '../com/shop/dao/CarDao.php';"));
		assertTrue(index, index.contains("$result = $carDao->filter($filterName, $filterValue, 10, $offset, $orderString);"));
		assertTrue(index, index.contains("owner_id<br> <a href='?order=asc&orderField=owner_id'>Asc</a>"));
		String addEdit = GenFiles.read(dir, "Car/addedit.php");
		assertTrue(addEdit, addEdit.contains("\t$param =  filter_input(INPUT_POST, 'price');\n\t$pCar->setPrice(floatval($param));"));
		assertTrue(addEdit, addEdit.contains(">RED</option>\n") && addEdit.contains(">GREEN</option>\n"));
		assertTrue(addEdit, addEdit.contains("<select name=\"colour\" id=\"colour\">\n\t\t\t\t\t<option value=\"red\">RED</option>"));
		assertTrue(addEdit, addEdit.contains("if($updatesinglefield !== null) {") && addEdit.contains("$v->saveOrUpdate1( $idStr,  $column, $columnValue);"));
		assertTrue(addEdit, addEdit.contains("$ownerResult = $ownerDao->select(100, 0, \" order by id desc \");"));
		assertTrue(GenFiles.read(dir, "Car/getCarsByOwner.php").contains("$result = $carDao->filterCarsByOwner($ownerId,10, $offset, $orderString);"));
		assertTrue(GenFiles.read(dir, "Owner/deletestuff.php").contains("$v = new OwnerDao($c); $v->removeRow($idStr);"));
		assertTrue(GenFiles.read(dir, "lang/en.php").contains("$transss['next_page'] = 'Next Page';"));
		assertTrue(GenFiles.read(dir, "appLocalizations.php").contains("include_once 'lang/' . $lang . '.php';"));
	}
}
