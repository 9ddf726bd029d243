/*
 * Generates a set of PHP endpoint scripts for every table in the database model and writes them
 * into one folder per table under sourceDir. The constructor reads three platform properties, and
 * generate then walks the tables. For each script it fills a fresh StringBuilder through one of
 * the private write methods and writes the bytes to disk. All writers share writeIncludes for the
 * DB, QueryResult, model and Dao includes, and usesJsonObjectTransfer decides whether a script
 * reads a JSON request body or individual GET/POST parameters. The fields must be set by the
 * constructor before generate runs, because every writer reads them.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on the inherited database, sourceDir and naming helpers (toCamelCase, toClassName,
 * pluralizeAs, removeIsPrefix) from PhpGenerator.
 */
public final class PhpDaoGenerator2 extends PhpGenerator {

	/**
	 * Dotted path of the folder holding the model classes; null or blank makes model includes
	 * resolve directly under '../'.
	 */
	private String modelPackage;
	/**
	 * Dotted path of the folder holding the Dao classes plus DB.php and QueryResult.php; null or
	 * blank behaves like modelPackage.
	 */
	private String dataAccessPackage;
	/**
	 * Raw value of the switchDataTransfer platform property, kept as given and only compared
	 * against "JsonObject".
	 */
	private String dataTransferType;

	/**
	 * The comparison is exact and case-sensitive, so null, "jsonobject" or any other value selects
	 * the GET/POST parameter mode.
	 */
	private boolean usesJsonObjectTransfer() {

		if (dataTransferType == null || !dataTransferType.equals("JsonObject"))
			return false;
		else
			return true;

	}

	public PhpDaoGenerator2(Database database, File sourceDir, List<PlatformProperty> props,

	Task task) {
		// The superclass stores database, sourceDir and task, which generate and the writers use
		// afterwards.
		super(database, sourceDir, task);
		
		// Each lookup uses the supplied property list; a missing key leaves the field as whatever
		// findPlatformValue returns for it.
		modelPackage = findPlatformValue("modelPackage", props);

		dataAccessPackage = findPlatformValue("dataAccessPackage", props);
		dataTransferType = findPlatformValue("switchDataTransfer", props);
		
	}

	/**
	 * For each table, writes four fixed scripts plus one filter script per many-to-one reference,
	 * then returns this so calls can be chained.
	 */
	@Override
	public final BasicGenerator generate() throws IOException {

		StringBuilder content = new StringBuilder();
		for (Table t : database.getTables()) {

			// The folder name is the camel-cased table name; mkdirs returns false for an existing
			// folder, which is fine because existing files are simply overwritten.
			File indexJsonScriptFolder = new File(sourceDir, toCamelCase(t.getName()));
			indexJsonScriptFolder.mkdirs();

			/* SingleItemJson */

			File f = new File(indexJsonScriptFolder, "singleItemJson.php");
			// The first two scripts are deleted and recreated explicitly; the later ones rely on
			// Files.write, whose default options create the file or truncate an existing one.
			f.delete();
			f.createNewFile();

			// A new builder per script keeps one script's text from leaking into the next file.
			content = new StringBuilder();
			writeSingleItemScript(content, t);
			// getBytes without an argument encodes with the platform default charset, so non-ASCII
			// column names depend on the JVM's setting.
			Files.write(Paths.get(f.toURI()), content.toString().getBytes());

			/* IndexJson */

			f = new File(indexJsonScriptFolder, "indexJson.php");
			f.delete();
			f.createNewFile();

			content = new StringBuilder();
			writeIndexScript(content, t);
			Files.write(Paths.get(f.toURI()), content.toString().getBytes());

			/* DeleteStuffJson */

			content = new StringBuilder();
			writeDeleteScript(content, t);
			// The file name is written with this exact casing, and clients must request it that
			// way.
			Files.write(Paths.get(new File(indexJsonScriptFolder, "deletestuffJson.php").toURI()),
					content.toString().getBytes());

			/* addEditJson */

			content = new StringBuilder();
			writeAddEditScript(content, t);
			Files.write(Paths.get(new File(indexJsonScriptFolder, "addeditJson.php").toURI()),
					content.toString().getBytes());

			// generate one filter script per many-to-one reference
			for (Table referencedTable : t.getManyToOneReferences()) {
				content = new StringBuilder();
				// The argument order is deliberate: the referenced table becomes the method's t
				// (the parent), and the current table is the referencing child whose Dao is
				// queried.
				writeManyToOneScript(content, referencedTable, t);
				// The name is "get" + pluralizeAs(table name, true) + "By" + class name of the
				// referenced table + "Json.php", so each reference gets its own file.
				f = new File(indexJsonScriptFolder, "get" + pluralizeAs(t.getName(), true) + "By"
						+ toClassName(referencedTable.getName()) + "Json.php");
				Files.write(Paths.get(f.toURI()), content.toString().getBytes());

			}

		}
		// Returning this matches the BasicGenerator contract, so callers can chain further
		// generator calls.
		return this;
	}

