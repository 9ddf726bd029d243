/*
 * Generates a PHP CRUD web application from a Database model. generate() writes a root index.php
 * that links every named table. For each table it then writes a directory holding a paginated list
 * page, an add/edit page with its form, a delete script and one filtered list page per many-to-one
 * reference, and finally the localization files. Each page is produced by append* helpers that
 * write PHP and HTML text into a StringBuilder, and appendRequires plus the computed model and
 * data-access paths tie every page to generated model and Dao classes. Rendering pages records
 * translation keys in a shared set, so writeLocalizations has to run after all pages are built.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.jdbc.DB;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PhpCrudGenerator extends PhpGenerator {
    /**
     * Translation keys collected as a side effect while pages are rendered, by the table-row and
     * form helpers. It is a set, so the same key coming from several tables yields one entry in
     * lang/en.php. It is only complete once every table has been processed.
     */
    private Set<String> translationKeys = new HashSet<String>();
    /**
     * Dotted package of the generated model classes, read from the platform properties. It is
     * converted to a directory path for include_once lines, or ignored when null or blank.
     */
    private String modelPackage;
    /**
     * Dotted package of the generated Dao, DB and QueryResult files. It is converted to a path the
     * same way as modelPackage.
     */
    private String dataAccessPackage;

    /**
     * Base state (database, output directory, task) goes to PhpGenerator. The two package values
     * are looked up by key in the given platform property list.
     */
    public PhpCrudGenerator(Database database, File sourceDir, List<PlatformProperty> properties, Task task) {
        super(database, sourceDir, task);
        modelPackage = findPlatformValue("modelPackage", properties);
        dataAccessPackage = findPlatformValue("dataAccessPackage", properties);
    }

    @Override
    public final BasicGenerator generate() throws IOException {

        // The root page sits directly in sourceDir, so its localization include uses an empty path
        // prefix, while table pages use '../'.
        File indexFile = new File(sourceDir, "index.php");
        StringBuilder sb = new StringBuilder();
        appendLocalizationsInclude(sb, "");
        for (Table t : database.getTables()) {
            // Tables without a name get no link. The href points at the per-table directory, so a
            // table named 'Order Item' links to Order_Item/index.php.
            if (t.getName() != null) {
                sb.append("<a href='").append(tableDirName(t)).append("/index.php'>")
                        .append(t.getName()).append("</a>&nbsp\n");
            }
        }

        // Files.write creates or truncates the target file. getBytes() encodes with the platform
        // default charset.
        Files.write(Paths.get(indexFile.toURI()), sb.toString().getBytes());
        for (Table t : database.getTables()) {
            // Each table gets its own directory named by tableDirName. Every generated page inside
            // it reaches the shared files through '../'.
            File f = new File(sourceDir, tableDirName(t));
            f.mkdirs();

            File file = new File(f, "index.php");
            file.delete();
            file.createNewFile();
            // A fresh builder per page keeps each file's content separate, even though the same
            // variable is reused for all of them.
            sb = new StringBuilder();
            appendIndexPage(sb, t);
            Files.write(Paths.get(file.toURI()), sb.toString().getBytes());

            sb = new StringBuilder();
            appendDeletePage(sb, t);
            file = new File(f, "deletestuff.php");
            Files.write(Paths.get(file.toURI()), sb.toString().getBytes());

            sb = new StringBuilder();
            appendAddEditPage(sb, t);
            file = new File(f, "addedit.php");
            Files.write(Paths.get(file.toURI()), sb.toString().getBytes());

            // One extra list page per many-to-one reference. Its name is get, the plural of this
            // table's name, By and the class name of the referenced table, and appendListPage
            // receives the referenced table first and this table second.
            for (Table referencedTable : t.getManyToOneReferences()) {
                sb = new StringBuilder();
                appendListPage(sb, referencedTable, t);
                file = new File(f, new StringBuilder()
                        .append("get").append(pluralizeAs(t.getName(), true))
                        .append("By").append(toClassName(referencedTable.getName())).append(".php")
                        .toString());
                Files.write(Paths.get(file.toURI()), sb.toString().getBytes());
            }
        }

        // Localizations are written last because translationKeys is filled while the pages above
        // are rendered. Called earlier, en.php would miss keys.
        writeLocalizations(sourceDir);

        // Returns itself so the call can be chained.
        return this;
    }

    /**
     * Writes two files. appLocalizations.php in the given root includes lang/<lang>.php with the
     * language fixed to 'en'. lang/en.php maps every collected translation key to a default text.
     */
    private void writeLocalizations(File f) throws IOException {
        File file = null;
        StringBuilder sb;

        sb = new StringBuilder();
        sb.append("<?php\n");
        sb.append("\n");
        sb.append("$lang = 'en';\n");
        sb.append("//TODO decide language\n");
        sb.append("\n");
        sb.append("include_once 'lang/' . $lang . '.php';\n");
        sb.append("\n");
        sb.append("?>\n");
        file = new File(f, "appLocalizations.php");
        Files.write(Paths.get(file.toURI()), sb.toString().getBytes());

        // en.php fills $transss with one entry per key, whose value is toSpacedWords of the key.
        // It then stores the array in $GLOBALS, where the include line written by
        // appendLocalizationsInclude copies it back out.
        sb = new StringBuilder();
        sb.append("<?php\n");
        sb.append("$transss = [];\n");
        sb.append("\n");
        // HashSet iteration order is unspecified, so the entry order in en.php can differ between
        // runs. Lookups by key are unaffected.
        for (String key : translationKeys) {
            sb.append("\n");
            sb.append("$transss['").append(key).append("'] = '")
                    .append(BasicGenerator.toSpacedWords(key))
                    .append("';\n");
        }
        sb.append("\n");
        sb.append("$GLOBALS['transss'] = $transss;\n");
        sb.append("?>\n");
        // The parameter is reused to point at the lang subdirectory, which is created if absent
        // before en.php is written into it.
        f = new File(f, "lang");
        f.mkdirs();
        file = new File(f, "en.php");
        Files.write(Paths.get(file.toURI()), sb.toString().getBytes());
    }

    /**
     * Emits one PHP line that includes appLocalizations.php relative to the page and copies the
     * global translation array into a local $transss for the page's echo statements. The path is
     * '' for the root page and '../' for per-table pages.
     */
    private static void appendLocalizationsInclude(StringBuilder sb, String path) {
        sb.append(new StringBuilder("<?php include_once '").append(path).append("appLocalizations.php'; $transss = $GLOBALS['transss'];?>\n").toString());
    }

    /**
     * Directory name for a table, with spaces turned into underscores: 'Order Item' becomes
     * 'Order_Item'. It is used both for the output directory and for the links pointing to it, so
     * the two stay consistent.
     */
    private static String tableDirName(Table t) {
        return t.getName().replace(" ", "_");
    }

    /**
     * Builds a page listing the referencingTable rows that belong to one row of t, the referenced
     * table. The request carries the value of the first remote column of t's one-to-many mapping
     * for referencingTable. The page passes it to the referencing Dao's filter<Plural>By<Class>
     * method together with a page size of 10, the offset and a whitelisted order clause.
     */
    private void appendListPage(StringBuilder sb, Table t, Table referencingTable) {
        appendLocalizationsInclude(sb, "../");
        sb.append("<?php\n");

        sb.append("error_reporting(E_ALL);\n");
        sb.append("ini_set('display_errors', 'On');\n");
        sb.append("\n");

        // Package-to-path conversion, the same as in appendRequires. 'app.model' becomes
        // 'app/model/', and a null or blank package leaves the path empty so includes resolve
        // directly under '../'.
        String modelPath = "";
        String dataAccessPath = "";
        if (modelPackage != null && modelPackage.trim().length() > 0) {

            modelPath = modelPackage.replace(".", "/");
            if (!modelPath.endsWith("/")) {
                modelPath = modelPath + "/";
            }
        }
        if (dataAccessPackage != null && dataAccessPackage.trim().length() > 0) {

            dataAccessPath = dataAccessPackage.replace(".", "/");
            if (!dataAccessPath.endsWith("/")) {
                dataAccessPath = dataAccessPath + "/";
            }
        }

        // appendRequires pulls in QueryResult, DB and t's model and Dao. The two lines below add
        // the model and Dao of the referencing table, whose rows this page lists.
        appendRequires(sb, t);

        sb.append("include_once '").append("../").append(modelPath).append(toClassName(referencingTable.getName())).append(".php';\n");
        sb.append("include_once '").append("../").append(dataAccessPath).append(toClassName(referencingTable.getName())).append("Dao.php';\n");
        sb.append("\n");

        // Generated ordering logic: order and orderField from the query string are used only when
        // the direction is asc or desc and the field is identical to one of the column names
        // emitted below. Only those literal column names can reach the order by clause.
        sb.append("$orderDirection = filter_input(INPUT_GET, 'order');\n");
        sb.append("$orderField = filter_input(INPUT_GET, 'orderField');\n");
        sb.append("\n");
        sb.append("$orderString = '';\n");
        sb.append("$orderStringUrl = '';\n");
        sb.append("if($orderDirection != null && $orderField != null){\n");
        sb.append("\tif( ($orderDirection ==='asc' || $orderDirection ==='desc') && \n");
        sb.append("\t\t\t(");
        // Columns whose type ordinal is 13 are left out of the sortable set, and the header writes
        // no sort links for them either.
        for (Property p: referencingTable.getProperties()) {
            if (p.getType().ordinal() != 13) {
                sb.append("$orderField ==='").append(p.getName()).append("' || ");
            }
        }
        // Each column appends "' || ". Removing three characters strips the trailing '|| ', so the
        // condition ends after the last comparison, as in "$orderField ==='name' " followed by
        // ')'.
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") \n");
        sb.append("\t  ){\n");

        // An accepted pair is kept both as a URL fragment for paging links and as the SQL order
        // suffix. When either input is missing, both inputs are reset to empty strings. When both
        // are present but not accepted, $orderString and $orderStringUrl stay empty.
        sb.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");
        sb.append("\t\t$orderString = ' order by ' . $orderField . ' ' . $orderDirection;\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("else {\n");
        sb.append("\t$orderDirection = '';\n");
        sb.append("\t$orderField = '';\n");
        sb.append("}\n");

        // Generated paging: the offset defaults to 0 and is parsed with intval, which returns 0
        // for non-numeric text rather than throwing.
        sb.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");

        // only the first remote column is used
        for (String column: t.getOneToManyReferencesRemoteColumns().get(referencingTable)) {
            // The query parameter and the PHP variable both use the camelCase form of that column,
            // and the same variable is passed to the Dao filter call below.
            sb.append("\t$").append(toCamelCase(column)).append(" = filter_input(INPUT_GET, '").append(toCamelCase(column)).append("');\n");
            break;
        }
        sb.append("\t$filterUrlStr = '';\n");
        sb.append("\t$offset = 0;\n");
        sb.append("\tif($offsetStr != null){\n");
        sb.append("\t\ttry { $offset = intval($offsetStr); } catch(Exception $e){}\n");
        sb.append("\t}\n");
        // The connection is opened inside try so that the finally block emitted at the end of the
        // page can close it. The HTML that follows is nested in the if($c != null) block, whose
        // else prints an unavailable message.
        sb.append("$c = null;\n");
        sb.append("try {\n");
        sb.append("$c = DB::init();\n");
        // The Dao for the referencing table is created on $c before the null check on the
        // connection.
        sb.append("$").append(toCamelCase(referencingTable.getName())).append("Dao = new ").append(toClassName(referencingTable.getName())).append("Dao($c);\n");
        sb.append("if($c != null){\n");
        sb.append("$result = null;\n");
        // Only the first remote column drives the filter call. The limit is fixed at 10 rows,
        // matching the paging arithmetic in appendTableRows.
        for (String column: t.getOneToManyReferencesRemoteColumns().get(referencingTable)) {
            String column1 = t.getOneToManyReferencesLocalColumns().get(referencingTable).get(0);
            sb.append("     $result = $").append(toCamelCase(referencingTable.getName()))
                    .append("Dao->filter").append(pluralizeAs(referencingTable.getName(), true)).append("By").append(toClassName(t.getName())).append("(");
            sb.append(new StringBuilder("$").append(toCamelCase(column)).toString());

            sb.append(",10, $offset, $orderString);\n");
            break;
        }

        // The PHP block is closed while the if($c != null) brace is still open. The PHP written at
        // the end of this method closes it.
        sb.append("?>\n");

        sb.append(" <!DOCTYPE html>\n");
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append(" <meta charset=\"utf-8\">\n");
        sb.append("    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n");
        sb.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        // Materialize styling and icon fonts are loaded from external URLs. The inline CSS pads
        // header, main and footer 300px on the left for screens wider than 992px and removes the
        // padding below that width.
        sb.append("        <link href=\"https://fonts.googleapis.com/icon?family=Material+Icons\" rel=\"stylesheet\">\n");

        sb.append(" <style>\n");
        sb.append("            header, main, footer {\n");
        sb.append("                padding-left: 300px;\n");
        sb.append("            }\n");
        sb.append("            @media only screen and (max-width: 992px){\n");
        sb.append("                header, main, footer {\n");
        sb.append("                    padding-left: 0;\n");
        sb.append("                }\n");
        sb.append("            }\n");
        sb.append("   @media only screen and (min-width: 992px) {\n");
        sb.append("                .brand-logo {\n");
        sb.append("                    padding-left: 300px !important;\n");
        sb.append("                }\n");
        sb.append("\n");
        sb.append("        </style>\n");

        sb.append("<link rel=\"stylesheet\" href=\"https://static.example/css/materialize.min.css\" >\n");

        sb.append("<title>\n");
        sb.append(DB.escape(referencingTable.getName()));
        sb.append("</title>\n");
        sb.append("</head>\n");
        sb.append("<body>\n");

        sb.append("<main>\n");

        // Rows are rendered by the same helper as the main index page, with 'i' as the PHP loop
        // variable name used in the generated expressions.
        appendTableRows(sb, referencingTable, "i");

        sb.append("</main>\n");
        sb.append("    \n");

        sb.append("     <script type=\"text/javascript\" src=\"https://static.example/js/materialize.min.js\"></script>\n");

        sb.append("</body>\n");
        sb.append("</html>\n");

        // Closes the if($c != null) block opened before the HTML. Exceptions are logged with their
        // trace, and finally closes the connection whether or not rendering failed.
        sb.append("<?php\n");
        sb.append("}else {");
        sb.append("       echo '<div>Database is unavailable</div>';");
        sb.append("}\n");
        sb.append("}catch(Exception $e){ \n");
        sb.append("error_log ($e->getTraceAsString());\n");
        sb.append("}\n");
        sb.append("finally{\n");
        sb.append("if($c != null) $c->close();\n");
        sb.append("}\n");
        sb.append("?>");
    }

    /**
     * Builds deletestuff.php. It reads every primary key column from the query string as
     * $<name>Str and calls the Dao's removeRow with them, in property order, only when all of them
     * are present. It always redirects to index.php afterwards, so a missing key and a failed
     * delete both end on the list page.
     */
    private void appendDeletePage(StringBuilder sb, Table t) {
        sb.append("<?php error_reporting(E_ALL);ini_set('display_errors', 'On');\n");

        sb.append("\n");
        appendRequires(sb, t);

        sb.append("\n");
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("$").append(p.getName()).append("Str =  filter_input(INPUT_GET, '").append(p.getName()).append("');\n");
            }
        }

        sb.append("$c = null;\n");
        sb.append("try {\n");
        sb.append("$c = DB::init();\n");
        sb.append("if ($c != null) {\n");
        // Each key appends '$<name>Str != null &&'. Deleting two characters removes the trailing
        // '&&', giving for example 'if ($idStr != null ) {'.
        sb.append("\tif (");
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("$").append(p.getName()).append("Str != null &&");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") {\n");

        sb.append("$v = new ").append(toClassName(t.getName())).append("Dao($c); $v->removeRow(");
        // removeRow receives the keys in the same order as the table's properties. The two
        // deletions below drop the final ', '.
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("$").append(p.getName()).append("Str, ");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");\n");
        sb.append("\t}\n");
        sb.append("\t}\n");
        sb.append("}catch(Exception $e) { \n");
        sb.append("error_log ($e->getTraceAsString());\n");
        sb.append("}\n");
        sb.append("finally{\n");
        sb.append("if($c != null) $c->close();\n");
        // The redirect comes after the finally block, so it runs both on success and after a
        // logged exception. die() stops any further output.
        sb.append("} header('Location: index.php');die();\n");
        sb.append("?>");
    }

    /**
     * Emits the save step of the POST branch. It expects $c and $p<Class> to be defined by the
     * surrounding generated code and saves the whole object through saveOrUpdate.
     */
    private static void appendSaveCall(StringBuilder sb, Table t) {
        sb.append("$v =\tnew ").append(toClassName(t.getName())).append("Dao($c); $v->saveOrUpdate($p").append(toClassName(t.getName())).append(");\n");
    }

    /**
     * Builds addedit.php, which serves both the form and its submission. A POST builds or loads
     * the object, copies every posted field onto it, saves it and redirects back to the list with
     * paging, order and filter intact. A GET loads the row named by the primary keys or starts a
     * new one, optionally handles a single-field update sent from the list page, and then renders
     * the form from appendFormPage.
     */
    private void appendAddEditPage(StringBuilder sb, Table t) {
        appendLocalizationsInclude(sb, "../");
        sb.append("<?php error_reporting(E_ALL);ini_set('display_errors', 'On');\n");

        // The GUID helper and UPLOAD_DIR are emitted only for tables holding File or Image
        // columns, which are the tables whose POST handling moves uploaded files.
        if (t.contains(PropertyTypeObject.File) || t.contains(PropertyTypeObject.Image)) {
            sb.append("function get_guid() {\n");
            // Generated helper: it takes 16 random bytes, sets the version and variant bits as its
            // own comments describe, and formats them as 32 hex digits grouped 8-4-4-4-12. The
            // result is used as the stored file name, so the name the client sent is never used on
            // disk.
            sb.append("    $data = PHP_MAJOR_VERSION < 7 ? openssl_random_pseudo_bytes(16) : random_bytes(16);\n");
            sb.append("    $data[6] = chr(ord($data[6]) & 0x0f | 0x40);    // Set version to 0100\n");
            sb.append("    $data[8] = chr(ord($data[8]) & 0x3f | 0x80);    // Set bits 6-7 to 10\n");
            sb.append("    return vsprintf('%s%s-%s-%s-%s-%s%s%s', str_split(bin2hex($data), 4));\n");
            sb.append("}\n");
            // Upload directory: document root, then materializecss, then the database directory
            // name, then upload_dir, then the camelCase table name. It ends with a separator so
            // file names can be appended directly.
            sb.append("define(\"UPLOAD_DIR\", $_SERVER['DOCUMENT_ROOT'].DIRECTORY_SEPARATOR  .\"materializecss\".DIRECTORY_SEPARATOR  .\"")
                    .append(databaseDirName())
                    .append("\".DIRECTORY_SEPARATOR  .\"upload_dir\".DIRECTORY_SEPARATOR  .\"").append(toCamelCase(t.getName())).append("\".DIRECTORY_SEPARATOR  .\"\");\n");
        }

        sb.append("\n");

        sb.append("\n");
        appendRequires(sb, t);

        sb.append("\n");

        // Paging, order and filter inputs are parsed here only so that redirects can return the
        // user to the same list state. The order is checked against the column names as on the
        // list page, but no SQL order clause is built.
        sb.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");
        sb.append("\t$offset = 0;\n");
        sb.append("\tif($offsetStr != null) {\n");
        sb.append("\t\ttry{ $offset = intval($offsetStr); } catch(Exception $e) {}\n");
        sb.append("\t}\n");
        sb.append("$orderDirection =  filter_input(INPUT_GET, 'order');\n");
        sb.append("$orderField =  filter_input(INPUT_GET, 'orderField');\n");
        sb.append("$orderStringUrl = '';\n");
        sb.append("if($orderDirection != null && $orderField != null) {\n");
        sb.append("\tif( ($orderDirection ==='asc' || $orderDirection ==='desc') && \n");
        sb.append("\t\t\t(");
        for (Property p: t.getProperties()) {
            if (p.getType().ordinal() != 13) {
                sb.append("$orderField ==='").append(p.getName()).append("' || ");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);

        sb.append(") \n");
        sb.append("\t  ) {\n");

        sb.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");
        sb.append("\t}\n");
        sb.append("}\n");

        sb.append("\n");
        // filterName and filterValue are passed back unchanged in redirects, and the redirect adds
        // filterValue only when filterName is non-null.
        sb.append("$filterName = filter_input(INPUT_GET, 'filterName');\n");
        sb.append("$filterValue =  filter_input(INPUT_GET, 'filterValue');\n");

        sb.append("\n");

        // $p<Class> is the row object shared by the POST branch, the GET branch and the form. It
        // stays null until one of them fills it.
        sb.append(" $p").append(toClassName(t.getName())).append(" = null;\n");
        sb.append("$c = null;\n");
        sb.append("try {\n");
        sb.append("$c = DB::init();\n");
        sb.append("if ($c != null) {\n");
        sb.append(" $v = new ").append(toClassName(t.getName())).append("Dao($c);\n");
        // POST branch: it ends with a redirect and die(), so a successful submission never renders
        // the form.
        sb.append(" if ($_SERVER['REQUEST_METHOD'] === 'POST') {\n");
        // Without upload columns the posted fields cover every stored property, so a new object is
        // enough. With upload columns the stored row is loaded first, so an upload field left
        // empty keeps its previously saved path.
        if (!(t.contains(PropertyTypeObject.File) || t.contains(PropertyTypeObject.Image))) {
            sb.append("\t$p").append(toClassName(t.getName())).append(" = new ").append(toClassName(t.getName())).append("();\n");
        } else {
            for (Property p: t.getProperties()) {
                if (p.isPrimaryKey()) {
                    // Primary keys are read from POST under the camelCase form of their names,
                    // while the GET branch below uses the raw names.
                    sb.append("$").append(toCamelCase(p.getName())).append("Str = filter_input(INPUT_POST, '").append(toCamelCase(p.getName())).append("');\n");
                }
            }

            sb.append("       $p").append(toClassName(t.getName())).append(" = $v->load(");
            // f records whether any primary key was appended, so the trailing comma is removed
            // only when one is present. With no keys the call becomes load().
            boolean f = false;
            for (Property p: t.getProperties()) {
                if (p.isPrimaryKey()) {
                    f = true;
                    sb.append("$").append(toCamelCase(p.getName())).append("Str,");
                }
            }
            if (f) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append(");\n");

            // A failed load, such as a new row whose keys are not stored yet, falls back to an
            // empty object.
            sb.append("        if($p").append(toClassName(t.getName())).append(" == null){\n");
            sb.append("         $p").append(toClassName(t.getName())).append(" = new ").append(toClassName(t.getName())).append("();\n");
            sb.append("        }\n");
        }

        sb.append(" $param = null;\n");

        for (Property p: t.getProperties()) {
            // Each property's value is read from the POST field named after it with spaces
            // replaced by underscores, matching the name attributes that appendFormPage writes for
            // most inputs.
            sb.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("');\n");
            // dispatch on the property type's ordinal
            switch (p.getType().ordinal()) {
                // Ordinal 0 values go through boolval, and the setter name is passed through
                // removeIsPrefix.
                case 0:
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(removeIsPrefix(toClassName(p.getName())))
                            .append("(boolval($param));\n");
                    break;
                // Ordinals 1 and 2 are converted with intval, and ordinal 3 with floatval. Both
                // functions return 0 for a missing or non-numeric field.
                case 1:
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
                            .append("(intval($param));\n");
                    break;
                case 2:
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
                            .append("(intval($param));\n");
                    break;
                case 3:
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
                            .append("(floatval($param));\n");
                    break;
                // These ordinals are stored as the raw posted string, which is null when the field
                // was not sent.
                case 4:
                case 5:
                case 6:
                case 10:
                case 14:
                case 15:
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName()))
                            .append("($param);\n");
                    break;
                // Ordinals 7, 11 and 12 are parsed from separate date and time fields. Ordinal 7
                // reads <name>_date with format Y-m-d, ordinal 11 reads <name>_time with H:i, and
                // ordinal 12 reads both, joins them with a space and uses Y-m-d H:i.
                case 7:
                case 11:
                case 12:
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 11) {
                        sb.append("\t$paramTime =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("_time');\n");
                    }
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 7) {
                        sb.append("\t$paramDate =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("_date');\n");
                    }

                    sb.append("\n");
                    // The format string and the argument are assembled from the same ordinal
                    // tests, so they always match. For ordinal 12 the output is
                    // createFromFormat("Y-m-d H:i", $paramDate.' '.$paramTime).
                    sb.append("\t$date = DateTime::createFromFormat(\"");
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 7) {
                        sb.append("Y-m-d");
                    }
                    if (p.getType().ordinal() == 12) {
                        sb.append(" ");
                    }
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 11) {
                        sb.append("H:i");
                    }
                    sb.append("\", ");
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 7) {
                        sb.append("$paramDate");
                    }
                    if (p.getType().ordinal() == 12) {
                        sb.append(".' '.");
                    }
                    if (p.getType().ordinal() == 12 || p.getType().ordinal() == 11) {
                        sb.append("$paramTime");
                    }
                    sb.append(");\n");
                    // Only a successful parse sets the value, stored as a Unix timestamp. An
                    // unparsable or empty input leaves the object's previous value in place.
                    sb.append("\tif($date)\n");
                    sb.append("\t$p").append(toClassName(t.getName())).append("->set").append(toClassName(p.getName())).append("($date->getTimestamp());\n");
                    break;

                // Upload ordinals: the file is handled only when $_FILES has the field and its
                // size is above 0, so a submission without a chosen file keeps the current value.
                case 8:
                case 9:
                case 16:
                case 17:

                    sb.append("  if (!empty($_FILES[\"").append(p.getName().replace(" ", "_")).append("\"])) {\n");
                    sb.append("\t    $myFile = $_FILES[\"").append(p.getName().replace(" ", "_")).append("\"];\n");
                    sb.append("\t\n");

                    sb.append("   if($_FILES['").append(p.getName().replace(" ", "_")).append("']['size'] > 0){\n");
                    // Any upload error code is echoed and the script exits without saving the row.
                    sb.append("\t    if ($myFile[\"error\"] !== UPLOAD_ERR_OK) {\n");
                    sb.append("\t     //   echo \"<p>An error occurred.</p>\" . ini_get('post_max_size');\n");
                    sb.append("                echo \"<p>An error occurred.</p>\".$myFile[\"error\"] ;\n");
                    sb.append("\t        exit;\n");
                    sb.append("\t    }\n");
                    sb.append("\t\n");
                    sb.append("\t    // ensure a safe filename\n");

                    // The upload directory is created recursively on first use.
                    sb.append("\t if (!file_exists(UPLOAD_DIR)) {\n");
                    sb.append("\t\tmkdir(UPLOAD_DIR, 0777, true);\n");
                    sb.append("\t}\n");

                    // The stored name is a fresh GUID without an extension. Any existing file with
                    // that name is removed before the move.
                    sb.append("\t    $name = get_guid();//preg_replace(\"/[^A-Z0-9._-]/i\", \"_\", $myFile[\"name\"]);\n");
                    sb.append("\t\n");
                    sb.append("\t    // don't overwrite an existing file\n");
                    sb.append("\t    $i = 0;\n");
                    sb.append("\t    $parts = pathinfo($name);\n");
                    sb.append("\t    if(file_exists(UPLOAD_DIR . $name)) {\n");
                    sb.append("\t\tunlink(UPLOAD_DIR . $name);\n");
                    sb.append("\t    }\n");
                    sb.append("\t\n");
                    sb.append("\t    // preserve file from temporary directory\n");
                    // move_uploaded_file only moves a file that arrived through an HTTP POST
                    // upload. On failure the script echoes a message and exits without saving.
                    sb.append("\t    $success = move_uploaded_file($myFile[\"tmp_name\"],\n");
                    sb.append("\t        UPLOAD_DIR . $name);\n");
                    sb.append("\t    if (!$success) { \n");
                    sb.append("\t        echo \"<p>Unable to save file.</p>\";\n");
                    sb.append("\t        exit;\n");
                    sb.append("\t    }\n");
                    sb.append("\t\n");
                    sb.append("\t    // set proper permissions on the new file\n");
                    sb.append("\t    chmod(UPLOAD_DIR . $name, 0644);\n");
                    // The object's public field, named by the camelCase property name, receives a
                    // site-relative path built from the same database and table directory names as
                    // UPLOAD_DIR.
                    sb.append("            $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName())).append(" = \"").append("/site.example/materializecss/")
                            .append(databaseDirName()).append("/upload_dir/").append(toCamelCase(t.getName())).append("/\" . $name;\n");
                    sb.append("\t}\n");
                    sb.append("\t}\n");
                    break;
                // Ordinal 13 is stored as three separate public fields, <camelName>Longitude,
                // Latitude and Altitude. They are read from POST fields with those suffixes, as
                // written by the read-only inputs in appendFormPage.
                case 13:

                    sb.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("_Longitude');\n");
                    sb.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName())).append("Longitude = $param;\n");
                    sb.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("_Latitude');\n");
                    sb.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName())).append("Latitude = $param;\n");
                    sb.append("\t$param =  filter_input(INPUT_POST, '").append(p.getName().replace(" ", "_")).append("_Altitude');\n");

                    sb.append("        $p").append(toClassName(t.getName())).append("->").append(toCamelCase(p.getName())).append("Altitude = $param;\n");

                    break;
                // Values of any other ordinal are not copied from the request.
                default:
                    break;
            }
        }

        // After the save the user is redirected to the list, carrying the offset, order and filter
        // values parsed above. die() stops the script so the form below is not sent.
        appendSaveCall(sb, t);
        sb.append("header('Location: index.php?offset='. $offset.'&'.$orderStringUrl.($filterName != null ? '&filterName='.urldecode($filterName) : '').($filterName != null ? '&filterValue='.urldecode($filterValue) : \"\"));die();\n");
        sb.append("\t\t\n");
        sb.append("}\n");

        sb.append("\n");
        sb.append("\n");
        // GET branch: it runs only when the POST branch did not set $p<Class>.
        sb.append("if($p").append(toClassName(t.getName())).append(" == null) {\n");

        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                // Primary keys come from the query string under their raw names, as written by the
                // Edit link in appendTableRows, and appendLoadCall passes them to load.
                sb.append("  $").append(p.getName()).append("Str =  filter_input(INPUT_GET,'").append(p.getName()).append("');\n");
            }
        }

        appendLoadCall(sb, t);

        // Opening the page without keys, or with the keys of a missing row, yields an empty
        // object, which the form shows as a new record.
        sb.append("  if($p").append(toClassName(t.getName())).append(" == null)");
        sb.append("\t$p").append(toClassName(t.getName())).append(" = new ").append(toClassName(t.getName())).append("();\n");

        // Single-field update, used by the select and toggle controls in the list. fieldName and
        // fieldValue must both be present, and the field must be identical to one of the table's
        // column names, before saveOrUpdate1 is called with the primary keys, the column and the
        // value.
        sb.append("$updatesinglefield = filter_input(INPUT_GET,'updatesinglefield'); \n");
        sb.append("if($updatesinglefield !== null) {\n");
        sb.append("$column = filter_input(INPUT_GET,'fieldName');\n");
        sb.append("$columnValue =  filter_input(INPUT_GET,'fieldValue');\n");
        sb.append("if($column != null && $columnValue != null && (");
        // Unlike the order whitelist, every column is accepted here, ordinal 13 included. The
        // three deletions strip the final '|| ' as in the order condition.
        for (Property p: t.getProperties()) {
            sb.append("$column ==='").append(p.getName()).append("' || ");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);

        sb.append(") ) {\n");
        sb.append("$v->saveOrUpdate1(");
        // Keys are passed in property order, followed by the column and the value, as in
        // saveOrUpdate1( $idStr,  $column, $columnValue).
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append(" $").append(p.getName()).append("Str, ");
            }
        }
        sb.append(" $column, $columnValue);\n");
        sb.append("header('Location: index.php?offset='.$offset.'&'.$orderStringUrl.($filterName != null ? '&filterName='.urldecode($filterName) : '') .($filterName != null ? '&filterValue='.urldecode($filterValue) : ''));die();\n");
        sb.append("\t\t\n");
        sb.append("}\n");
        // These braces close, in order, the updatesinglefield check, the null-object check and the
        // connection check.
        sb.append("}\n");
        sb.append("}\n");
        sb.append("}\n");

        // Same package-to-path conversion as appendRequires, needed here for the extra includes of
        // referenced tables.
        String modelPath = "";
        String dataAccessPath = "";
        if (modelPackage != null && modelPackage.trim().length() > 0) {

            modelPath = modelPackage.replace(".", "/");
            if (!modelPath.endsWith("/")) {
                modelPath = modelPath + "/";
            }
        }
        if (dataAccessPackage != null && dataAccessPackage.trim().length() > 0) {

            dataAccessPath = dataAccessPackage.replace(".", "/");
            if (!dataAccessPath.endsWith("/")) {
                dataAccessPath = dataAccessPath + "/";
            }
        }
        // For each many-to-one reference the page includes that table's model and Dao and loads up
        // to 100 rows, ordered by its key descending, into $<camelName>Result, which the parent
        // select in appendFormPage iterates. Without a primary key the order column defaults to
        // 'id'.
        for (Table referencedTable: t.getManyToOneReferences()) {
            String keyName = "id";
            // the last primary key column wins
            for (Property p: referencedTable.getProperties()) {
                if (p.isPrimaryKey()) {
                    keyName = p.getName();
                }
            }

            sb.append("include_once '../").append(modelPath).append(toClassName(referencedTable.getName())).append(".php';\n");
            sb.append("include_once '../").append(dataAccessPath).append(toClassName(referencedTable.getName())).append("Dao.php';\n");

            sb.append("        $").append(toCamelCase(referencedTable.getName())).append("Dao = new ").append(toClassName(referencedTable.getName())).append("Dao($c);\n");
            sb.append("        $").append(toCamelCase(referencedTable.getName())).append("Result = $").append(toCamelCase(referencedTable.getName())).append("Dao->select(100, 0, \" order by ").append(keyName).append(" desc ")
                    .append("\");\n");
        }

        // Exceptions in either branch are logged and the connection is closed. The form below is
        // then rendered outside the try, from whatever $p<Class> holds.
        sb.append("}catch(Exception $e) { \n");
        sb.append("error_log ($e->getTraceAsString());\n");
        sb.append("}\n");
        sb.append("finally{\n");
        sb.append("if($c != null) $c->close();\n");
        sb.append("}?>\n");

        sb.append("\n");
        appendFormPage(sb, t);

        sb.append("<?php \n");

        sb.append("?>");
    }

    /**
     * Database name with spaces replaced by underscores. It is used both for UPLOAD_DIR and for
     * the stored file path, so the two must stay in step.
     */
    private String databaseDirName() {
        return database.getName().replace(" ", "_");
    }

    /**
     * Writes the HTML form for one row: one form-group per property, chosen by the property type
     * ordinal, then a parent select for each many-to-one reference and a Save button. Input values
     * are echoed from $p<Class>, which the add/edit page sets before this output. The form has no
     * action, so it posts back to the same addedit.php.
     */
    private void appendFormPage(StringBuilder sb, Table t) {
        sb.append("<!DOCTYPE html>\n");
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append(" <meta charset=\"utf-8\">\n");
        sb.append("    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n");
        sb.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        appendBootstrapLinks(sb);
        sb.append("<title>\n");
        sb.append(DB.escape(t.getName()));
        sb.append("</title>\n");
        sb.append("</head>\n");
        sb.append("<body>\n");

        sb.append(" <main>\n<div class='container'>\n");
        // multipart/form-data is added only when the table holds Image or File columns. Without it
        // the browser sends no files, and $_FILES stays empty.
        sb.append("<form method='post'").append(t.contains(PropertyTypeObject.Image) || t.contains(PropertyTypeObject.File) ? " enctype=\"multipart/form-data\"" : "").append(">\n");
        for (Property p: t.getProperties()) {
            sb.append("<div  class=\"form-group\" ");
            sb.append(">\n");
            // Each label's for attribute uses the raw property name, as does the id of most
            // inputs, while name attributes replace spaces with underscores to match the POST
            // reads.
            sb.append(" <label for='").append(p.getName()).append("'>").append(DB.escape(p.getName())).append("</label>\n");
            // dispatch on the property type's ordinal
            switch (p.getType().ordinal()) {
                // Ordinals 1 and 2 become number inputs with step='1'. Ordinal 3 becomes a number
                // input without a step attribute.
                case 1:
                case 2:
                    sb.append(" <input class=\"form-control\" step='1' type='number' name='")
                            .append(p.getName().replace(" ", "_")).append("' id='")
                            .append(p.getName()).append("' value='<?php echo $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("()?>'>\n");
                    break;
                case 3:

                    sb.append(" <input class=\"form-control\" type='number'  name='")
                            .append(p.getName().replace(" ", "_")).append("' id='")
                            .append(p.getName()).append("' value='<?php echo  $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("()?>'>\n");
                    break;
                case 4:

                // Ordinals 4 and 5 become text inputs whose value falls back to an empty string
                // when the getter returns null.
                case 5:
                    sb.append(" <input class=\"form-control\"  type='text' name='").append(p.getName().replace(" ", "_")).append("' id='").append(p.getName()).append("' value='<?php echo  DB::escape($p").append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("() != null ? $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("() : '')?>'>\n");
                    break;
                case 15:
                    sb.append(" <input class=\"form-control\" type='url'  name='")
                            .append(p.getName().replace(" ", "_")).append("' id='")
                            .append(p.getName()).append("' value='<?php echo  DB::escape($p")
                            .append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("())?>'>\n");
                    break;
                // The checkbox is checked when the getter is truthy. An unchecked box is not
                // posted at all, so boolval(null) stores false.
                case 0:
                    sb.append(" <input type='checkbox' name='").append(p.getName().replace(" ", "_")).append("' id='").append(p.getName())
                            .append("'<?php echo  $p").append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("() ? \"checked='checked'\" : ''?>  >\n");
                    break;
                case 7:

                case 12:

                case 11:

                    // Date and time inputs are pre-filled from the stored timestamp, or from the
                    // current time when the getter returns null, so a new record shows the present
                    // date and time. Their names end in _date and _time, as read by the POST
                    // branch.
                    if (p.getType().ordinal() == 7 || p.getType().ordinal() == 12) {
                        sb.append("        <input type=\"date\" name='").append(p.getName().replace(" ", "_")).append("_date' id='").append(p.getName().replace(" ", "_"))
                                .append("' value='<?php echo  date(\"Y-m-d\", $p").append(toClassName(t.getName()))
                                .append("->").append(getAccessorName(p)).append("() != null ? $p")
                                .append(toClassName(t.getName()))
                                .append("->").append(getAccessorName(p)).append("() : time());?>'  ")
                                .append("class=\"datepicker\"  ")
                                .append(" placeholder=\"").append(p.getName().replace(" ", "_") + "_Date").append("\">\n");
                    }
                    if (p.getType().ordinal() == 11 || p.getType().ordinal() == 12) {
                        sb.append("        <input type=\"time\" ").append("class=\"timepicker\" placeholder=\"").append(p.getName().replace(" ", "_") + "_Time").append("\" name=\"").append(p.getName().replace(" ", "_")).append("_time\"  value='<?php echo  date(\"H:i\", $p").append(toClassName(t.getName()))
                                .append("->").append(getAccessorName(p)).append("() != null ? $p").append(toClassName(t.getName()))
                                .append("->").append(getAccessorName(p)).append("() : time());?>' >\n");
                    }
                    break;
                // Ordinal 13 registers three translation keys used by the labels below. It then
                // writes three read-only text inputs that the browser's geolocation API fills
                // through the generated getLocation and showPosition functions.
                case 13:
                    translationKeys.add(p.getName().replace(" ", "_") + "_Latitude");
                    translationKeys.add(p.getName().replace(" ", "_") + "_Longitude");
                    translationKeys.add(p.getName().replace(" ", "_") + "_Altitude");
                    sb.append("              <div id=\"message_").append(p.getName().replace(" ", "_")).append("\"></div>\n");
                    sb.append("        <div class=\"input-field col s4\">\n");
                    sb.append("            <input type=\"text\" class=\"validate\" name='").append(p.getName().replace(" ", "_")).append("_Latitude' id='").append(p.getName().replace(" ", "_")).append("_Latitude").append("' value='<?php echo  DB::escape($p").append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Latitude != null ? $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Latitude : '')?>' ").append("readonly=\"readonly\">\n");
                    sb.append("          <label for=\"").append(p.getName().replace(" ", "_")).append("_Latitude\"><?php echo $transss['").append(p.getName().replace(" ", "_")).append("_Latitude'];?></label>\n");
                    sb.append("        </div>\n");
                    sb.append("              \n");
                    sb.append("        <div class=\"input-field col s4\">\n");
                    sb.append("          <input type=\"text\" class=\"validate\" name='").append(p.getName().replace(" ", "_")).append("_Longitude' id='").append(p.getName().replace(" ", "_")).append("_Longitude").append("' value='<?php echo  DB::escape($p").append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Longitude != null ? $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Longitude : '')?>' ").append("readonly=\"readonly\">\n");

                    sb.append("          <label for=\"").append(p.getName().replace(" ", "_")).append("_Longitude\"><?php echo $transss['").append(p.getName().replace(" ", "_")).append("_Longitude'];?></label>\n");
                    sb.append("        </div>\n");
                    sb.append("              \n");
                    sb.append("        <div class=\"input-field col s4\">\n");
                    sb.append("          <input type=\"text\" class=\"validate\" name='").append(p.getName().replace(" ", "_")).append("_Altitude' id='").append(p.getName().replace(" ", "_")).append("_Altitude").append("' value='<?php echo  DB::escape($p").append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Altitude != null ? $p")
                            .append(toClassName(t.getName()))
                            .append("->").append(toCamelCase(p.getName())).append("Altitude : '')?>' readonly=\"readonly\">\n");
                    sb.append("          <label for=\"").append(p.getName().replace(" ", "_")).append("_Altitude\" ><?php echo $transss['").append(p.getName().replace(" ", "_")).append("_Altitude'];?></label>\n");
                    sb.append("        </div>\n");
                    sb.append("              \n");
                    sb.append("              <script>\n");
                    sb.append("              \n");
                    sb.append("                function getLocation() {\n");
                    sb.append("                  if (navigator.geolocation) {\n");
                    sb.append("                    navigator.geolocation.getCurrentPosition(showPosition);\n");
                    sb.append("                  } else { \n");
                    sb.append("                    document.getElementById(\"message_").append(p.getName().replace(" ", "_")).append("\").innerHTML = \"").append("Geolocation is not supported by this browser").append(".\";\n");
                    sb.append("                  }\n");
                    // Returning false from the button's onclick stops the click from submitting
                    // the form.
                    sb.append("                  return false;\n");
                    sb.append("                }\n");

                    sb.append("function showPosition(position) {\n");
                    sb.append("    document.getElementById(\"").append(p.getName().replace(" ", "_")).append("_Longitude\").value = position.coords.longitude;\n");
                    sb.append("    document.getElementById(\"").append(p.getName().replace(" ", "_")).append("_Latitude\").value = position.coords.latitude;\n");
                    sb.append("    document.getElementById(\"").append(p.getName().replace(" ", "_")).append("_Altitude\").value = position.coords.altitude;\n");
                    // M.updateTextFields is the Materialize call that refreshes floating labels
                    // after values are set from script.
                    sb.append("    M.updateTextFields();\n");
                    sb.append("}\n");
                    sb.append("              </script>\n");

                    sb.append("        <div class=\"input-field col s12\">\n");
                    sb.append("            <button style=\"background-color: #29b6f6;\" ").append("class=\"waves-effect waves-light btn\" onclick=\"return getLocation()\">")
                            .append("Access Your Current Location").append("</button>\n");
                    sb.append("        </div>\n");
                    sb.append("              \n");
                    sb.append("      </div>\n");
                    break;
                // Ordinals 6 and 14 render a textarea whose id and name both use the raw property
                // name.
                case 6:
                case 14:
                    sb.append("  <textarea id='").append(p.getName()).append("' class=\"materialize-textarea\" name='").append(p.getName()).append("' >").append("<?php echo  DB::escape($p").append(toClassName(t.getName()))
                            .append("->").append(getAccessorName(p)).append("())?></textarea>\n");
                    sb.append("            <label for=\"").append(p.getName()).append("\">").append(DB.escape(p.getName())).append("</label>\n");
                    break;
                // Upload ordinals render only a file input. The currently stored path is not shown
                // in the form.
                case 8:
                case 9:
                case 16:
                case 17:
                    sb.append("        <label>").append(DB.escape(p.getName())).append("\n");
                    sb.append("        <input class=\"form-control\" type=\"file\" name=\"").append(p.getName().replace(" ", "_")).append("\"></label>\n");
                    break;

                // Ordinal 10 renders a select over the property's value group, taking each
                // option's value and label from a PropertyValue. With no group, nothing is written
                // inside the form-group.
                case 10:
                    if (p.getPropertyValueGroup() != null) {

                        sb.append("\t\t\t\t<label for='").append(toCamelCase(p.getPropertyValueGroup().getName())).append("'>").append(toCamelCase(p.getPropertyValueGroup().getName())).append("</label> <select name=\"")
                                .append(p.getName().replace(" ", "_")).append("\" id=\"").append(toCamelCase(p.getPropertyValueGroup().getName())).append("\">\n");
                        for (int i = 0; i < p.getPropertyValueGroup().getPropertyValues().size(); i++) {
                            sb.append("\t\t\t\t\t<option value=\"").append(p.getPropertyValueGroup().getPropertyValues().get(i).getValue()).append("\">").append(p.getPropertyValueGroup().getPropertyValues().get(i).getName()).append("</option>\n");
                        }
                        sb.append("\t\t\t\t</select>\n");

                    }
                    break;
                default:
                    break;
            }
            sb.append("</div>\n");
        }
        // Parent selects come after all property fields. Each relies on the <camelName>Result
        // variable loaded in appendAddEditPage.
        for (Table referencedTable: t.getManyToOneReferences()) {
            appendParentSelect(referencedTable, sb, t);
        }

        sb.append("\n");
        sb.append("<div><input type='submit' class=\"btn btn-default\" value=\"Save\"></div>\n");
        sb.append("</form>\n");
        sb.append("</div>\n");
        sb.append("</main>\n");
        sb.append("</body>\n");
        sb.append("</html>\n");
    }

    /**
     * Writes a select listing the rows loaded for referencedTable, with a '0' option meaning none
     * selected. The option whose key equals the parent key field of $p<Class> is marked selected.
     * The select has no name attribute; on change, a script copies its value into the form element
     * whose id is parentKeyTitle, and the value reaches the server through that element.
     */
    private void appendParentSelect(Table referencedTable, StringBuilder sb, Table t) {
        sb.append("\n");
        sb.append("                            <div class=\"row\">\n");
        sb.append("                                <div class=\"input-field col s12\">\n");
        sb.append("                                    <select onchange=\"onChange").append(toClassName(referencedTable.getName())).append("(this)\">\n");
        sb.append("                                        <option value=\"0\">").append("No " + toSpacedWords(referencedTable.getName()) + " Selected").append("</option>\n");
        sb.append("    <?php\n");

        sb.append("    for ($i = 0; $i < count($").append(toCamelCase(referencedTable.getName())).append("Result->getList()); $i++) {\n");
        // Defaults used when the referenced table has no primary key, no display field or no
        // mapping: getter Id, getter Name and column parent_id.
        String idName = "Id";
        String nameName = "Name";
        String parentKeyColumn = "parent_id";
        String parentKeyTitle = "Parent id";
        List<String> columns;
        // The parent key is the first remote column of the referenced table's one-to-many mapping
        // for t. parentKeyColumn is its underscore form, used for the object property;
        // parentKeyTitle is the raw name, used as the element id.
        if ((columns = referencedTable.getOneToManyReferencesRemoteColumns().get(t)) != null && columns.size() > 0) {
            parentKeyColumn = columns.get(0).replace(" ", "_");
            parentKeyTitle = columns.get(0);
        }
        // Only the first primary key and the first display field are used here, while in
        // appendAddEditPage the last primary key sets the order.
        for (Property p: referencedTable.getProperties()) {
            if (p.isPrimaryKey()) {
                idName = toClassName(p.getName());
                break;
            }
        }
        for (Property p: referencedTable.getProperties()) {
            if (p.isDisplayField()) {
                nameName = toClassName(p.getName());
                break;
            }
        }
        sb.append("        echo ' <option value=\"' . DB::escape($").append(toCamelCase(referencedTable.getName())).append("Result->getList()[$i]->get").append(idName).append("()) . '\" ';\n");
        // The comparison is strict (===), so an option is selected only when the id and the parent
        // key match in PHP type as well as in value.
        sb.append("        echo $").append(toCamelCase(referencedTable.getName())).append("Result->getList()[$i]->get").append(idName).append("() === $p").append(toClassName(t.getName())).append("->")
                .append(toCamelCase(parentKeyColumn))
                .append(" ? \"selected='selected'\" : \"\";\n");
        sb.append("        echo '>' . DB::escape($").append(toCamelCase(referencedTable.getName())).append("Result->getList()[$i]->get")
                .append(nameName)
                .append("()) . '</option>';\n");
        sb.append("    }\n");
        sb.append("    //TODO paging for more than 100 items\n");
        sb.append("    ?>\n");
        sb.append("                                    </select>\n");
        sb.append("                                    <label>").append(toClassName(referencedTable.getName())).append("</label>\n");
        sb.append("                                </div>\n");
        sb.append("                                <script type=\"text/javascript\">\n");
        sb.append("                                    function onChange").append(toClassName(referencedTable.getName())).append("(select) {\n");
        sb.append("                                        document.getElementById(\"").append(parentKeyTitle).append("\").value = select.value;\n");
        sb.append("                                    }\n");
        sb.append("                                </script>\n");
        sb.append("                            </div>\n");
    }

    /**
     * Emits the GET-branch load: a new Dao on $c, then load() with every primary key variable
     * $<name>Str in property order. The two deletions remove the trailing ', '. The caller must
     * have defined those variables already.
     */
    private static void appendLoadCall(StringBuilder sb, Table t) {

        sb.append("  $dao = new ").append(toClassName(t.getName())).append("Dao($c);\n").append("  $p").append(toClassName(t.getName())).append("= $dao->load(");
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("$").append(p.getName()).append("Str, ");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");\n");
    }

    /**
     * Builds the main list page of a table. It checks filter and order input against the column
     * names, parses the offset, selects 10 rows or filters by column and value, and renders them
     * through appendTableRows inside the connection check, closing the connection in finally.
     */
    private void appendIndexPage(StringBuilder sb, Table t) {
        appendLocalizationsInclude(sb, "../");
        sb.append("<?php  \n");
        sb.append("\nerror_reporting(E_ALL);ini_set('display_errors', 'On');\n");
        sb.append("\n");
        sb.append("\n");
        appendRequires(sb, t);
        sb.append("\n");
        sb.append("$filterName = filter_input(INPUT_GET, 'filterName'); \n");
        sb.append("$filterValue = filter_input(INPUT_GET, 'filterValue');\n");
        // $filterUrlStr rebuilds the filter part of the URL for the paging and single-field update
        // links written by appendTableRows.
        sb.append("$filterUrlStr = ($filterName != null && $filterValue != null ? 'filterName='.urldecode($filterName).'&filterValue='.urldecode($filterValue) : '');");
        sb.append("\n");
        // drop the filter unless its name is one of the table's columns
        sb.append("if(");
        // Each column adds " 'name' !== $filterName &&", and two deletions drop the final '&&'.
        // The filter is cleared when it matches none of the listed columns; ordinal 13 columns are
        // not listed, so filtering by them is always cleared.
        for (Property p: t.getProperties()) {
            if (p.getType().ordinal() != 13) {
                sb.append(" '").append(p.getName()).append("' !== $filterName &&");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") {\n");
        sb.append("\t$filterName = null; $filterValue = null;\n");
        sb.append("}\n");
        sb.append("$orderDirection = filter_input(INPUT_GET, 'order');\n");
        sb.append("$orderField = filter_input(INPUT_GET, 'orderField');\n");
        sb.append("\n");
        sb.append("$orderString = '';\n");
        sb.append("$orderStringUrl = '';\n");
        // Same order whitelist as the list page, but with loose == comparison. Only accepted
        // values reach $orderString.
        sb.append("if($orderDirection != null && $orderField != null) {\n");
        sb.append("\tif( ($orderDirection == 'asc' || $orderDirection == 'desc') && \n");
        sb.append("\t\t\t(");
        for (Property p: t.getProperties()) {
            if (p.getType().ordinal() != 13) {
                sb.append("$orderField == '").append(p.getName()).append("' || ");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") \n");
        sb.append("\t  ) {\n");
        sb.append("\t\t$orderStringUrl = 'order='.$orderDirection.'&orderField='.urldecode($orderField);   \n");
        sb.append("\t\t$orderString = ' order by ' . $orderField . ' ' . $orderDirection;\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("else {\n");
        sb.append("\t$orderDirection = '';\n");
        sb.append("\t$orderField = '';\n");
        sb.append("}\n");
        sb.append("$offsetStr = filter_input(INPUT_GET, 'offset');\n");
        sb.append("\t$offset = 0;\n");
        sb.append("\tif($offsetStr != null) {\n");
        sb.append("\t\ttry { $offset = intval($offsetStr); } catch(Exception $e) {}\n");
        sb.append("\t}\n");
        sb.append("$c = null;\n");
        sb.append("try {\n");
        sb.append("$c = DB::init();\n");
        sb.append("$").append(toCamelCase(t.getName())).append("Dao = new ").append(toClassName(t.getName())).append("Dao($c);\n");
        sb.append("if($c != null) {\n");
        sb.append("$result = null;\n");
        // Without a complete filter the Dao's select is used. Otherwise filter receives the column
        // name, the value, page size 10, the offset and the order clause.
        sb.append("\tif($filterName == null || $filterValue == null) {\n");
        sb.append("\t\t$result = $").append(toCamelCase(t.getName())).append("Dao->select(10, $offset, $orderString);\n");
        sb.append("\t} else { \n");
        sb.append("\t\t$result = $").append(toCamelCase(t.getName())).append("Dao->filter($filterName, $filterValue, 10, $offset, $orderString);\n");
        sb.append("\t}\n");

        sb.append("?> \n");
        sb.append("<!DOCTYPE html>\n");
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append(" <meta charset=\"utf-8\">\n");
        sb.append("    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n");
        sb.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        // This page and the form load Bootstrap styles, while the script at the end of the body is
        // Materialize.
        appendBootstrapLinks(sb);

        sb.append("<title>\n");
        // The title is the table name, spaced into words and pluralized.
        sb.append(DB.escape(pluralize(BasicGenerator.toSpacedWords(t.getName()))));
        sb.append("</title>\n");
        sb.append("</head>\n");
        sb.append("<body>\n");

        sb.append("<main>\n");
        appendTableRows(sb, t, "i");

        sb.append("</main>\n");
        sb.append("    \n");
        sb.append("     <script type=\"text/javascript\" src=\"https://static.example/js/materialize.min.js\"></script>\n");
        sb.append("</body>\n");
        sb.append("</html>\n");
        // Closes the if($c != null) block. When the connection is null, the page prints an
        // unavailable message instead of the table.
        sb.append("<?php \n");
        sb.append("} else {");
        sb.append("    echo '<div>Database is unavailable</div>';");
        sb.append("}\n");
        sb.append("} catch(Exception $e) { \n");
        sb.append("error_log ($e->getTraceAsString());\n");
        sb.append("} finally {\n");
        sb.append("if ($c != null) $c->close();\n");
        sb.append("}");

        sb.append("?>\n");

    }

    /**
     * Writes the table shared by the index and list pages: a header row with sort links, one count
     * column per one-to-many reference, and a PHP loop over $result->getList() that emits one row
     * per object with Edit and Delete links. After the loop come an Add link and pagination; index
     * names the PHP loop variable. It relies on $result, $offset, $orderStringUrl and
     * $filterUrlStr from the calling page and adds translation keys for the pagination labels.
     */
    private void appendTableRows(StringBuilder sb, Table t, String index) {
        sb.append("<div class='container'>\n");
        sb.append("<table class=\"table table-striped\">\n");
        sb.append("<tr>\n");
        for (Property p: t.getProperties()) {
            sb.append("<th>\n");
            sb.append(DB.escape(p.getName()));
            // Sort links are left out for ordinals 13, 8, 9, 16 and 17. The order whitelists
            // exclude only ordinal 13.
            if (p.getType().ordinal() != 13 && p.getType().ordinal() != 8 && p.getType().ordinal() != 16 && p.getType().ordinal() != 17 && p.getType().ordinal() != 9) {
                sb.append("<br>");
                sb.append(" <a href='?order=asc&orderField=").append(urlEncode(p.getName())).append(new StringBuilder("'>").append("Asc</a> <a href='?order=desc&orderField=").toString())
                        .append(urlEncode(p.getName())).append(new StringBuilder("'>").append("Desc</a> ").toString());
            }
            sb.append("</th>\n");
        }

        // One header cell per one-to-many reference, in the same order as the count cells written
        // for each row.
        for (int i = 0; i < t.getOneToManyReferences().size(); i++) {
            sb.append(new StringBuilder("<th>").append("count ").toString())
                    .append(t.getOneToManyReferences().get(i).getName()).append("</th>");
        }

        sb.append(new StringBuilder("<th>").append("commands</th>").toString());
        sb.append("</tr>\n");
        sb.append("<?php $id = null;\n");
        sb.append("for($i = 0; $i < count($result->getList());$i++) {\n");
        // $id joins every primary key value with '_' and keeps a trailing one, because the
        // deletion removes only the final '.': keys 3 and 7 give '3_7_'. Braces and dots are then
        // replaced by '_' so the value can be part of an element id and a JavaScript function
        // name.
        sb.append("$id = ''.");

        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("$result->getList()[$").append(index).append("]->get").append(toClassName(p.getName()))
                        .append("().'_'.");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(";\n");

        sb.append("$id = str_replace('}','_' ,$id); \n");
        sb.append("$id = str_replace('{','_' ,$id);\n");
        sb.append("$id = str_replace('.','_' ,$id); \n");
        sb.append("?>\n<tr>\n");

        for (Property p: t.getProperties()) {

            sb.append("<td>\n");

            // Columns with a value group get a per-row function onchange<Prop><id>, with hyphens
            // removed from $id. It reloads addedit.php with updatesinglefield, the chosen value,
            // the row's primary keys and the current offset, order and filter, so the user comes
            // back to the same list state after the update.
            if (p.getPropertyValueGroup() != null) {
                sb.append("<script>function onchange").append(toClassName(p.getName())).append("<?php echo str_replace('-','',$id)?>() {\n");
                sb.append("\twindow.location.href = 'addedit.php?updatesinglefield&fieldName=")
                        .append(p.getName()).append("&fieldValue='+encodeURIComponent(document.getElementById('select")
                        .append(toClassName(p.getName())).append("<?php echo $id?>').value)+'");

                for (Property p1: t.getProperties()) {
                    if (p1.isPrimaryKey()) {
                        sb.append("&").append(p1.getName())
                                .append("=<?php echo urlencode(DB::escape($result->getList()[$").append(index).append("]->").append(getAccessorName(p1))
                                .append("()))?>");
                    }
                }
                sb.append("<?php echo '&offset='.$offset?>&<?php echo $orderStringUrl?>&<?php echo $filterUrlStr?>");
                sb.append("';\n");


                sb.append("}</script>\n");
            }

            // Ordinal 13 cells show latitude/longitude/altitude and link to a Google search for
            // the latitude and longitude.
            if (p.getType().ordinal() == 13) {
                sb.append("<a target=\"_blank\" href=\"https://www.google.com/search?q=<?php echo DB::trim(DB::escape($result->getList()[$")
                        .append(index)
                        .append("]->").append(toCamelCase(p.getName())).append("Latitude))?>+<?php echo DB::trim(DB::escape($result->getList()[$").append(index)
                        .append("]->").append(toCamelCase(p.getName())).append("Longitude))?>")
                        .append("\"><?php echo DB::trim(DB::escape($result->getList()[$").append(index).append("]->").append(toCamelCase(p.getName())).append("Latitude))?>/<?php echo DB::trim(DB::escape($result->getList()[$i]->").append(toCamelCase(p.getName()))
                        .append("Longitude))?>/<?php echo DB::trim(DB::escape($result->getList()[$").append(index).append("]->").append(toCamelCase(p.getName())).append("Altitude))?></a>\n");
            } else if (p.getType().ordinal() == 8) {
                // Ordinal 8 cells show a 30px thumbnail only when the stored path is set and
                // non-empty. The property name is added as a translation key for the alt text.
                translationKeys.add(p.getName());
                sb.append("<?php \n");
                sb.append("    if(isset($result->list[$").append(index).append("]->").append(toCamelCase(p.getName())).append(") && mb_strlen($result->list[$").append(index).append("]->").append(toCamelCase(p.getName())).append(") > 0) {\n");
                sb.append("          ?>\n");
                sb.append("    <img src=\"<?php echo DB::escape($result->getList()[$").append(index).append("]->").append("get")
                        .append(toClassName(p.getName())).append("());?>\" alt=\"<?php echo $transss['").append(p.getName()).append("'];?>\" style=\"width: 30px; height: 30px\">\n");
                sb.append("              <?php\n");
                sb.append("    }\n");
                sb.append("?>\n");

            } else {
                // Other cells link back to the same page, filtered by this column and the row's
                // value, keeping the current order.
                sb.append("<a href='?filterName=").append(p.getName()).append("&filterValue=");
                sb.append("<?php echo urlencode(DB::escape($result->getList()[$").append(index).append("]->").append(getAccessorName(p))
                        .append("()))?>");
                // Timestamp ordinals are formatted only when positive: 12 as Y-m-d H:i, 7 as Y-m-d
                // and 11 as H:i. A zero or null value prints nothing.
                if (p.getType().ordinal() == 12) {
                    sb.append("&<?php echo $orderStringUrl?>'><?php if($result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("() > 0) echo date(\"Y-m-d H:i\", $result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("());?>");
                } else if (p.getType().ordinal() == 7) {
                    sb.append("&<?php echo $orderStringUrl?>'><?php if($result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("() > 0) echo date(\"Y-m-d\", $result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("());?>");
                } else if (p.getType().ordinal() == 11) {
                    sb.append("&<?php echo $orderStringUrl?>'><?php if($result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("() > 0) echo date(\"H:i\", $result->getList()[$").append(index)
                            .append("]->").append(getAccessorName(p)).append("());?>");
                } else {
                    sb.append("&<?php echo $orderStringUrl?>'><?php echo DB::trim(DB::escape($result->getList()[$").append(index).append("]->").append(getAccessorName(p))
                            .append("()))?>");
                }
                sb.append("</a>\n");
            }

            if (p.getPropertyValueGroup() != null) {
                // A value group with exactly two values becomes a toggle button. Its link sends
                // the other value: the second when the current value equals the first, otherwise
                // the first. Its label shows the value the click will set. Larger groups use a
                // select wired to the onchange function above.
                if (p.getPropertyValueGroup().getPropertyValues().size() == 2) {
                    sb.append("<button onclick=\"window.location.href = 'addedit.php?updatesinglefield&fieldName=")
                            .append(p.getName()).append("&fieldValue=");

                    sb.append("<?php echo  urlencode((''.$result->getList()[$").append(index).append("]->get")
                            .append(toClassName(p.getName())).append("()) ==='").append(p.getPropertyValueGroup().getPropertyValues().get(0).getValue()).append("' ? '").append(p.getPropertyValueGroup()
                            .getPropertyValues().get(1).getValue()).append("' : '").append(p.getPropertyValueGroup().getPropertyValues().get(0).getValue()).append("');?>");

                    for (Property p1: t.getProperties()) {
                        if (p1.isPrimaryKey()) {
                            sb.append("&").append(p1.getName())
                                    .append("=<?php echo urlencode(DB::escape($result->getList()[$").append(index).append("]->")
                                    .append("get").append(toClassName(p1.getName())).append("()))?>");
                        }
                    }
                    sb.append("<?php echo '&offset='.$offset?>&<?php echo $orderStringUrl?>&<?php echo $filterUrlStr?>");
                    sb.append("'\">");

                    sb.append("<?php echo  (''.$result->getList()[$").append(index).append("]->get").append(toClassName(p.getName())).append("()) === '").append(p.getPropertyValueGroup().getPropertyValues().get(0).getValue())
                            .append("' ? '").append(p.getPropertyValueGroup().getPropertyValues().get(1).getValue()).append("' : '").append(p.getPropertyValueGroup().getPropertyValues().get(0).getValue()).append("'")
                            .append("?>");
                    sb.append("</button>");
                } else {

                    // The select id select<Prop><id> matches the element that the onchange
                    // function reads. The function name strips hyphens from $id because hyphens
                    // are not allowed in JavaScript identifiers.
                    sb.append("<select id='select").append(toClassName(p.getName())).append("<?php echo $id?>' onchange='onchange")
                            .append(toClassName(p.getName())).append("<?php echo str_replace(\'-\',\'\',$id)?>()'>\n");
                    for (PropertyValue pv: p.getPropertyValueGroup().getPropertyValues()) {
                        sb.append("\n<option value=\"").append(pv.getValue()).append("\" ");

                        // An option is marked selected when the getter result is identical (===)
                        // to that option's value string.
                        sb.append("<?php echo   $result->getList()[$").append(index).append("]->get").append(toClassName(p.getName())).append("() === '")
                                .append(pv.getValue()).append("' ? \"selected='selected'\" : ''?>");

                        sb.append(">").append(DB.escape(pv.getName())).append("</option>");
                    }
                    sb.append("</select>\n");
                }
            }

            sb.append("</td>\n");
        }
        for (int i = 0; i < t.getOneToManyReferences().size(); i++) {

            // Count cells load the child table's index page into the iframe with id 'count'. That
            // page is filtered by the first remote column of the reference and the row's value of
            // the first local column, and the link text shows the number from getCount<Plural>().
            sb.append("<td><a onclick='");
            sb.append("document.getElementById(\"count\").src=\"../").append(tableDirName(t.getOneToManyReferences().get(i)))
                    .append("/?filterName=<?php echo urlencode('")
                    .append(t.getOneToManyReferencesRemoteColumns().get(t.getOneToManyReferences().get(i)).get(0))
                    .append("')?>&filterValue=")
                    .append("<?php echo urlencode(''. $result->getList()[$i]->get")
                    .append(toClassName(t.getOneToManyReferencesLocalColumns().get(t.getOneToManyReferences().get(i)).get(0)))
                    .append("())?>")
                    .append("\"'>");
            sb.append("count").append(" ").append(pluralizeAs(t.getOneToManyReferences().get(i).getName(), true)).append(" ")
                    .append("<?php echo  $result->getList()[$").append(index).append("]->getCount").append(pluralizeAs(t.getOneToManyReferences().get(i).getName(), true)).append("()?>")
                    .append("</a></td>");
        }
        sb.append("<td>\n");
        // Edit passes each primary key under its raw name, which the GET branch of addedit.php
        // reads, plus the offset and order.
        sb.append("<a href='addedit.php?");
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append(p.getName()).append("=<?php echo urlencode(''.$result->getList()[$").append(index).append("]->").append(getAccessorName(p)).append("())?>&");
            }
        }

        sb.append("<?php echo 'offset='.$offset?>&<?php echo urldecode($orderStringUrl)?>");

        sb.append("'>").append("Edit").append("</a> ");
        appendDeleteLink(sb, t);
        sb.append("</td>\n");

        sb.append("</tr>\n");
        sb.append("<?php }?>");
        sb.append("</table>\n");
        // Registers the 'add' key in translationKeys for lang/en.php.
        translationKeys.add("add");
        sb.append("<a href='addedit.php'>").append("Add").append("</a>");


        sb.append(" <div class='aligncenter'>\n");
        sb.append("\n");

        // Range label: offset 20 with count 25 prints '21 - 25', and an empty result prints '0 -
        // 0'.
        sb.append("                <span><?php echo $result->getCount() > 0 ? $offset + 1 : $offset?>\n");
        sb.append("                    -  <?php echo (($offset + 10) > $result->getCount() ? $result->getCount() : ($offset + 10))?>\n");
        sb.append("                </span> <span> <?php \n");
        // The total and the pager appear only when the row count exceeds the number of rows on
        // this page, so a result that fits on one page shows neither.
        sb.append("                    if ($result->getCount() > count($result->getList())) {\n");
        translationKeys.add("total");
        sb.append(new StringBuilder("                    ?>  <?php echo ").append("'Total' .' '. $result->getCount()?>\n").toString());
        sb.append("                     <?php \n");
        sb.append("                        }\n");
        sb.append("                    ?>\n");
        sb.append("                </span>\n");
        sb.append("                 <?php \n");
        sb.append("                    if ($result->getCount() > count($result->getList())) {\n");
        sb.append("                ?>\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("                <ul class='pager pagination' style='padding-left: 20px;'>\n");
        sb.append("                     <?php \n");
        // First and Previous links appear only past the first page, and Previous steps back 10
        // rows.
        sb.append("                        if ($offset > 0) {\n");
        sb.append("                    ?>\n");
        translationKeys.add("first_page");
        translationKeys.add("previous_page");
        sb.append("                    <li><a rel='prev' class=\"waves-effect\" href='index.php?offset=0&<?php echo htmlspecialchars($orderStringUrl, ENT_QUOTES)?>&<?php echo htmlspecialchars($filterUrlStr, ENT_QUOTES)?>'><?php echo $transss['first_page'];?></a></li>\n");
        sb.append("                    <li><a rel='prev' class=\"waves-effect\" href='index.php?offset=<?php echo ($offset == 0 ? 0 : $offset - 10)?>&<?php echo htmlspecialchars($orderStringUrl, ENT_QUOTES)?>&<?php echo htmlspecialchars($filterUrlStr, ENT_QUOTES)?>'><?php echo $transss['previous_page'];?></a></li>\n");
        sb.append("                     <?php \n");
        sb.append("                        }\n");
        sb.append("\n");
        // Next and Last appear only when rows remain after this page. The last-page offset is the
        // count rounded down to a multiple of 10, or the count minus 10 when it is an exact
        // multiple: 25 rows give offset 20, and 30 rows also give 20.
        sb.append("                        if ($offset + 10 < $result->getCount()) {\n");
        sb.append("                        \t\n");
        sb.append("                        \t$remaining = $result->getCount() % 10;\n");
        sb.append("\n");
        sb.append("                    \t\tif ($remaining == 0)\n");
        sb.append("                    \t\t{\n");
        sb.append("                    \t\t\t$remaining = $result->getCount() - 10;\n");
        sb.append("                    \t\t}\n");
        sb.append("                    \t\telse\n");
        sb.append("                    \t\t{\n");
        sb.append("                    \t\t\t$remaining = $result->getCount() - $remaining;\n");
        sb.append("                    \t\t}\n");
        sb.append("\n");
        sb.append("                    ?>\n");
        sb.append("\n");
        translationKeys.add("next_page");
        translationKeys.add("last_page");
        sb.append("                    <li><a rel='next' class=\"waves-effect\" href='index.php?offset=<?php echo $offset + 10?>&<?php echo htmlspecialchars($orderStringUrl, ENT_QUOTES)?>&<?php echo htmlspecialchars($filterUrlStr, ENT_QUOTES)?>'><?php echo $transss['next_page'];?></a></li>\n");
        sb.append("                    <li><a rel='next' class=\"waves-effect\" href='index.php?offset=<?php echo $remaining?>&<?php echo htmlspecialchars($orderStringUrl, ENT_QUOTES)?>&<?php echo htmlspecialchars($filterUrlStr, ENT_QUOTES)?>'><?php echo $transss['last_page'];?></a></li>\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("                     <?php \n");
        sb.append("                        }\n");
        sb.append("                    ?>\n");
        sb.append("                </ul>\n");
        sb.append("                 <?php \n");
        sb.append("                    }\n");
        sb.append("                ?>\n");
        sb.append("            </div>\n");


        // Target iframe for the count links in each row.
        sb.append("<iframe id='count' style='width:100%;height:600px'></iframe>\n");
        sb.append("            </div>\n");
    }

    /**
     * Writes the Delete link for the current row, with each primary key as a query parameter for
     * deletestuff.php and the trailing '&' removed. It uses $i directly as the loop variable.
     */
    private void appendDeleteLink(StringBuilder sb, Table t) {
        sb.append("<a href='deletestuff.php?");
        for (Property p: t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append(p.getName()).append("=<?php echo urlencode(DB::escape($result->getList()[$i]->").append(getAccessorName(p)).append("()))?>&");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("'>").append("Delete").append("</a>");
    }

    /**
     * Emits Bootstrap stylesheet links with integrity hashes, so a browser refuses the files if
     * their content differs, plus a commented-out script tag.
     */
    private static void appendBootstrapLinks(StringBuilder sb) {
        sb.append("   <!-- Latest compiled and minified CSS -->\n");
        sb.append("<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap.min.css\" integrity=\"sha384-BVYiiSIFeK1dGmJRAkycuHAHRg32OmUcww7on3RYdg4Va+PmSTsz/K68vbdEjh4u\" crossorigin=\"anonymous\">\n");

        sb.append("\n");

        sb.append("<!-- Optional theme -->\n");
        sb.append("<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap-theme.min.css\" integrity=\"sha384-rHyoN1iRsVXV4nD0JutlnGaslCJuC7uwjduW9SVrLvRYooPp2bWYgmgJQIXwl/Sp\" crossorigin=\"anonymous\">\n");

        sb.append("\n");

        sb.append("<!-- Latest compiled and minified JavaScript -->\n");
        sb.append("<!--<script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\" integrity=\"sha384-Tc5IQib027qvyjSMfHjOMaLkfuWVxZxUPnCJA7l2mCWNIpG9mGCD8wGNIcPD7Txa\" crossorigin=\"anonymous\"></script>-->\n");
    }

    /**
     * Emits the include_once lines every table page needs: QueryResult.php and DB.php from the
     * data-access directory, plus the table's model class and Dao. Paths start with '../' because
     * the pages live one directory below the root, so dataAccessPackage 'app.dao' gives
     * '../app/dao/DB.php'.
     */
    private void appendRequires(StringBuilder sb, Table t) {
        String modelPath = "";
        String dataAccessPath = "";
        if (modelPackage != null && modelPackage.trim().length() > 0) {

            modelPath = modelPackage.replace(".", "/");
            if (!modelPath.endsWith("/")) {
                modelPath = modelPath + "/";
            }
        }
        if (dataAccessPackage != null && dataAccessPackage.trim().length() > 0) {

            dataAccessPath = dataAccessPackage.replace(".", "/");
            if (!dataAccessPath.endsWith("/")) {
                dataAccessPath = dataAccessPath + "/";
            }
        }
        sb.append("include_once '../").append(dataAccessPath).append("QueryResult.php';\n");
        sb.append("include_once '../").append(dataAccessPath).append("DB.php';\n");
        sb.append("include_once '../").append(modelPath).append(toClassName(t.getName())).append(".php';\n");
        sb.append("include_once '../").append(dataAccessPath).append(toClassName(t.getName())).append("Dao.php';\n");
    }

}
