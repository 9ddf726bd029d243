/*
 * Produces the source text of a JUnit test class for one table's service by overriding
 * PlainServiceWriter's hook methods, each of which appends a fragment to the caller's
 * StringBuilder. Hook names do not match what they write: writeEntity emits imports,
 * writeAnnotations the runner annotations and the class opening, writeHashCode the injected
 * service field, and most other write methods the statements inside one test method. The caller
 * supplies each test method's signature and closing brace, and decides the order. Several bodies
 * first scan the table's properties for an autoincrement property or a display field, and emit
 * nothing when it is missing. The package setters must run before writeEntity, which reads them.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

public class JunitServiceTestGenerator extends PlainServiceWriter {

	public JunitServiceTestGenerator(String prefix) {
		super(prefix);
	}

	/**
	 * Emits the injected field, typed as the table's class name plus "Service" and named by its
	 * camel-case name plus "Service". Every generated test body calls through this field, so it
	 * has to appear before any test method.
	 */
	@Override
	public void writeHashCode(Table table, StringBuilder stringBuilder) {
		stringBuilder.append("\n");
		stringBuilder.append("\t@Autowired\n");
		stringBuilder.append("\tprivate ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Service ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service;\n");
	}

	@Override
	public final void writeHeader(StringBuilder stringBuilder) {
		stringBuilder.append("\t@Test\n");
	}

	@Override
	public final void writeFooter(StringBuilder stringBuilder) {
		stringBuilder.append("\t@Test\n");
	}

	/**
	 * Writes the body of the filter test. The loop stops at the first display-field property, so
	 * if several are flagged, the earliest one in the list is used. With no display field nothing
	 * is emitted, and the generated method contains only what the caller adds.
	 */
	@Override
	public void writeTableHeader(Table table, StringBuilder stringBuilder) {
		Property displayField = null;
		for (Property property : table.getProperties()) {
			if (property.isDisplayField()) {
				displayField = property;
				break;
			}
		}

		if(displayField != null) {
			stringBuilder.append("\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
			// nextInt(1000) yields 0..999, so after the +1 each count lies in 1..1000. This means
			// each loop below saves at least one row; for example, a draw of 0 becomes 1.
			stringBuilder.append("\t\tRandom random = new Random();\n");
			stringBuilder.append("\t\tint nextInt1 = random.nextInt(1000) + 1;\n");
			stringBuilder.append("\t\tint nextInt2 = random.nextInt(1000) + 1;\n");
			// Declares two random values of the display field's Java type, named with the suffixes
			// 1 and 2. Both expressions use the `random` local declared just above, which
			// randomValueExpression requires.
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.getJavaTypeName(displayField.getType())).append(" ").append(JavaEntityGenerator2.toCamelCase(displayField.getName()))
					.append("1 = ").append(randomValueExpression(displayField)).append(";\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.getJavaTypeName(displayField.getType())).append(" ").append(JavaEntityGenerator2.toCamelCase(displayField.getName()))
					.append("2 =  ").append(randomValueExpression(displayField)).append(";\n");
			stringBuilder.append("\n");
			// Each iteration creates a new entity instance, so every saveOrUpdate call receives a
			// distinct object. The first loop tags nextInt1 rows with value 1; the second tags
			// nextInt2 rows with value 2.
			stringBuilder.append("\t\tfor (int i = 0; i < nextInt1; i++) {\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".set").append(JavaEntityGenerator2.toClassName(displayField.getName())).append("(")
					.append(JavaEntityGenerator2.toCamelCase(displayField.getName())).append("1);\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");
			stringBuilder.append("\t\t}\n");
			stringBuilder.append("\n");
			stringBuilder.append("\t\tfor (int i = 0; i < nextInt2; i++) {\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".set").append(JavaEntityGenerator2.toClassName(displayField.getName())).append("(")
					.append(JavaEntityGenerator2.toCamelCase(displayField.getName())).append("2);\n");
			stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");
			stringBuilder.append("\t\t}\n");
			stringBuilder.append("\n");
			// The generated assertion expects getCount to equal all nextInt1 + nextInt2 saved
			// rows, even though the first argument is 1. It therefore depends on the count being
			// independent of that argument.
			stringBuilder.append("\t\tQueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> result = ").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append("Service.select(1, 0, \"\");\n");
			stringBuilder.append("\t\tassertNotNull(result);\n");
			stringBuilder.append("\n");
			stringBuilder.append("\t\tassertEquals(result.getCount(), nextInt1 + nextInt2);\n");

			// The column name is the display-field name with spaces turned into underscores; for
			// example, "first name" becomes "first_name". The expected counts of nextInt1 and
			// nextInt2 hold only when value 1 and value 2 differ.
			stringBuilder.append("\t\tresult = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.filter(\"")
					.append(displayField.getName().replaceAll(" ", "_")).append("\", ").append(JavaEntityGenerator2.toCamelCase(displayField.getName())).append("1, 10, 0, \"\");\n");
			stringBuilder.append("\n");
			stringBuilder.append("\t\tassertEquals(result.getCount(), nextInt1);\n");
			stringBuilder.append("\n");

			stringBuilder.append("\t\tresult = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.filter(\"")
					.append(displayField.getName().replaceAll(" ", "_")).append("\", ").append(JavaEntityGenerator2.toCamelCase(displayField.getName())).append("2, 10, 0, \"\");\n");
			stringBuilder.append("\t\tassertEquals(result.getCount(), nextInt2);\n");
		}
	}

	/**
	 * Returns source text for an expression built on a local named `random`, so the generated code
	 * must declare that local first. The choice depends on the ordinal of the property's type, so
	 * reordering that enum changes the mapping. For example, ordinal 3 gives "random.nextDouble()"
	 * and ordinal 7 gives "new Date( random.nextLong() )", which relies on the java.util.Date
	 * import from writeEntity. A null property yields a two-character empty string literal. An
	 * ordinal outside every case yields an empty string.
	 */
	public static String randomValueExpression(Property property) {
		if(property == null) {
			return "\"\"";
		}
		switch (property.getType().ordinal()) {
			case 0:
				return "random.nextBoolean()";
			case 1:
			case 2:
			case 10:
				return "random.nextInt()";
			case 3:
				return "random.nextDouble()";
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "String.valueOf(random.nextDouble())";
			case 7:
			case 11:
			case 12:
				return "new Date( random.nextLong() )";
		}
		return "";
	}

	/**
	 * Writes the filterWithParents body. It filters on the first property in the list, using its
	 * underscored name and the value "0", and asserts only that the result is non-null. The size
	 * check keeps get(0) from throwing on a table with no properties.
	 */
	@Override
	public void writeTableFooter(Table table, StringBuilder stringBuilder) {
		if (table.getProperties().size() > 0) {
			stringBuilder.append("\t\t//coverage call TODO more deep test/verification of the functionality\n");
			stringBuilder.append("\t\tQueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> filterWithParents = ")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.filter(\"")
					.append(table.getProperties().get(0).getName().replaceAll(" ", "_")).append("\", \"0\", 10, 0, \"\");\n");
			stringBuilder.append("\t\tassertNotNull(filterWithParents);\n");
		}
	}

	/**
	 * The loop has no break, so the last autoincrement property wins, whereas the display-field
	 * searches take the first. The generated assertNotEquals expects saveOrUpdate to store a
	 * non-zero generated key on the very object passed in.
	 */
	@Override
	public void writeToString(Table table, StringBuilder stringBuilder) {

		Property autoincrement = null;
		for (Property property : table.getProperties()) {
			if (property.isAutoincrement()) {
				autoincrement = property;
			}
		}

		if (autoincrement != null) {
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ")
					.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");

			stringBuilder.append("\t\tassertNotEquals(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(autoincrement.getName()))
					.append("(), 0);\n");
		}

	}

	/**
	 * Emitted only when containsId and containsNotId both return true. Primary-key literals are
	 * written in property order: ordinals 1, 2 and 11 give "0", ordinals 4, 5 and 6 give "asd",
	 * and other ordinals add nothing. For example, an ordinal-1 key plus a column "first name"
	 * produce fooService.saveOrUpdate("0", "first_name", "");.
	 */
	@Override
	public void writeEquals(Table table, StringBuilder stringBuilder) {
		if (table.containsId() && table.containsNotId()) {
			stringBuilder.append("\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(");
			for (Property property : table.getProperties()) {
				if (property.isPrimaryKey()) {
					switch (property.getType().ordinal()) {
						case 1:
						case 2:
						case 11:
							stringBuilder.append("\"0\", ");
							break;
						case 4:
						case 5:
						case 6:
							stringBuilder.append("\"asd\", ");
							break;
					}
				}
			}

			// The break below means only the first non-key property is written. Its argument pair
			// is the underscored column name followed by the literal "".
			for (Property property : table.getProperties()) {
				if (!property.isPrimaryKey()) {
					stringBuilder.append("\"").append(property.getName().replaceAll(" ", "_")).append("\", \"");
					if (property.isPrimaryKey()) {
						switch (property.getType().ordinal()) {
							case 1:
							case 2:
							case 11:
								stringBuilder.append("\"0\", ");
								break;
							case 4:
							case 5:
							case 6:
								stringBuilder.append("\"asd\", ");
								break;
						}
					}
					// TODO ez utan csak 1.-et lat
					stringBuilder.append("\"");
					break;
				}
			}
			stringBuilder.append(");\n");

			// The second part of this body needs both an autoincrement property and a display
			// field. The autoincrement search takes the last match; the display-field search takes
			// the first.
			Property autoincrement = null;
			for (Property property : table.getProperties()) {
				if (property.isAutoincrement()) {
					autoincrement = property;
				}
			}
			Property displayField = null;
			for (Property property : table.getProperties()) {
				if (property.isDisplayField()) {
					displayField = property;
					break;
				}
			}

			if (displayField != null && autoincrement != null) {
				stringBuilder.append("\n");
				stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ")
						.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
				stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
						.append(");\n");
				stringBuilder.append("\n");
				stringBuilder.append("\t\tRandom random = new Random();\n");
				stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".set").append(JavaEntityGenerator2.toClassName(displayField.getName())).append("(")
						.append(randomValueExpression(displayField)).append(");\n");
				stringBuilder.append("\n");

				// Updates a single column by key. The key is the autoincrement getter's value
				// converted with String.valueOf after the first save. The value is read back from
				// the entity's display-field getter. The final assertEquals against the reloaded
				// object passes only if this column update persisted.
				stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(String.valueOf(")
						.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()), \"")
						.append(displayField.getName().replaceAll(" ", "_")).append("\", ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get")
						.append(JavaEntityGenerator2.toClassName(displayField.getName())).append("());\n");
				stringBuilder.append("\n");

				stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ")
						.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get")
						.append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
				stringBuilder.append("\t\tassertNotNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");
				stringBuilder.append("\t\tassertEquals(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(displayField.getName()))
						.append("(), ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB.get").append(JavaEntityGenerator2.toClassName(displayField.getName())).append("());\n");
			}
		}
	}

	/**
	 * Writes the load test. It saves a fresh entity, then loads it by the string form of its
	 * autoincrement value and expects a non-null result. Nothing is emitted without an
	 * autoincrement property.
	 */
	@Override
	public void writeGetters(Table table, StringBuilder stringBuilder) {

		Property autoincrement = null;
		for (Property property : table.getProperties()) {
			if (property.isAutoincrement()) {
				autoincrement = property;
			}
		}

		if (autoincrement != null) {
			stringBuilder.append("\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ")
					.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get")
					.append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\t\tassertNotNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");
		}

	}

	/**
	 * Writes the selectWithParents body. It calls selectWithParents(10, 0, "") and checks only
	 * that the result is non-null. Unlike most other bodies, it is emitted regardless of the
	 * table's properties.
	 */
	@Override
	public void writeConstructor(Table table, StringBuilder stringBuilder) {
		stringBuilder.append("\t//TODO\n");
		stringBuilder.append("\t\tQueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> result = ").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append("Service.selectWithParents(10, 0, \"\");\n");
		stringBuilder.append("\t\tassertNotNull(result);\n");
	}

	/**
	 * Writes the select test. It saves 1..1000 empty entities, then calls select(10, 0, ""). The
	 * assertions expect a page of at most 10 items and a count of all rows. For example, 25 saved
	 * rows mean a list size of 10 and a count of 25; 7 saved rows mean list size and count are
	 * both 7.
	 */
	@Override
	public void writeFields(Table table, StringBuilder stringBuilder) {
		stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
		stringBuilder.append("\t\tRandom random = new Random();\n");
		stringBuilder.append("\t\tint nextInt = random.nextInt(1000) + 1;\n");
		stringBuilder.append("\n");
		stringBuilder.append("\t\tfor (int i = 0; i < nextInt; i++) {\n");
		stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
		stringBuilder.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append(");\n");
		stringBuilder.append("\t\t}\n");
		stringBuilder.append("\n");

		stringBuilder.append("\t\tQueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> result = ").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append("Service.select(10, 0, \"\");\n");
		stringBuilder.append("\t\tif (nextInt > 10) {\n");
		stringBuilder.append("\t\t\tassertNotNull(result);\n");
		stringBuilder.append("\t\t\tassertEquals(result.getList().size(), 10);\n");
		stringBuilder.append("\t\t\tassertEquals(result.getCount(), nextInt);\n");
		stringBuilder.append("\t\t} else {\n");
		stringBuilder.append("\t\t\tassertNotNull(result);\n");
		stringBuilder.append("\t\t\tassertEquals(result.getList().size(), result.getCount());\n");
		stringBuilder.append("\t\t}\n");
	}

	/**
	 * Writes the removeRow test: save, load and expect non-null, remove by the same key, then load
	 * again and expect null. The key comes from the autoincrement getter, so nothing is emitted
	 * without that property.
	 */
	@Override
	public void writeSetters(Table table, StringBuilder stringBuilder) {

		Property autoincrement = null;
		for (Property property : table.getProperties()) {
			if (property.isAutoincrement()) {
				autoincrement = property;
			}
		}

		if (autoincrement != null) {
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ")
					.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get")
					.append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\t\tassertNotNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");

			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.removeRow(String.valueOf(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(".get").append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\t\tassertNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");
		}
	}

	/**
	 * Emits the runner annotations. DirtiesContext with BEFORE_EACH_TEST_METHOD gives every test a
	 * fresh Spring context. The class name is the output file name minus ".java", so
	 * FooServiceTest.java yields FooServiceTest. The class's opening brace is closed by the
	 * caller.
	 */
	@Override
	public void writeAnnotations(Table table, StringBuilder stringBuilder) {
		stringBuilder.append("@RunWith(SpringRunner.class)\n");
		stringBuilder.append("@SpringBootTest(classes = Application.class)\n");
		stringBuilder.append("@AutoConfigureMockMvc\n@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_EACH_TEST_METHOD)\n");
		stringBuilder.append("public class ").append(getOutputFile().getName().replace(".java","")).append(" {\n");
	}

	/**
	 * The last three imports read appPackage, daoPackage and modelPackage. StringBuilder appends a
	 * null String as "null", so those setters must be called before rendering.
	 */
	@Override
	public void writeEntity(Table table, StringBuilder stringBuilder) {
		stringBuilder.append("\n");
		stringBuilder.append("import org.junit.Test;\n");
		stringBuilder.append("import java.util.Random;\n");
		stringBuilder.append("import java.util.Date;\n");
		stringBuilder.append("import java.util.ArrayList;\n");
		stringBuilder.append("import java.util.List;\n");
		stringBuilder.append("\n");
		stringBuilder.append("import static org.junit.Assert.assertEquals;\n");
		stringBuilder.append("import static org.junit.Assert.assertNotEquals;\n");
		stringBuilder.append("import static org.junit.Assert.assertNotNull;\n");
		stringBuilder.append("import static org.junit.Assert.assertNull;\n");
		stringBuilder.append("import static org.junit.Assert.assertTrue;\n");
		stringBuilder.append("import org.junit.runner.RunWith;\n").append("import static org.junit.Assert.assertNotNull;\n");
		stringBuilder.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		stringBuilder.append("import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;\n");
		stringBuilder.append("import org.springframework.boot.test.context.SpringBootTest;\n");
		stringBuilder.append("import org.springframework.test.context.junit4.SpringRunner;\n");
		stringBuilder.append("import org.springframework.test.annotation.DirtiesContext;\n");
		stringBuilder.append("\n");
		stringBuilder.append("import ").append(appPackage).append(".Application;\n");
		stringBuilder.append("import ").append(daoPackage).append(".QueryResult;\n");
		stringBuilder.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
	}

	/**
	 * Read only by writeEntity, to form the Application import.
	 */
	private String appPackage;

	public final JunitServiceTestGenerator setAppPackage(String appPackage) {
		this.appPackage = appPackage;
		return this;
	}

	/**
	 * setUtilPackage and setModelPackage both reach PlainServiceWriter.setModelPackage, so
	 * whichever runs later decides the model import. Likewise, setTestPackage and setDaoPackage
	 * share the package used for the QueryResult import.
	 */
	public final JunitServiceTestGenerator setUtilPackage(String utilPackage) {
		super.setModelPackage(utilPackage);
		return this;
	}

	public final JunitServiceTestGenerator setTestPackage(String testPackage) {
		super.setDaoPackage(testPackage);
		return this;
	}

	/**
	 * Writes the removeAll test: save, load and expect non-null, remove every row, then reload the
	 * same key and expect null. It needs an autoincrement property to build the key.
	 */
	@Override
	public void writeMethods(Table table, StringBuilder stringBuilder) {

		Property autoincrement = null;
		for (Property property : table.getProperties()) {
			if (property.isAutoincrement()) {
				autoincrement = property;
			}
		}

		if (autoincrement != null) {
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = new ")
					.append(JavaEntityGenerator2.toClassName(table.getName())).append("();\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
					.append(");\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get")
					.append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\t\tassertNotNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");

			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.removeAll();\n");
			stringBuilder.append("\n");
			stringBuilder.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.load(String.valueOf(")
					.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".get").append(JavaEntityGenerator2.toClassName(autoincrement.getName())).append("()));\n");
			stringBuilder.append("\t\tassertNull(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("DB);\n");
		}
	}

	/**
	 * These overrides only make the methods final and return this. Because the declared return
	 * type is PlainServiceWriter, chaining setAppPackage after them requires a cast.
	 */
	@Override
	public final PlainServiceWriter setModelPackage(String modelPackage) {
		super.setModelPackage(modelPackage);
		return this;
	}

	@Override
	public final PlainServiceWriter setDaoPackage(String daoPackage) {
		super.setDaoPackage(daoPackage);
		return this;
	}
}