	/**
	 * Emits a script that reads every primary key from the query string, passes them to the Dao's
	 * load in property order, and echoes the JSON-encoded row.
	 */
	private void writeSingleItemScript(StringBuilder b, Table t) {
		b.append("<?php\n");
		b.append("\n");
		b.append("error_reporting(E_ALL);\n");
		b.append("ini_set('display_errors', 'On');\n");
		// The CORS header allows requests from any origin, so a front end served elsewhere can
		// call the script.
		b.append("header(\"Access-Control-Allow-Origin: *\");\n\n");
		b.append("\n");

		writeIncludes(b, t);

		b.append("\n");
		// $c starts as null so the emitted finally block can test it even when DB::init throws
		// before assigning it.
		b.append("    $c = null;\n");
		// open Try block
		b.append("    try {\n");
		b.append("        $c = DB::init();\n");
		b.append("        $").append(toCamelCase(t.getName())).append("Dao = new ").append(toClassName(t.getName()))
				.append("Dao($c);\n");
		b.append("        if ($c != null) {\n");
		b.append("            $result = null;\n");
		b.append("\n");

		for (Property p : t.getProperties()) {
			if (p.isPrimaryKey()) {
				// The query parameter keeps the raw column name while the PHP variable is
				// camel-cased, so a client must send keys exactly as the columns are named.
				b.append("$").append(toCamelCase(p.getName())).append("Str =  filter_input(INPUT_GET, '").append(p.getName())
						.append("');\n");

			}

		}

		// The keys are appended with trailing commas, and the last comma is cut below; for keys id
		// and lang the result is "load($idStr,$langStr );".
		b.append("            $result = $").append(toCamelCase(t.getName())).append("Dao->load(");
		for (Property p : t.getProperties()) {
			if (p.isPrimaryKey()) {
				b.append("$").append(toCamelCase(p.getName())).append("Str,");
			}
		}
		b.deleteCharAt(b.length() - 1);
		b.append(" );\n");
		b.append("            echo json_encode($result);\n");
		b.append("        } else {\n");
		// A null connection yields a plain text marker rather than JSON, so clients must handle
		// both response forms.
		b.append("            echo 'error_database_is_unaccessable';\n");
		b.append("        }\n");
		// Exceptions are only written to the error log; the client then receives an empty body.
		b.append("    } catch (Exception $e) {\n");
		b.append("        error_log($e->getTraceAsString());\n");
		b.append("    } finally {\n");
		b.append("        if ($c != null)\n");
		b.append("            $c->close();\n");
		b.append("    }\n");
		b.append("?>\n");

	}

