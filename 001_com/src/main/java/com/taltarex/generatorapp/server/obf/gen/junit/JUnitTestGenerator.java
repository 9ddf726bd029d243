/*
 * Builds, as text, a Spring Boot JUnit 4 test class for one table's entity by overriding the
 * section writers of PlainServiceWriter. writeEntity emits the imports, writeAnnotations the
 * runner annotations and class declaration, writeImports a hashCode test keyed on the primary key,
 * and writeHashCode getter and setter round-trip tests for each property and each one-to-many
 * reference. Every emitted test declares a local Random named random before using the value
 * expressions from JunitServiceTestGenerator. The base, model and DAO packages must be set before
 * writeEntity runs, and the output file before writeAnnotations.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

public final class JUnitTestGenerator extends PlainServiceWriter {
	/**
	 * Root package of the tested application, from which writeEntity imports Application; if
	 * setBasePackage was never called, the import text reads null.Application.
	 */
	private String basePackage;

	public JUnitTestGenerator(String testPackageName) {
		super(testPackageName);

	}

	/**
	 * Adds nothing to the test class; the same holds for the other empty overrides here.
	 */
	@Override
	public final void writeTableHeader(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeTableFooter(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeFields(Table table, StringBuilder builder) {
		

	}

	/**
	 * Emits a testHashCode method: two fresh entities get the same random key and must hash
	 * equally, then the first gets a new random key and, when that value differs, the two hashes
	 * must differ.
	 */
	@Override
	public final void writeImports(Table table, StringBuilder builder) {
		// the hashCode test uses the last primary key column of the table
		String key = "";
		Property primaryKey = null;
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				primaryKey = p;
				key = p.getName();
			}
		}
		
		// key stays empty when no property is a primary key, and then no test is emitted; the
		// guard also keeps primaryKey from being used while still null.
		if(!key.equals("")) {
		builder.append("\tpublic final void testHashCode() {\n");

		builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1 = new ")
				.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
		builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("2 = new ")
				.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
		builder.append("\n");
		builder.append("\t\tRandom random = new Random();\n");

		// The key's Java type comes from its column type through JavaEntityGenerator2, and the
		// local reuses the camel-case column name, which also forms the setter and getter names
		// used below.
		builder.append("\t\t").append(JavaEntityGenerator2.getJavaTypeName(primaryKey.getType())).append(" ")
				.append(JavaEntityGenerator2.toCamelCase(key)).append(" = ")
				.append(JunitServiceTestGenerator.randomValueExpression(primaryKey)).append(";\n");

		builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.set")
				.append(JavaEntityGenerator2.toClassName(key)).append("(").append(JavaEntityGenerator2.toCamelCase(key))
				.append(");\n");
		builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("2.set")
				.append(JavaEntityGenerator2.toClassName(key)).append("(").append(JavaEntityGenerator2.toCamelCase(key))
				.append(");\n");
		builder.append("\n");

		builder.append("\t\tassertEquals(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1")
				.append(".hashCode(), ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("2")
				.append(".hashCode());\n");
		builder.append("\n");

		// A second draw may repeat the first value; the emitted if skips the inequality check in
		// that case, so the test cannot fail by chance.
		builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(key)).append(" = ")
				.append(JunitServiceTestGenerator.randomValueExpression(primaryKey)).append(";\n");
		builder.append("\t\tif (").append(JavaEntityGenerator2.toCamelCase(key)).append(" != ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.get")
				.append(JavaEntityGenerator2.toClassName(key)).append("()) {\n");

		builder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.set")
				.append(JavaEntityGenerator2.toClassName(key)).append("(").append(JavaEntityGenerator2.toCamelCase(key))
				.append(");\n");

		builder.append("\t\t\tassertNotEquals(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1")
				.append(".hashCode(), ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("2")
				.append(".hashCode());\n");

		builder.append("\t\t}\n");
		builder.append("\n");

		builder.append("\t}\n");
	
		}
	}

	@Override
	public final void writeGetters(Table table, StringBuilder builder) {
		
	}

	/**
	 * Emits get/set round-trip tests: one per property, then two per one-to-many reference, for
	 * the child count and the child list. Test names come from class-case names, so two properties
	 * or references mapping to the same class name would give duplicate methods.
	 */
	@Override
	public final void writeHashCode(Table table, StringBuilder builder) {
		for (Property property : table.getProperties()) {
			builder.append("\t@Test\n");
			builder.append("\tpublic final void testGetSet").append(JavaEntityGenerator2.toClassName(property.getName())).append("() {\n");

			builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1 = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");

			builder.append("\t\tRandom  random = new Random();\n");

			// Each property test declares a local typed from the column type and named after the
			// property, sets it on the entity and asserts the getter returns it.
			builder.append("\t\t").append(JavaEntityGenerator2.getJavaTypeName(property.getType())).append(" ")
					.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(" = ")
					.append(JunitServiceTestGenerator.randomValueExpression(property)).append(";\n");
			
			builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.set").append(JavaEntityGenerator2.toClassName(property.getName())).append("(").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(");\n");
			
			builder.append("\t\tassertEquals(").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.get").append(JavaEntityGenerator2.toClassName(property.getName())).append("());\n");
			
			builder.append("\t}\n");
			builder.append("\n");
		}
		
		for (Table otoMTable : table.getOneToManyReferences()) {
			builder.append("\t@Test\n");
			builder.append("\tpublic final void testGetSetCount").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("() {\n");
			builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
			.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1 = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			builder.append("\t\tRandom  random = new Random();\n");
			// The count test stores a random long through setCount plus the child class name and
			// reads it back through getCount with the same suffix.
			builder.append("\t\tlong count").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append(" = random.nextLong();\n");
			builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.setCount").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("(count").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append(");\n");
			builder.append("\t\tassertEquals(count").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append(", ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.getCount").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("());\n");
			builder.append("\t}\n");
			builder.append("\n");
			
			
			builder.append("\n");
			

			builder.append("\t@Test\n");
			// The list test adds one fresh child, with no fields set, to a new list and checks the
			// parent returns that list. The variable name comes from BasicGenerator.pluralizeAs
			// with false, the setter suffix from JavaEntityGenerator2.pluralizeAs with true and
			// the getter suffix from BasicGenerator.pluralizeAs with true, so the entity needs
			// accessors with those spellings.
			builder.append("\tpublic final void testGetSet").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("s() {\n");
			
			builder.append("\t\tList<").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("> ").append(BasicGenerator.pluralizeAs(otoMTable.getName(), false)).append(" = new ArrayList<").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append(">();\n");
			builder.append("\t\t\n");
			
			builder.append("\t\tRandom  random = new Random();\n");
			builder.append("\t\t").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(otoMTable.getName())).append(" = new ").append(JavaEntityGenerator2.toClassName(otoMTable.getName())).append("();\n");

			builder.append("\t\t//TODO set child model fields\n");
			builder.append("\t\t").append(BasicGenerator.pluralizeAs(otoMTable.getName(), false)).append(".add(").append(JavaEntityGenerator2.toCamelCase(otoMTable.getName())).append(");\n");
			builder.append("\t\t\n");
			
			builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1 = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			builder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.set").append(JavaEntityGenerator2.pluralizeAs(otoMTable.getName(), true)).append("(").append(BasicGenerator.pluralizeAs(otoMTable.getName(), false)).append(");\n");
			builder.append("\t\t\n");
			
			builder.append("\t\tassertEquals(").append(BasicGenerator.pluralizeAs(otoMTable.getName(), false)).append(", ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("1.get").append(BasicGenerator.pluralizeAs(otoMTable.getName(), true)).append("());\n");
		
			builder.append("\t}\n");
		}
		
		for (Object mToOTable : table.getManyToOneReferences()) {
		}

	}

	@Override
	public final void writeToString(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeEquals(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeSetters(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeConstructor(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeMethods(Table table, StringBuilder builder) {
		
	}

	@Override
	public final void writeHeader(StringBuilder builder) {

		builder.append("\t@Test\n");
	}

	@Override
	public final void writeFooter(StringBuilder builder) {
		builder.append("\t@Test\n");
	}

	/**
	 * The class name is taken from getOutputFile, so the output file must be set before this runs.
	 */
	@Override
	public final void writeAnnotations(Table table, StringBuilder builder) {
		builder.append("@RunWith(SpringRunner.class)\n");
		// Spring boot Application class
		builder.append("@SpringBootTest(classes = Application.class)\n");
		// Turn on the auto-configuration for mock tests
		builder.append("@AutoConfigureMockMvc\n");
		builder.append("public class ").append(getOutputFile().getName().replace(".java", "")).append(" {\n");
	}

	/**
	 * Emits the imports of the test class, ending with Application from basePackage, QueryResult
	 * from the DAO package and the entity from the model package.
	 */
	@Override
	public final void writeEntity(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("import org.junit.Test;\n");
		builder.append("import java.util.Random;\n");
		
		builder.append("import java.util.ArrayList;\n");
		builder.append("import java.util.List;\n");
		builder.append("\n");
		
		builder.append("import static org.junit.Assert.assertEquals;\n");
		builder.append("import static org.junit.Assert.assertNotEquals;\n");
		builder.append("import static org.junit.Assert.assertNotNull;\n");
		builder.append("import static org.junit.Assert.assertNull;\n");
		builder.append("import static org.junit.Assert.assertTrue;\n");

		builder.append("import org.junit.runner.RunWith;\n");
		builder.append("import static org.junit.Assert.assertNotNull;\n");
		builder.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		builder.append("import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;\n");

		builder.append("import org.springframework.boot.test.context.SpringBootTest;\n");
		builder.append("import org.springframework.test.context.junit4.SpringRunner;\n");
		builder.append("import org.springframework.test.annotation.DirtiesContext;\n");

		builder.append("\n");

		builder.append("import ").append(basePackage).append(".Application;\n");
		builder.append("import ").append(daoPackage).append(".QueryResult;\n");
		builder.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(";\n");
	}

	/**
	 * Returns this for chaining; within this class the value is read only by writeEntity.
	 */
	public final JUnitTestGenerator setBasePackage(String basePackage) {
		this.basePackage = basePackage;
		return this;
	}

	/**
	 * Sets the model package, not a path; returning JUnitTestGenerator keeps setBasePackage
	 * reachable further along a chain.
	 */
	public final JUnitTestGenerator withOutputPath(String modelPackageName) {
		super.setModelPackage(modelPackageName);
		return this;
	}

	/**
	 * Sets the DAO package, from which writeEntity imports QueryResult.
	 */
	public final JUnitTestGenerator withTestPath(String daoPackageName) {
		super.setDaoPackage(daoPackageName);
		return this;
	}

	/**
	 * Delegates to the base and returns this, so the chain continues on the same writer.
	 */
	@Override
	public final PlainServiceWriter setModelPackage(String modelPackageName) {
		super.setModelPackage(modelPackageName);
		return this;
	}

	@Override
	public final PlainServiceWriter setDaoPackage(String daoPackageName) {
		super.setDaoPackage(daoPackageName);
		return this;
	}

}
