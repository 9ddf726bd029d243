package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.DaoGeneratorTest.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform types 21 (base DAO), 22 (Hibernate DAO) and 30 (Java web app layers). */
public class JavaServiceGeneratorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void type21WritesOnlyTheBaseDao() throws Exception {
		File dir = new File(tmp.getRoot(), "src/main/java/com/shop/dao");
		new JavaModelGenerator(SampleModel.database(), dir, SampleModel.properties("modelPackage", "com.shop.model"), null).generate();
		String carDao = read(new File(dir, "CarDao.java"));
		assertTrue(carDao.startsWith("package com.shop.dao;"));
		assertTrue(carDao.contains("import com.shop.dao.Car;"));
		assertTrue(carDao.contains("public interface CarDao {"));
		assertTrue(carDao.contains("public Car load(String id) throws Exception;"));
		assertTrue(new File(dir, "QueryResult.java").exists());
		assertFalse(new File(dir, "CarDaoImpl.java").exists());
	}

	@Test
	public void type22WritesHibernateDaosOnTheBaseDao() throws Exception {
		File dir = new File(tmp.getRoot(), "src/main/java/com/shop/dao");
		new HibernateDaoGenerator(SampleModel.database(), dir, SampleModel.properties("modelPackage", "com.shop.model"), null).generate();
		assertTrue(read(new File(dir, "OwnerDao.java")).contains("import com.shop.model.Owner;"));
		String impl = read(new File(dir, "CarDaoImpl.java"));
		assertTrue(impl.startsWith("package com.shop.dao;"));
		assertTrue(impl.contains("public class CarDaoImpl implements CarDao {"));
		assertTrue(impl.contains("return getHibernateTemplate().get(Car.class, id);"));
		assertTrue(impl.contains("session.createQuery(\"select count(*) from Car\")"));
		assertTrue(impl.contains("public void removeAll() throws Exception {\n\t\tgetHibernateTemplate().deleteAll(getHibernateTemplate().loadAll(Car.class));"));
	}

	@Test
	public void type30WritesModelDaoServiceAndTestLayers() throws Exception {
		File p = tmp.getRoot();
		new ContentGenerator(SampleModel.database(), p, SampleModel.properties("modelPackage", "com.shop.model",
				"daoPackage", "com.shop.dao", "serviceRepositoryPackage", "com.shop.service", "switchDataAccess", "SimpleJDBC"), null).generate();
		File java = new File(p, "src/main/java/com/shop");
		assertTrue(read(new File(java, "model/Car.java")).contains("private Colour colour;"));
		assertTrue(read(new File(java, "dao/CarDao.java")).contains("public QueryResult<Car> select(long limit, long offset, String orderStr) throws Exception;"));
		String daoImpl = read(new File(java, "dao/CarDaoImpl.java"));
		assertTrue(daoImpl.contains("public class CarDaoImpl implements CarDao {"));
		assertTrue(daoImpl.contains("jdbcTemplate"));
		// Only the types whose fields are objects get a null check and setNull with their SQL type.
		assertTrue(daoImpl.contains("if(car.getBought() == null){\n\t\t\t psInsert.setNull(4, java.sql.Types.TIMESTAMP);"));
		assertFalse(daoImpl.contains("car.getColour() == null"));
		String service = read(new File(java, "service/OwnerService.java"));
		assertTrue(service.startsWith("package com.shop.service;"));
		assertTrue(service.contains("public interface OwnerService {"));
		assertTrue(read(new File(java, "service/CarServiceImpl.java")).contains("public class CarServiceImpl implements CarService {"));
		assertTrue(read(new File(p, "src/test/java/com/shop/service/CarServiceTest.java")).contains("public class CarServiceTest {"));
	}
}