	/**
	 * Emits a paged, optionally ordered list of referencingTable rows that belong to one row of t,
	 * which is found through the first remote column of the reference.
	 */
	private void writeManyToOneScript(StringBuilder b, Table t, Table referencingTable) {
		b.append("<?php\n");
		b.append("error_reporting(E_ALL);\n");
		b.append("ini_set('display_errors', 'On');\n");
		b.append("header(\"Access-Control-Allow-Origin: *\");\n\n");
		b.append("\n");
		String modelP = "";
		String formP = "";
		// Same folder derivation as writeIncludes: "app.model" becomes "app/model/", and a
		// trailing slash is added only when it is missing.
		if (modelPackage != null && modelPackage.trim().length() > 0) {
			modelP = modelPackage.replace(".", "/");
			if (!modelP.endsWith("/"))
				modelP += "/";
		}

		if (dataAccessPackage != null && dataAccessPackage.trim().length() > 0) {
			formP = dataAccessPackage.replace(".", "/");
			if (!formP.endsWith("/"))
				formP += "/";
		}

		this.writeIncludes(b, t);

		// writeIncludes covers only the parent table, so the child's model and Dao are included
		// here explicitly.
		b.append("include_once '../").append(modelP).append(toClassName(referencingTable.getName())).append(".php';\n");
		b.append("include_once '../").append(formP).append(toClassName(referencingTable.getName())).append("Dao.php';\n");
		b.append("\n");

		b.append("$orderDirection = filter_input(INPUT_GET, 'order');\n");
		b.append("$orderField = filter_input(INPUT_GET, 'orderField');\n");
		b.append("\n");
		b.append("$orderString = '';\n");
		b.append("$orderStringUrl = '';\n");
		b.append("if($orderDirection != null && $orderField != null){\n");
		// An order is accepted only when the direction is exactly 'asc' or 'desc' and the field
		// equals one of the child's column names, because $orderString is later concatenated into
		// what the Dao receives.
		b.append("\tif( ($orderDirection ==='asc' || $orderDirection ==='desc') && \n");
		b.append("\t\t\t(");
		for (Property p : referencingTable.getProperties()) {
			b.append("$orderField ==='").append(p.getName()).append("' || ");
		}
		// Three deletions strip the trailing "|| "; for columns id and name the test reads
		// ($orderField ==='id' || $orderField ==='name' ).
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);

		b.append(") \n");
		b.append("\t  ){\n");
		b.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");
		b.append("\t\t$orderString = ' order by ' . $orderField . ' ' . $orderDirection;\n");

		b.append("\t}\n");
		b.append("}\n");
		// Reset only when a parameter is missing; if both are present but rejected, $orderString
		// simply stays empty.
		b.append("else {\n");
		b.append("\t$orderDirection = '';\n");
		b.append("\t$orderField = '';\n");
		b.append("}\n");

		b.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");
		
		// read the referencing column from the request
		
		if (usesJsonObjectTransfer()) {
			// JSON mode reads the raw request body once into $object, and the key value is later
			// taken from it by property name.
			b.append("        $content = file_get_contents('php://input');\n");
			b.append("        $object = json_decode($content);\n");

		} else {

			// The map must hold an entry for referencingTable, otherwise get returns null and
			// iterator() throws. Only the first remote column is read, under its camel-cased name,
			// both as parameter and as variable.
			List<String> remoteColumns = t.getOneToManyReferencesRemoteColumns().get(referencingTable);
			Iterator<String> iterator = remoteColumns.iterator();
			if (iterator.hasNext()) {
				String remoteColumn =  iterator.next();
				b.append("\t$").append(toCamelCase(remoteColumn)).append(" = filter_input(INPUT_GET, '")
						.append(toCamelCase(remoteColumn)).append("');\n");

			}

		}
		b.append("\t$offset = 0;\n");		
		b.append("\tif($offsetStr != null){\n");
		// intval returns 0 for non-numeric text instead of throwing, so a bad offset ends up as 0.
		b.append("\t\ttry { $offset = intval($offsetStr); } catch(Exception $e){}\n");
		b.append("\t}\n");
		b.append("$c = null;\n");

