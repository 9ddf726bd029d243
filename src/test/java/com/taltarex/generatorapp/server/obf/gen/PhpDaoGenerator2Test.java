package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

public class PhpDaoGenerator2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File generate(String transfer) throws Exception {
		File dir = tmp.newFolder();
		new PhpDaoGenerator2(SampleModel.database(), dir, SampleModel.properties("modelPackage", "com.shop.model",
				"dataAccessPackage", "com.shop.dao", "switchDataTransfer", transfer), null).generate();
		return dir;
	}

	@Test
	public void writesJsonEndpointsPerTableThatIncludeTheModelAndDao() throws Exception {
		File dir = generate("JsonObject");
		String[] car = new File(dir, "car").list();
		Arrays.sort(car);
		assertEquals(Arrays.asList("addeditJson.php", "deletestuffJson.php", "getCarsByOwnerJson.php", "indexJson.php", "singleItemJson.php"),
				Arrays.asList(car));
		assertEquals(4, new File(dir, "owner").list().length);

		String index = GenFiles.read(dir, "car/indexJson.php");
		assertTrue(index, index.contains("header(\"Access-Control-Allow-Origin: *\");\n\n\ninclude_once '../com/shop/dao/QueryResult.php';\n"
				+ "include_once '../com/shop/dao/DB.php';\ninclude_once '../com/shop/model/Car.php';\ninclude_once '../com/shop/dao/CarDao.php';"));
		assertTrue(index, index.contains("$result = $carDao->select(10, $offset, $orderString);"));
		assertTrue(index, index.contains("'owner_id' !== $filterName )"));
		String byOwner = GenFiles.read(dir, "car/getCarsByOwnerJson.php");
		assertTrue(byOwner, byOwner.contains("include_once '../com/shop/model/Owner.php';\ninclude_once '../com/shop/dao/OwnerDao.php';"));
		assertTrue(GenFiles.read(dir, "owner/singleItemJson.php").contains("$result = $ownerDao->load($idStr );\n            echo json_encode($result);"));
	}

	@Test
	public void switchDataTransferReadsAJsonBodyOrFormFields() throws Exception {
		File json = generate("JsonObject");
		String addEdit = GenFiles.read(json, "car/addeditJson.php");
		assertTrue(addEdit, addEdit.contains("$object = json_decode($content);\n        $pCar->setId(intval($object->id));\n"
				+ "        $pCar->setModel($object->model);\n        $pCar->setPrice(floatval($object->price));\n"
				+ "        $pCar->setColour($object->colour);\n        $pCar->setBought($object->bought);\n"
				+ "        $pCar->setOwnerId(intval($object->ownerId));"));
		assertTrue(GenFiles.read(json, "car/deletestuffJson.php").contains("$v->removeRow(intval($object->id));"));
		assertTrue(GenFiles.read(json, "car/getCarsByOwnerJson.php").contains("$carDao->filterCarsByOwner($object->id,10, $offset, $orderString);"));

		File form = generate("");
		addEdit = GenFiles.read(form, "car/addeditJson.php");
		assertTrue(addEdit, addEdit.contains("\t$param =  filter_input(INPUT_POST, 'owner_id');\n\t$pCar->setOwnerId(intval($param));"));
		assertFalse(addEdit, addEdit.contains("json_decode"));
		assertTrue(GenFiles.read(form, "owner/addeditJson.php").contains("$pOwner->setBirthDate( ($param != null && $param !== '') ? strtotime($param) : null);"));
		assertTrue(GenFiles.read(form, "car/deletestuffJson.php").contains("$idStr =  filter_input(INPUT_GET, 'id');"));
		assertTrue(GenFiles.read(form, "car/getCarsByOwnerJson.php").contains("$carDao->filterCarsByOwner($ownerId,10, $offset, $orderString);"));
	}
}
