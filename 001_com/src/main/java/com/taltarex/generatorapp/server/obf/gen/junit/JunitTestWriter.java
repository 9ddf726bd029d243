/*
 * Generates the source text of a Spring Boot JUnit 4 test class that drives a table's REST
 * endpoints through TestRestTemplate. Each overridden JunitServiceTestGenerator hook appends text
 * to the caller's StringBuilder, but the hook names do not match what they emit: writeHashCode
 * emits the injected template field, writeImports emits the private HTTP helper methods, and
 * writeGetters, writeSetters, writeFields and the others emit statement bodies. Those statement
 * bodies call helpers named after the table, such as saveOrUpdateCall and the ServiceLoadCall
 * method, which only writeImports defines, so both must go into the same generated class. Several
 * hooks look up the first primary-key or display-field property of the table, and generation needs
 * a primary key to be flagged.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

public final class JunitTestWriter extends JunitServiceTestGenerator {

	/**
	 * Only forwards rootPackage to the superclass. This class keeps no state of its own, so its
	 * output depends only on the Table passed to each hook and on inherited members such as
	 * daoPackage, modelPackage, getOutputFile and randomValueExpression.
	 */
	public JunitTestWriter(final String rootPackage) {
		super(rootPackage);
	}

	@Override
	public final void writeEntity(final Table table, StringBuilder buf) {
		// The superclass output is written first, and these imports follow it. daoPackage and
		// modelPackage come from the superclass; the entity import resolves only if its class name
		// matches what toClassName produces here.
		super.writeEntity(table, buf);
		// These static JUnit assertions and Spring test types are the ones used by the emitted
		// statements and helpers. java.lang.reflect.Type supports the raw-class lookup in the
		// generated filter helper.
		buf.append("import static org.junit.Assert.assertEquals;\n");
		buf.append("import static org.junit.Assert.assertNotEquals;\n");
		buf.append("import static org.junit.Assert.assertNotNull;\n");
		buf.append("import static org.junit.Assert.assertNull;\n");
		buf.append("import static org.junit.Assert.assertTrue;\n");
		buf.append("import java.lang.reflect.Type;\n");
		buf.append("import java.net.URI;\n");
		buf.append("import java.net.URISyntaxException;\n");
		buf.append("import java.util.Arrays;\n");
		buf.append("import java.util.HashMap;\n");
		buf.append("import java.util.ArrayList;\n");
		buf.append("import java.util.List;\n");
		buf.append("import java.util.Map;\n");
		buf.append("import java.util.Random;\n");
		buf.append("import org.junit.Test;\n");
		buf.append("import org.junit.runner.RunWith;\n");
		buf.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		buf.append("import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;\n");
		buf.append("import org.springframework.boot.test.context.SpringBootTest;\n");
		buf.append("import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;\n");
		buf.append("import org.springframework.boot.test.web.client.TestRestTemplate;\n");
		buf.append("import org.springframework.core.ParameterizedTypeReference;\n");
		buf.append("import org.springframework.http.HttpEntity;\n");
		buf.append("import org.springframework.http.HttpHeaders;\n");
		buf.append("import org.springframework.http.HttpMethod;\n");
		buf.append("import org.springframework.http.MediaType;\n");
		buf.append("import org.springframework.http.ResponseEntity;\n");
		buf.append("import org.springframework.test.annotation.DirtiesContext;\n");
		buf.append("import org.springframework.test.context.junit4.SpringRunner;\n");

		// QueryResult comes from the inherited daoPackage, and the generated statement bodies
		// declare their result variables with it.
		buf.append("import " + daoPackage + ".QueryResult;\n");
		// The entity import goes through the same toClassName call as every generated declaration,
		// so the import and its usages stay in step.
		buf.append("import " + modelPackage + "." + JavaEntityGenerator2.toClassName(table.getName()) + ";\n");

	}

	@Override
	public final void writeHashCode(Table table, StringBuilder buf) {
		// Emits the injected TestRestTemplate field named template. Every helper emitted by
		// writeImports reaches the server through it, so this name must match those helpers. With
		// a RANDOM_PORT web environment, Spring Boot points the template at the running server,
		// which the helpers' getRootUri calls rely on.
		buf.append("\t@Autowired\n");
		buf.append("\tprotected TestRestTemplate template;\n\n");
	}

	@Override
	public final void writeAnnotations(Table table, StringBuilder buf) {
		// SpringRunner with a RANDOM_PORT SpringBootTest starts the application on a free port.
		// DirtiesContext with BEFORE_EACH_TEST_METHOD discards and rebuilds the context before
		// every test method.
		buf.append("@RunWith(SpringRunner.class)\n");
		buf.append("@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, classes = Application.class)\n");
		buf.append("@AutoConfigureMockMvc\n");
		buf.append("@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_EACH_TEST_METHOD)\n");
		// The class name is the output file's name with ".java" removed, so OrderTest.java gives
		// OrderTest. Java requires this name to match the public class declared in that file.
		buf.append("public class " + getOutputFile().getName().replace(".java", "") + " {\n");
	}

	@Override
	public final void writeTableHeader(Table table, StringBuilder buf) {
		// Only the first property flagged as a display field is used. If no property is flagged,
		// this hook emits nothing at all.
		Property displayField = null;
		for (Property c : table.getProperties()) {
			if (c.isDisplayField()) {
				displayField = c;
				break;
			}
		}
		if (displayField != null) {
			buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
					+ JavaEntityGenerator2.toCamelCase(table.getName()) + ";\n");
			buf.append("\t\tRandom random = new Random();\n");
			// random.nextInt(1000) yields 0 to 999, so the +1 keeps each batch size between 1 and
			// 1000 and neither batch is ever empty.
			buf.append("\t\tint nextInt1 = random.nextInt(1000) + 1;\n");
			buf.append("\t\tint nextInt2 = random.nextInt(1000) + 1;\n");

			// Two variables of the display field's Java type, suffixed 1 and 2, each get their own
			// evaluation of randomValueExpression for that field. The generated Random named
			// random is declared just above them.
			buf.append("\t\t" + JavaEntityGenerator2.getJavaTypeName(displayField.getType()) + " "
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "1 = "
					+ randomValueExpression(displayField) + ";\n");

			buf.append("\t\t" + JavaEntityGenerator2.getJavaTypeName(displayField.getType()) + " "
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "2 = "
					+ randomValueExpression(displayField) + ";\n");

			// The first loop creates nextInt1 fresh entities, sets only the display field to value
			// 1, and saves each one through the generated POST helper. The second loop repeats
			// this with nextInt2 and value 2.
			buf.append("\t\tfor (int i = 0; i < nextInt1; i++) {\n");

			buf.append("\t\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + " = new "
					+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
			buf.append("\t\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".set"
					+ JavaEntityGenerator2.toClassName(displayField.getName()) + "("
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "1);\n");
			// The loop reuses one local variable; each save writes the returned key back into it,
			// but only the rows stored on the server matter for the counts asserted later.
			buf.append("\t\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

			buf.append("\t\t}\n");

			buf.append("\t\tfor (int i = 0; i < nextInt2; i++) {\n");
			buf.append("\t\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + " = new "
					+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
			buf.append("\t\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".set"
					+ JavaEntityGenerator2.toClassName(displayField.getName()) + "("
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "2);\n");
			buf.append("\t\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

			buf.append("\t\t}\n");

			// The select uses limit 1, yet the generated assertion expects getCount to report
			// every stored row, not the size of the page. For example, batches of 12 and 30 expect
			// a count of 42.
			buf.append("\t\tQueryResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = "
					+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceSelectCall(1, 0, \"\", \"\");\n");

			buf.append("\t\tassertNotNull(result);\n");
			buf.append("\t\tassertEquals(result.getCount(), nextInt1 + nextInt2);\n");

			// Filters by the display field's name with spaces turned into underscores, so "first
			// name" becomes "first_name", and expects exactly the first batch's count. This
			// expectation assumes the two random values differ and that no other rows match.
			buf.append("\t\tresult = "
					+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceFilterCall(\""
					+ displayField.getName().replaceAll(" ", "_") + "\", "
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "1, 10, 0, \"\", \"\");\n");
			buf.append("\t\tassertEquals(result.getCount(), nextInt1);\n");

			buf.append("\t\tresult = "
					+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceFilterCall(\""
					+ displayField.getName().replaceAll(" ", "_") + "\", "
					+ JavaEntityGenerator2.toCamelCase(displayField.getName()) + "2, 10, 0, \"\", \"\");\n");
			buf.append("\t\tassertEquals(result.getCount(), nextInt2);\n");
		}

	}

	@Override
	public final void writeTableFooter(Table table, StringBuilder buf) {
		buf.append("//TODO filterWithParents\n");
		buf.append("\t\tassertTrue(\"no parents\", true);\n");
	}

	@Override
	public final void writeFields(Table table, StringBuilder buf) {
		// Declares one entity variable, then stores between 1 and 1000 entities that have no
		// fields set, each through the generated POST helper.
		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ";\n");
		buf.append("\t\tRandom random = new Random();\n");
		buf.append("\t\tint nextInt = random.nextInt(1000) + 1;\n");
		buf.append("\t\tfor (int i = 0; i < nextInt; i++) {\n");
		buf.append("\t\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + " = new "
				+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
		buf.append("\t\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");
		buf.append("\t\t}\n");

		buf.append("\t\tQueryResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceSelectCall(10, 0, \"\", \"\");\n");
		// The branch follows from the page limit of 10. If 37 entities are stored, the page holds
		// 10 and the count is 37. If 4 are stored, the else branch checks only that list size
		// equals count. Exactly 10 also takes the else branch, because the test is strictly
		// greater than 10.
		buf.append("\t\tif (nextInt > 10) {\n");
		buf.append("\t\t\tassertNotNull(result);\n");
		buf.append("\t\t\tassertNotNull(result.getList());\n");
		buf.append("\t\t\tassertEquals(result.getList().size(), 10);\n");
		buf.append("\t\t\tassertEquals(result.getCount(), nextInt);\n");
		buf.append("\t\t} else {\n");
		buf.append("\t\t\tassertNotNull(result);\n");
		buf.append("\t\t\tassertEquals(result.getList().size(), result.getCount());\n");
		buf.append("\t\t}\n");

	}

	@Override
	public final void writeConstructor(Table table, StringBuilder buf) {
		buf.append("\t\t// no parents\n");
		buf.append("\t\tassertTrue(\"no parents\", true);\n");
	}

	@Override
	public final void writeGetters(Table table, StringBuilder buf) {

		// The first primary-key property names both the getter and the load argument. If no
		// property is flagged, primaryKey stays null and the getName call below throws
		// NullPointerException during generation.
		Property primaryKey = null;
		for (Property c : table.getProperties()) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}


		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + " = " + "new "
				+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
		// The generated saveOrUpdateCall copies the server-assigned key back into the local
		// entity. That is why the following load can pass the value from the entity's key getter.
		buf.append("\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\tassertNotNull("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB);\n");

	}

	@Override
	public final void writeSetters(Table table, StringBuilder buf) {

		Property primaryKey = null;
		for (Property c : table.getProperties()) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}


		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + " = " + "new "
				+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
		buf.append("\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\tassertNotNull("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB);\n");

		// After the delete, the generated load helper returns null when the response carries no
		// list entries, so assertNull checks that the row is gone.
		buf.append("\t\t" + JavaEntityGenerator2.toCamelCase(table.getName())
				+ "ServiceRemoveRowCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\t"
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\tassertNull("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB);\n");

	}

	@Override
	public final void writeToString(Table table, StringBuilder buf) {

		Property primaryKey = null;
		for (Property c : table.getProperties()) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}

		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + " = " + "new "
				+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
		buf.append("\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

		// Checks only that saveOrUpdateCall wrote a key other than 0 back into the new entity.
		buf.append("\t\tassertNotEquals(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "(), 0);\n");

	}

	@Override
	public final void writeEquals(Table table, StringBuilder buf) {

		Property primaryKey = null;
		for (Property c : table.getProperties()) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}

		// Both a primary key and a display field are needed below. Without a display field only
		// the create-and-load check is emitted.
		Property displayField = null;
		for (Property column : table.getProperties()) {
			if (column.isDisplayField()) {
				displayField = column;
				break;
			}
		}

		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + " = " + "new "
				+ JavaEntityGenerator2.toClassName(table.getName()) + "();\n");
		buf.append("\t\tsaveOrUpdateCall(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ");\n");

		buf.append("\t\t" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\tassertNotNull("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB);\n");

		if (displayField == null) {
			return;
		}
		// Confirms that the loaded row carries the same display value as the saved entity before
		// that value is changed.
		buf.append("\t\tassertEquals(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(displayField.getName()) + "(), "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB.get"
				+ JavaEntityGenerator2.toClassName(displayField.getName()) + "());\n");

		buf.append("\t\tRandom random = new Random();\n");

		// Gives the entity a new random display value and sends it by PUT to its key-specific URL.
		// The reload and the second assertEquals then confirm the change reached the server.
		buf.append("\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".set"
				+ JavaEntityGenerator2.toClassName(displayField.getName()) + "("
				+ randomValueExpression(displayField) + ");\n");

		buf.append("\t\tsaveOrUpdateCallColumn(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ", "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + "DB = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");

		buf.append("\t\tassertNotNull("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB);\n");

		buf.append("\t\tassertEquals(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".get"
				+ JavaEntityGenerator2.toClassName(displayField.getName()) + "(), "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "DB.get"
				+ JavaEntityGenerator2.toClassName(displayField.getName()) + "());\n");

	}

	@Override
	public final void writeImports(Table table, StringBuilder buf) {

		Property primaryKey = null;
		for (Property c : table.getProperties()) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}

		// The emitted saveOrUpdateCallColumn sends the entity as JSON by PUT and asserts only that
		// a RestResult came back with isSuccess true. Unlike the POST helper, it reads no key
		// back.
		buf.append("\tprivate void saveOrUpdateCallColumn("
				+ JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ", "
				+ JavaEntityGenerator2.getJavaTypeName(primaryKey.getType()) + " "
				+ JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + ") throws Exception {\n");
		// The key is concatenated into the generated URL, so its string form becomes the last path
		// segment after the camel-case table name.
		buf.append("\t\tString saveURL = template.getRootUri() + \"/" + JavaEntityGenerator2.toCamelCase(table.getName())
				+ "/\" + " + JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + ";\n");
		buf.append("\t\tURI url = new URI(saveURL);\n");
		buf.append("\t\tHttpHeaders headers = new HttpHeaders();\n");
		buf.append("\t\theaders.setContentType(MediaType.APPLICATION_JSON);\n");
		buf.append("\t\theaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));\n");

		buf.append("\t\tHttpEntity<" + JavaEntityGenerator2.toClassName(table.getName())
				+ "> entity = new HttpEntity<" + JavaEntityGenerator2.toClassName(table.getName()) + ">("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ", headers);\n");

		buf.append("\t\tRestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = template\n");

		buf.append("\t\t\t\t.exchange(url, HttpMethod.PUT, entity, new ParameterizedTypeReference<RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ">>() {\n");
		buf.append("\t\t\t\t}).getBody();\n");
		buf.append("\t\tassertNotNull(result);\n");
		buf.append("\t\tassertTrue(result.isSuccess());\n");

		buf.append("\t}\n");

		// The emitted saveOrUpdateCall POSTs to the table's root path. It asserts that a
		// successful result has a non-empty list before reading element 0.
		buf.append("\tprivate void saveOrUpdateCall(" + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ") throws Exception {\n");
		buf.append("\t\tString saveURL = template.getRootUri() + \"/" + JavaEntityGenerator2.toCamelCase(table.getName())
				+ "\";\n");
		buf.append("\t\tURI url = new URI(saveURL);\n");
		buf.append("\t\tHttpHeaders headers = new HttpHeaders();\n");
		buf.append("\t\theaders.setContentType(MediaType.APPLICATION_JSON);\n");
		buf.append("\t\theaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));\n");

		buf.append("\t\tHttpEntity<" + JavaEntityGenerator2.toClassName(table.getName())
				+ "> entity = new HttpEntity<" + JavaEntityGenerator2.toClassName(table.getName()) + ">("
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + ", headers);\n");

		buf.append("\t\tRestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = template\n");

		buf.append("\t\t\t\t.exchange(url, HttpMethod.POST, entity, new ParameterizedTypeReference<RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ">>() {\n");
		buf.append("\t\t\t\t}).getBody();\n");
		buf.append("\t\tassertNotNull(result);\n");
		buf.append("\t\tassertTrue(result.isSuccess());\n");
		buf.append("\t\tassertNotNull(result.getList());\n");
		buf.append("\t\tassertNotEquals(result.getList().size(), 0);\n");
		// Copies the key from the first returned row into the caller's entity. Later load, update
		// and delete calls depend on this write-back.
		buf.append("\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + ".set"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "(result.getList().get(0).get"
				+ JavaEntityGenerator2.toClassName(primaryKey.getName()) + "());\n");
		buf.append("\t}\n");

		// The filter helper puts column, value, paging and sort settings into a map. It sends them
		// both as a query string built by toURL and as URI variables.
		buf.append("\tprivate RestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> "
				+ JavaEntityGenerator2.toCamelCase(table.getName())
				+ "ServiceFilterCall(String column, String value, int limit, long offset,\n");
		buf.append("\t\t\tString sortColumn, String sortDirection) throws URISyntaxException {\n");
		buf.append("\t\tString filter = template.getRootUri() + \"/"
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "/filter\";\n");
		buf.append("\t\tMap<String, String> map = new HashMap<String, String>();\n");
		buf.append("\t\tmap.put(\"column\", column);\n");
		buf.append("\t\tmap.put(\"value\", value);\n");
		buf.append("\t\tmap.put(\"limit\", String.valueOf(limit));\n");
		buf.append("\t\tmap.put(\"offset\", String.valueOf(offset));\n");
		buf.append("\t\tmap.put(\"sortColumn\", sortColumn);\n");
		buf.append("\t\tmap.put(\"sortDirection\", sortDirection);\n");

		// The generic type reference is reduced to its raw class with Jackson's
		// TypeFactory.rawClass. getForEntity therefore deserializes into a raw RestResult, and the
		// result is cast back to the generic type.
		buf.append("\t\tType type = new ParameterizedTypeReference<RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ">>() {\n");
		buf.append("\t\t}.getType();\n");
		buf.append("\t\tClass<?> clazz = com.fasterxml.jackson.databind.type.TypeFactory.rawClass(type);\n");

		buf.append("\t\tRestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = (RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName())
				+ ">) template.getForEntity(filter + \"?\" + toURL(map), clazz, map)\n");
		buf.append("\t\t\t\t.getBody();\n");
		buf.append("\t\treturn result;\n");
		buf.append("\t}\n");
		// toURL appends every entry as key=value&, leaving a trailing ampersand. Empty sort
		// strings become sortColumn=& and sortDirection=&, and the order follows HashMap
		// iteration, so it is not fixed.
		buf.append("\tprivate String toURL(Map<String, String> map) {\n");
		buf.append("\t\tStringBuffer sb = new StringBuffer();\n");
		buf.append("\t\tfor (Map.Entry<String, String> e : map.entrySet()) {\n");
		buf.append("\t\t\tsb.append(e.getKey() + \"=\" + e.getValue() + \"&\");\n");
		buf.append("\t\t}\n");
		buf.append("\t\treturn sb.toString();\n");
		buf.append("\t}\n");

		// The select helper uses exchange with a ParameterizedTypeReference, so the generic body
		// is typed without a cast. Its URL is the table root plus the toURL query string, with no
		// filter segment.
		buf.append("\tprivate RestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> "
				+ JavaEntityGenerator2.toCamelCase(table.getName())
				+ "ServiceSelectCall(int limit, long offset, String sortColumn, String sortDirection)\n");
		buf.append("\t\t\tthrows URISyntaxException {\n");
		buf.append("\t\tString filter = template.getRootUri() + \"/"
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "\";\n");
		buf.append("\t\tMap<String, String> map = new HashMap<String, String>();\n");
		buf.append("\t\tmap.put(\"limit\", String.valueOf(limit));\n");
		buf.append("\t\tmap.put(\"offset\", String.valueOf(offset));\n");
		buf.append("\t\tmap.put(\"sortColumn\", sortColumn);\n");
		buf.append("\t\tmap.put(\"sortDirection\", sortDirection);\n");

		buf.append("\t\tResponseEntity<RestResult<" + JavaEntityGenerator2.toClassName(table.getName())
				+ ">> resp = template.exchange(filter + \"?\" + toURL(map), HttpMethod.GET, HttpEntity.EMPTY,\n");
		buf.append("\t\t\t\tnew ParameterizedTypeReference<RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ">>() {\n");
		buf.append("\t\t\t\t}, map);\n");
		buf.append("\t\tRestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = resp.getBody();\n");
		buf.append("\t\treturn result;\n");
		buf.append("\t}\n");

		// The emitted remove helper sends DELETE to the table root, the key and a trailing slash.
		// Both the load and PUT URLs end at the key instead.
		buf.append("\tprivate void "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceRemoveRowCall("
				+ JavaEntityGenerator2.getJavaTypeName(primaryKey.getType()) + " "
				+ JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + ") {\n");
		buf.append(
				"\t\ttemplate.delete(template.getRootUri() + \"/" + JavaEntityGenerator2.toCamelCase(table.getName())
						+ "/\" + " + JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + " + \"/\");\n");
		buf.append("\t}\n");

		// The load helper GETs the key URL and returns the first list element. It returns null
		// when the body is missing, its list is missing or the list is empty. The empty map passed
		// as URI variables fills no placeholders.
		buf.append("\tprivate " + JavaEntityGenerator2.toClassName(table.getName()) + " "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceLoadCall("
				+ JavaEntityGenerator2.getJavaTypeName(primaryKey.getType()) + " "
				+ JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + ") {\n");
		buf.append(
				"\t\tString load = template.getRootUri() + \"/" + JavaEntityGenerator2.toCamelCase(table.getName())
						+ "/\" + " + JavaEntityGenerator2.toCamelCase(primaryKey.getName()) + ";\n");
		buf.append("\t\tMap<String, String> map = new HashMap<String, String>();\n");
		buf.append("\t\tResponseEntity<RestResult<" + JavaEntityGenerator2.toClassName(table.getName())
				+ ">> resp = template.exchange(load, HttpMethod.GET, HttpEntity.EMPTY,\n");
		buf.append("\t\t\t\tnew ParameterizedTypeReference<RestResult<"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ">>() {\n");
		buf.append("\t\t\t\t}, map);\n");
		buf.append("\t\tRestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = resp.getBody();\n");
		buf.append("\t\tif (result != null && result.getList() != null && result.getList().size() > 0) {\n");
		buf.append("\t\t\treturn result.getList().get(0);\n");
		buf.append("\t\t}\n");
		buf.append("\t\treturn null;\n");
		buf.append("\t}\n");

		// The delete-all helper sends DELETE to the camel-case table name with All appended
		// directly, with no separating slash.
		buf.append("\tprivate void " + JavaEntityGenerator2.toCamelCase(table.getName()) + "DeleteAllCall() {\n");
		buf.append("\t\ttemplate.delete(template.getRootUri() + \"/" + JavaEntityGenerator2.toCamelCase(table.getName())
				+ "All\");\n");
		buf.append("\t}\n");
	}

	@Override
	public final void writeMethods(Table table, final StringBuilder buf) {

		buf.append("\n");

		// Deletes every row first, then expects an empty first page of 10 and a count of 0. The
		// generated test passes only if DeleteAllCall clears the table on the server.
		buf.append("\t\t" + JavaEntityGenerator2.toCamelCase(table.getName()) + "DeleteAllCall();\n");
		buf.append("\t\tQueryResult<" + JavaEntityGenerator2.toClassName(table.getName()) + "> result = "
				+ JavaEntityGenerator2.toCamelCase(table.getName()) + "ServiceSelectCall(10, 0, \"\", \"\");\n");
		buf.append("\t\t\n");
		buf.append("\t\tassertNotNull(result);\n");
		buf.append("\t\tassertNotNull(result.getList());\n");
		buf.append("\t\tassertEquals(result.getList().size(), 0);\n");
		buf.append("\t\tassertEquals(result.getCount(), 0);\n");
	}

}