		b.append("try {\n");
		b.append("$c = DB::init();\n");
		b.append("$").append(toCamelCase(referencingTable.getName())).append("Dao = new ").append(toClassName(referencingTable.getName()))
				.append("Dao($c);\n");
		b.append("if($c != null){\n");
		b.append("$result = null;\n");
		// The filter call is emitted only when a remote column exists; otherwise $result stays
		// null and the script echoes "null".
		List<String> remoteColumns = t.getOneToManyReferencesRemoteColumns().get(referencingTable);
		Iterator<String> iterator = remoteColumns.iterator();
		if (iterator.hasNext()) {
			String remoteColumn =  iterator.next();
			List<String> localColumns = t.getOneToManyReferencesLocalColumns().get(referencingTable);

			// Calls filter<pluralized child>By<parent class> on the child Dao, with a page size
			// fixed at 10 and the same offset and order string as the list script.
			b.append("     $result = $").append(toCamelCase(referencingTable.getName())).append("Dao->filter")
					.append(pluralizeAs(referencingTable.getName(), true)).append("By").append(toClassName(t.getName())).append("(");

			// JSON mode reads the local column's camel-cased name from the body, while parameter
			// mode uses the remote column variable read earlier.
			b.append(usesJsonObjectTransfer() ? "$object->"+toCamelCase(localColumns.get(0)) : "$"+toCamelCase(remoteColumn) );
			b.append(",10, $offset, $orderString);\n");
		}
		b.append("\t\techo json_encode($result);\n");
		b.append("}else {    echo 'error_database_is_unaccessable';}\n");
		b.append("}catch(Exception $e){ \n");
		b.append("error_log ($e->getTraceAsString());\n");
		b.append("}\n");
		b.append("finally{\n");
		b.append("if($c != null) $c->close();\n");
		b.append("}\n");
		b.append("?>");
	}

	/**
	 * Emits a script that removes one row by its primary key values, taken either from the JSON
	 * body or from query parameters; nothing is echoed on success.
	 */
	private void writeDeleteScript(StringBuilder b, Table t) {
		b.append(
				"<?php\nerror_reporting(E_ALL);\nini_set('display_errors', 'On');\nheader(\"Access-Control-Allow-Origin: *\");\n");
		b.append("\n");
		writeIncludes(b, t);

		b.append("\n");

		if (usesJsonObjectTransfer()) {
			b.append("        $content = file_get_contents('php://input');\n");
			b.append("        $object = json_decode($content);\n");
		} else {
			// Unlike the single-item script, both the parameter and the variable here use the raw
			// column name, as $<name>Str.
			for (Property p : t.getProperties()) {
				if (p.isPrimaryKey()) {
					b.append("$").append(p.getName()).append("Str =  filter_input(INPUT_GET, '").append(p.getName())
							.append("');\n");

				}
			}
		}
		b.append("$c = null;\n");
		b.append("try {\n");
		b.append("$c = DB::init();\n");
		b.append("if ($c != null) {\n");
		// JSON mode only checks that the body decoded to something; parameter mode requires every
		// primary key to be non-null.
		b.append("\tif (");
		if (usesJsonObjectTransfer()) {
			b.append("$object != null");
		} else {
			for (Property p : t.getProperties()) {
				if (p.isPrimaryKey()) {
					b.append("$").append(p.getName()).append("Str != null &&");
				}
			}

			// Two deletions strip the final "&&", leaving for example "$idStr != null &&$langStr
			// != null ".
			b.deleteCharAt(b.length() - 1);
			b.deleteCharAt(b.length() - 1);
		}
		b.append(") {\n");
		b.append("$v = new ").append(toClassName(t.getName())).append("Dao($c);\n $v->removeRow(");
		if (usesJsonObjectTransfer()) {
			for (Property p : t.getProperties()) {
				if (p.isPrimaryKey()) {
					// Numeric keys are wrapped in intval( or floatval( through castPrefix and
					// castSuffix, so the Dao gets numbers rather than JSON strings.
					b.append(castPrefix(p)).append("$object->").append(toCamelCase(p.getName())).append(castSuffix(p))
							.append(", ");

				}
			}

		} else {
			for (Property p : t.getProperties()) {
				if (p.isPrimaryKey()) {
					b.append("$").append(p.getName()).append("Str, ");

				}
			}

		}
		// Each key was followed by ", ", and these two deletions remove the last separator before
		// the closing parenthesis.
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);
		b.append(");\n");
		b.append("\t}\n");
		b.append("\t}\n");
		b.append("} catch (Exception $e) { \n");
		b.append("error_log ($e->getTraceAsString());\n");
		b.append("} finally {\n");
		b.append("if ($c != null) $c->close();\n}\n");
		b.append("?>\n");

	}

	/**
	 * Emits a script that, on POST only, builds a model object from the request, converting each
	 * column according to its type ordinal, and passes it to saveOrUpdate.
	 */
	private void writeAddEditScript(StringBuilder b, Table t) {
		b.append(
				"<?php\nerror_reporting(E_ALL);\nini_set('display_errors', 'On');\nheader(\"Access-Control-Allow-Origin: *\");\n");
		b.append("\n");
		writeIncludes(b, t);

		b.append("\n");
		b.append("\n");
		b.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");
		b.append("\t$offset = 0;\n");
		b.append("\tif($offsetStr != null){\n");
		b.append("\t\ttry { $offset = intval($offsetStr); } catch(Exception $e){}\n");
		b.append("\t}\n");
		b.append("$orderDirection =  filter_input(INPUT_GET, 'order');\n");
		b.append("$orderField =  filter_input(INPUT_GET, 'orderField');\n");
		b.append("$orderStringUrl = '';\n");
		b.append("if($orderDirection != null && $orderField != null){\n");
		b.append("\tif( ($orderDirection ==='asc' || $orderDirection ==='desc') && \n");
		b.append("\t\t\t(");
		for (Property p : t.getProperties()) {
			b.append("$orderField ==='").append(p.getName()).append("' || ");
		}
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);

		b.append(") \n");
		b.append("\t  ){\n");
		b.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");

		b.append("\t}\n");
		b.append("}\n");
		b.append("\n");
		b.append("$filterName = filter_input(INPUT_GET, 'filterName');\n");
		b.append("$filterValue =  filter_input(INPUT_GET, 'filterValue');\n");
		b.append("\n");
		// Declared outside the try block so the variable exists whatever the request method is.
		b.append(" $p").append(toClassName(t.getName())).append(" = null;\n");

		b.append("$c = null;\n");

		// open the try block
		b.append("try {\n");
		b.append("$c = DB::init();\n");
		b.append("if($c != null){\n");
		// Any other request method opens the connection and closes it again without saving
		// anything.
		b.append("if ($_SERVER['REQUEST_METHOD'] === 'POST') {\n");
		b.append("\t$p").append(toClassName(t.getName())).append(" = new ").append(toClassName(t.getName()))
				.append("();\n");

		// if javascript object is used
		if (usesJsonObjectTransfer()) {
			b.append("        $content = file_get_contents('php://input');\n");
			b.append("        $object = json_decode($content);\n");

			// at this stage, all variables are accessible under the json object.
			// so we just take the object, then set it on our object.
			for (Property p : t.getProperties()) {
				// Every ordinal except 13 goes through a setter (with removeIsPrefix applied) plus
				// an optional numeric cast; ordinal 13 copies three fields suffixed Longitude,
				// Latitude and Altitude directly.
				if (p.getType().ordinal() != 13)
					b.append("        $p").append(toClassName(t.getName())).append("->").append("set")
							.append(removeIsPrefix(toClassName(p.getName()))).append("(").append(castPrefix(p))
							.append("$object->").append(toCamelCase(p.getName())).append(castSuffix(p)).append(");\n");
				else {
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Longitude = $object->").append(toCamelCase(p.getName()))
							.append("Longitude;\n");
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Latitude = $object->").append(toCamelCase(p.getName()))
							.append("Latitude;\n");
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Altitude = $object->").append(toCamelCase(p.getName()))
							.append("Altitude;\n");
				}

			}
		} else {

			b.append(" $param = null;\n");
			for (Property p : t.getProperties()) {
				// The raw-named POST value is read for every column; for ordinals 8, 9 and 13 it
				// is ignored, because those cases read their own inputs.
				b.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName()).append("');\n");

				// here determine the type of the element and do the skelton accordingly.
				switch (p.getType().ordinal()) {
				case 0:
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(removeIsPrefix(toClassName(p.getName())))
							.append("(boolval($param));\n");
					break;
				case 1:
					// Ordinals 1 and 3 use the plain class name for the setter, while ordinals 0,
					// 2 and 11 first pass it through removeIsPrefix.
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
							.append("(intval($param));\n");
					break;
				case 11:
				case 2:
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(removeIsPrefix(toClassName(p.getName())))
							.append("(intval($param));\n");
					break;
				case 3:
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
							.append("(floatval($param));\n");
					break;
				case 4:
				case 5:
				case 6:
				case 10:
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
							.append("($param);\n");
					break;
				case 7:
					b.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
							.append("( ($param != null && $param !== '') ? strtotime($param) : null);\n");
					break;
				case 8:
				case 9:
					// uploaded file
					b.append("  if (!empty($_FILES[\"").append(p.getName().replace(" ", "_")).append("\"])) {\n");
					b.append("\t    $myFile = $_FILES[\"").append(p.getName().replace(" ", "_")).append("\"];\n");
					b.append("\t\n");
					b.append("   if($_FILES['").append(p.getName().replace(" ", "_")).append("']['size'] > 0){\n");
					b.append("\t    if ($myFile[\"error\"] !== UPLOAD_ERR_OK) {\n");
					b.append("\t     //   echo \"<p>An error occurred.</p>\" . ini_get('post_max_size');\n");
					b.append("                echo \"<p>An error occurred.</p>\".$myFile[\"error\"] ;\n");
					b.append("\t        exit;\n");
					b.append("\t    }\n");
					b.append("\t\n");
					b.append("\t    // ensure a safe filename\n");

					b.append("\t if (!file_exists(UPLOAD_DIR)) {\n");
					b.append("\t\tmkdir(UPLOAD_DIR, 0777, true);\n");
					b.append("\t}\n");

					// The stored file name comes from get_guid, not from the uploaded name; an
					// existing file with the same name is deleted before the move.
					b.append("\t    $name = get_guid();//preg_replace(\"/[^A-Z0-9._-]/i\", \"_\", $myFile[\"name\"]);\n");
					b.append("\t\n");
					b.append("\t    // don't overwrite an existing file\n");
					b.append("\t    $i = 0;\n");
					b.append("\t    $parts = pathinfo($name);\n");

					b.append("\t    if(file_exists(UPLOAD_DIR . $name)) {\n");
					b.append("\t\tunlink(UPLOAD_DIR . $name);\n");
					b.append("\t    }\n");
					b.append("\t\n");
					b.append("\t    // preserve file from temporary directory\n");
					b.append("\t    $success = move_uploaded_file($myFile[\"tmp_name\"],\n");
					b.append("\t        UPLOAD_DIR . $name);\n");
					b.append("\t    if (!$success) { \n");
					b.append("\t        echo \"<p>Unable to save file.</p>\";\n");
					b.append("\t        exit;\n");
					b.append("\t    }\n");
					b.append("\t\n");
					b.append("\t    // set proper permissions on the new file\n");
					b.append("\t    chmod(UPLOAD_DIR . $name, 0644);\n");

					// The property receives a path string made of a fixed prefix, the camel-cased
					// table name and the stored name; the file itself is moved to UPLOAD_DIR.
					b.append("            $p").append(toClassName(t.getName())).append("->")
							.append(toCamelCase(p.getName()))
							.append(" = \"/generator.example/materializecss/upload_dir/").append(toCamelCase(t.getName()))
							.append("/\" . $name;\n");
					b.append("\t}\n");
					b.append("\t}\n");

					break;
				case 13:
					// Reads three separate POST fields named <column>_Longitude, _Latitude and
					// _Altitude, with spaces in the column name replaced by underscores.
					b.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_"))
							.append("_Longitude');\n");
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Longitude = $param;\n");
					b.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_"))
							.append("_Latitude');\n");
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Latitude = $param;\n");
					b.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_"))
							.append("_Altitude');\n");
					b.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName()))
							.append("Altitude = $param;\n");

					break;

				}

			}

		}

		// Shared by both branches: the Dao is created and saveOrUpdate is called only inside the
		// POST block.
		b.append("$v =\tnew ").append(toClassName(t.getName())).append("Dao($c); \n");
		b.append("$v->saveOrUpdate($p").append(toClassName(t.getName())).append(");");
		b.append("\t\t\n");
		// The first brace closes the POST check and the one at 516 closes the connection check,
		// leaving the try block open for the catch below.
		b.append("}\n");
		b.append("\n");
		b.append("\n");
		b.append("}\n");

		// close the try block
		b.append("}catch(Exception $e){ \n");
		b.append("error_log ($e->getTraceAsString());\n");
		b.append("}\n");
		// the finally block closes the connection
		b.append("finally{\n");
		b.append("if($c != null) $c->close();\n");
		b.append("}");

		b.append("?>\n");

	}

	/**
	 * Paired with castSuffix: ordinals 1, 2 and 11 give "intval(", ordinal 3 gives "floatval(",
	 * and anything else returns "" so the value passes through unconverted, e.g.
	 * "floatval($object->price)".
	 */
	private static Object castPrefix(Property p) {

		if (p.getType().ordinal() == 1 || p.getType().ordinal() == 2 || p.getType().ordinal() == 11) {
			return "intval(";
		} else if (p.getType().ordinal() == 3) {
			return "floatval(";
		}

		return "";
	}

	/**
	 * Must cover exactly the same ordinals as castPrefix, or the emitted PHP gets unbalanced
	 * parentheses.
	 */
	private static Object castSuffix(Property p) {

		if (p.getType().ordinal() == 1 || p.getType().ordinal() == 2 || p.getType().ordinal() == 11
				|| p.getType().ordinal() == 3) {
			return ")";
		}

		return "";
	}

	/**
	 * Emits a paged list script that either selects all rows or filters on one column, with
	 * optional ordering and an offset, and echoes JSON.
	 */
	private void writeIndexScript(StringBuilder b, Table t) {
		b.append(
				"<?php  \nerror_reporting(E_ALL);\nini_set('display_errors', 'On');\nheader(\"Access-Control-Allow-Origin: *\");\n");
		b.append("\n");
		b.append("\n");

		writeIncludes(b, t);

		b.append("\n");

		b.append("$filterName = filter_input(INPUT_GET, 'filterName'); \n");
		b.append("$filterValue = filter_input(INPUT_GET, 'filterValue');\n");

		b.append(
				"$filterUrlStr = ($filterName != null && $filterValue != null ? 'filterName='.urldecode($filterName).'&filterValue='.urldecode($filterValue) : '');");
		b.append("\n");
		// drop the filter unless it names one of the table's columns
		b.append("if(");
		// The condition is a chain of !== tests, one per column, so it is true only when
		// filterName matches no column; with columns id and name and filterName 'name' the second
		// test is false and the filter is kept.
		for (Property p : t.getProperties()) {
			b.append(" '").append(p.getName()).append("' !== $filterName &&");
		}
		// Two deletions strip the trailing "&&" before the closing parenthesis.
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);
		b.append("){\n");
		b.append("\t$filterName = null; $filterValue = null;\n");
		b.append("}\n");

		b.append("$orderDirection = filter_input(INPUT_GET, 'order');\n");
		b.append("$orderField = filter_input(INPUT_GET, 'orderField');\n");
		b.append("\n");
		b.append("$orderString = '';\n");
		b.append("$orderStringUrl = '';\n");
		b.append("if($orderDirection != null && $orderField != null){\n");
		// This script compares with loose == while the other scripts use ===; the accepted values
		// are the same column names and directions.
		b.append("\tif( ($orderDirection == 'asc' || $orderDirection == 'desc') && \n");
		b.append("\t\t\t(");
		for (Property p : t.getProperties()) {
			b.append("$orderField == '").append(p.getName()).append("' || ");
		}
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);
		b.deleteCharAt(b.length() - 1);

		b.append(") \n");
		b.append("\t  ){\n");
		b.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");
		b.append("\t\t$orderString = ' order by ' . $orderField . ' ' . $orderDirection;\n");
		b.append("\t}\n");
		b.append("}\n");

		b.append("else {\n");
		b.append("\t$orderDirection = '';\n");
		b.append("\t$orderField = '';\n");
		b.append("}\n");
		b.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");
		b.append("\t$offset = 0;\n");
		b.append("\tif($offsetStr != null){\n");
		b.append("\t\ttry { $offset = intval($offsetStr); } catch(Exception $e){}\n");
		b.append("\t}\n");

		b.append("$c = null;\n");
		// open try block

		b.append("try {\n");
		b.append("$c = DB::init();\n");
		b.append("$").append(toCamelCase(t.getName())).append("Dao = new ").append(toClassName(t.getName()))
				.append("Dao($c);\n");
		b.append("if ($c != null) {\n");
		b.append("$result = null;\n");
		// With no valid filter it calls select, and otherwise filter(name, value, ...); both use a
		// page size of 10.
		b.append("\tif($filterName == null || $filterValue == null){\n");
		b.append("\t\t$result = $").append(toCamelCase(t.getName())).append("Dao->select(10, $offset, $orderString);\n");
		b.append("\t} else { \n");
		b.append("\t\t$result = $").append(toCamelCase(t.getName()))
				.append("Dao->filter($filterName, $filterValue, 10, $offset, $orderString);\n");
		b.append("\t}\n");

		b.append("\t\techo json_encode($result);\n");

		b.append("} else {    echo 'error_database_is_unaccessable';}\n");

		// close the try block
		b.append("} catch (Exception $e) { \n");
		b.append("error_log ($e->getTraceAsString());\n");
		b.append("} finally {\n");
		b.append("if ($c != null) $c->close();\n");
		b.append("}");

		b.append("?>\n");
	}

	/**
	 * Emits the four includes every script needs, relative to '../' because each script sits in
	 * its own per-table folder: QueryResult.php and DB.php and the table's Dao come from the data
	 * access folder, and the model class from the model folder.
	 */
	private void writeIncludes(StringBuilder b, Table t) {
		String modelP = "";
		String formP = "";
		// A null or blank package gives an empty prefix, so for example the include becomes
		// '../DB.php' rather than '..//DB.php'.
		if (modelPackage != null && modelPackage.trim().length() > 0) {
			modelP = modelPackage.replace(".", "/");
			if (!modelP.endsWith("/"))
				modelP += "/";
		}

		if (dataAccessPackage != null && dataAccessPackage.trim().length() > 0) {
			formP = dataAccessPackage.replace(".", "/");
			if (!formP.endsWith("/"))
				formP += "/";
		}

		b.append("include_once '../").append(formP).append("QueryResult.php';\n");
		b.append("include_once '../").append(formP).append("DB.php';\n");
		b.append("include_once '../").append(modelP).append(toClassName(t.getName())).append(".php';\n");
		b.append("include_once '../").append(formP).append(toClassName(t.getName())).append("Dao.php';\n");
	}

}
