/*
 * Generates a PHP data-access layer from a Database model. generate() writes these files into
 * sourceDir: QueryResult.php, a holder for a list plus a total count; DB.php, with a connection
 * factory and string helpers; createDB.php, with table and foreign-key creation; and one DAO file
 * per table. Each DAO file is assembled in one StringBuilder by a fixed sequence of append
 * helpers, and each helper emits PHP methods for that table. The databaseType field is set once in
 * the constructor and read through isMySql(), bindMethodName, fetchMethodName and
 * fetchModeConstant. That choice makes the emitted binding, execution and fetch code follow either
 * the mysqli or the SQLite3 API. The helpers share only that field and the builder passed to them,
 * so the call order in generate() is the method order in each DAO.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on inherited state and helpers (database, sourceDir, toClassName, toCamelCase,
 * pluralizeAs, getAccessorName, stripIsPrefix, clampIndex, findPlatformValue). generate() returns
 * this so calls can be chained.
 */
public final class PhpDaoGenerator extends JavaEntityGenerator2 {

    /**
     * Target dialect. Null or "MySql" selects mysqli code through isMySql(), and any other value
     * selects SQLite3 code. It is written only by the constructor.
     */
    private String databaseType = null;

    /**
     * Reads the switchSqlDatabase platform property to pick the dialect. An empty value falls back
     * to "MySql", so an unset switch produces mysqli code. The list is indexed at position 0
     * before the lookup, so an empty platformProperties list throws IndexOutOfBoundsException
     * here.
     */
    public PhpDaoGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, sourceDir, task);
        platformProperties.get(0).getValue();
        databaseType = findPlatformValue("switchSqlDatabase", platformProperties);
        if(databaseType.equals("")) {
            databaseType = "MySql";
        }
    }

    /**
     * Writes the output files in a fixed order: QueryResult.php, DB.php, createDB.php, then one
     * DAO per table. Each file is deleted, recreated and fully rewritten, so a rerun replaces
     * earlier output rather than appending to it. Bytes come from String.getBytes(), which uses
     * the platform default charset. An IOException from any write stops generation and leaves the
     * files already written in place.
     */
    @Override
    public final BasicGenerator generate() throws IOException {

        // QueryResult is the return type of the generated select and filter methods. $list holds
        // the page of row objects and $count the total number of matching rows, independent of
        // limit and offset.
        StringBuilder code = new StringBuilder();
        code.append("<?php\n");
        code.append("\n");
        code.append("class QueryResult {\n");
        code.append("\n");
        code.append("\tvar $list;\n");
        code.append("\tvar $count;\n");
        // constructor :
        code.append("\n");
        code.append("\tfunction __construct($list, $count) {\n");
        code.append("\t\t$this->list = $list;\n");
        code.append("\t\t$this->count = $count;\n");
        code.append("\t}\n");
        // getters and setters
            code.append("\n");
            code.append("\tpublic function getList() {\n")
                    .append("\t\treturn $this->").append("list").append(";\n")
                    .append("\t}\n");
            code.append("\n");
            code.append("\tpublic function setList($list) {\n")
                    .append("\t\t$this->").append("list").append(" = $list;\n")
                    .append("\t}\n");
            code.append("\n");

            code.append("\tpublic function getCount() {\n")
                    .append("\t\treturn $this->").append("count").append(";\n")
                    .append("\t}\n");

        code.append("\n");
        code.append("\tpublic function setCount($count) {\n")
                .append("\t\t$this->").append("count").append(" = $count;\n")
                .append("\t}\n");

        code.append("}\n");
        code.append("\n");
        String queryResultCodeStr = code.toString();
        // mkdirs creates sourceDir and any missing parents before the first file is written. Its
        // boolean result is not checked, so a failure surfaces as an IOException from
        // createNewFile.
        sourceDir.mkdirs();
        File queryResultFile = new File(sourceDir, "QueryResult.php");
        queryResultFile.delete();
        queryResultFile.createNewFile();
        Files.write(Paths.get(queryResultFile.toURI()), queryResultCodeStr.getBytes());

        database.getJdbcDriver();
        database.getUrl();

        // Username, password and database name are written as PHP string literals into DB::init
        // when the mysqli branch is chosen.
        String username = database.getUsername();
        String password = database.getPassword();
        String databaseName = database.getName();

        // DB.php defines class DB with init(), which returns the connection object each DAO
        // constructor receives, plus the trim and escape string helpers.
        StringBuilder str = new StringBuilder();
        str.append("<?php \n");

        str.append("\n")
                .append("\n")
                .append("class DB {\n\n");

        str.append("public static final function init() {\n");

        // At most one of these two appends produces a body. The MySQL dialect opens a mysqli
        // connection to localhost. The exact value "Sqlite" opens a SQLite3 file under ~/ named
        // after the camel-cased database name. For any other value neither append adds text and
        // init() has no body.
        str.append(isMySql() ?  "return new mysqli('localhost', '" + username + "', '" + password + "', '" + databaseName + "');" : "");
        str.append(databaseType != null && databaseType.equals("Sqlite") ?  " return new SQLite3('~/" + toCamelCase(database.getName()) + ".db');" : "");
        str.append("}\n");
        str.append("\n");

        // Generated trim keeps at most the first 50 characters, counted with mb_strlen and
        // mb_substr so a multibyte character counts once. For example, a 60-character string
        // returns its first 50 characters, and a 10-character string comes back unchanged.
        str.append("public static function trim($inStr) {\n");
        str.append("if(mb_strlen($inStr) > 50) {\n");
        str.append("return mb_substr($inStr,0, 50);\n");
        str.append("} else {\n");
        str.append("return $inStr;\n");
        str.append("}\n");
        str.append("}\n");

        str.append("        \n");
        // Generated escape returns an empty string for null or empty input. Otherwise it rebuilds
        // the string, replacing <, >, &, double quote and single quote with HTML entities and
        // copying every other unit, so a<b becomes a&lt;b. The units come from str_split, which
        // splits by byte.
        str.append("public static function escape($inStr)\n");
        str.append("{\n");
        str.append("\tif ($inStr == null || mb_strlen($inStr) == 0)\n");
        str.append("\t{\n");
        str.append("\t\treturn \"\";\n");
        str.append("\t}\n");
        str.append("        \n");
        str.append("\t$inLen = mb_strlen($inStr);\n");
        str.append("\t$sb = '';\n");
        str.append("\n");
        str.append("\t$chars = str_split($inStr);\n");
        str.append("        for ($i = 0; $i < count($chars); $i++)\n");
        str.append("\t{\n");
        str.append("switch ($chars[$i])\n");
        str.append("\t{\n");
        str.append("\tcase '<':\n");
        str.append("\t\t$sb = $sb.'&lt;';\n");
        str.append("\t\tbreak;\n");
        str.append("\t\tcase '>':\n");
        str.append("\t\t$sb = $sb.'&gt;';\n");
        str.append("\t\t\tbreak;\n");
        str.append("\t\tcase '&':\n");
        str.append("\t\t$sb = $sb.'&amp;';\n");
        str.append("                \tbreak;\n");
        str.append("\t\tcase '\"':\n");
        str.append("\t\t$sb = $sb.'&quot;';\n");
        str.append("\t\tbreak;\n");
        // The Java text \\' produces \' in the PHP source, which inside single quotes is the
        // apostrophe character, so this is the case label for a single quote.
        str.append("\t\tcase '\\'':\n");
        str.append("\t\t\t$sb = $sb.'&apos;';\n");
        str.append("\t\t\tbreak;\n");
        str.append("\t\tdefault:\n");
        str.append("\t\t$sb = $sb.$chars[$i];\n");
        str.append("\t\tbreak;\n");
        str.append("\t\t}\n");
        str.append("\t} // for\n");
        str.append("\treturn $sb;");
        str.append("}");
        str.append("} ?>\n");

        String classStr = str.toString();

        File classFile = new File(sourceDir, "DB.php");
        classFile.delete();
        classFile.createNewFile();
        Files.write(Paths.get(classFile.toURI()), classStr.getBytes());

        // create table script
        String scriptMain = createDbScript(database);
        File SQLScriptFile = new File(sourceDir, "createDB.php");
        SQLScriptFile.delete();
        SQLScriptFile.createNewFile();
        Files.write(Paths.get(SQLScriptFile.toURI()), scriptMain.getBytes());

        // .. daos .. //
        for (Table table : database.getTables()) {
            String clazz = toClassName(table.getName().replace("-", "_"));
            String varName = toCamelCase(table.getName().replace("-", "_"));

            File daoFile = new File(sourceDir, clazz + "Dao" + ".php");
            daoFile.delete();
            daoFile.createNewFile();

            str = new StringBuilder();
            str.append("<?php ");

            str.append("\n")
                    .append("\n")
                    .append("class ").append(clazz).append("Dao {\n\n");

            // $conn holds the connection from DB::init(), and each generated method prepares its
            // statements on it. The DAO therefore needs a live mysqli or SQLite3 object matching
            // the dialect chosen at generation time.
            str.append("\tprotected $conn;\n\n");

            str.append("\tpublic function __construct($conn1) {\n");
            str.append("\t\t$this->conn = $conn1;\n");
            str.append("\t}\n\n");

            str.append("\n");

            // The append order fixes the method order in the DAO: saveOrUpdate1, saveOrUpdate,
            // removeRow, load, filter, select, then one filter-by method per many-to-one
            // reference.
            appendSaveOrUpdateByColumn(table, str);
            appendSaveOrUpdate(varName, table, str);
            appendRemoveRow(table, str);
            appendLoad(clazz, varName, table, str);
            appendFilterMethod(clazz, varName, table, str);
            appendSelectAll(clazz, varName, table, str);


            // One extra paged filter method is emitted for each many-to-one reference. The class
            // is closed only after these, so they land inside it.
            for (Table referenceTable : table.getManyToOneReferences()) {
                appendFilterByReference(str, referenceTable, table);
            }
            str.append("} ?>\n");

            // getBytes() again uses the default charset. The DAO file was emptied above, and
            // Files.write truncates by default anyway.
            byte[] codeStr = str.toString().getBytes();
            Files.write(Paths.get(daoFile.toURI()), codeStr);
        }
        return this;
    }

    /**
     * Emits a paged method that selects rows of table whose foreign-key column equals the given
     * value. The column comes from the remote columns that referenceTable records for table. The
     * method returns a QueryResult with the page and the total count for that key, and each row's
     * reference counts are filled by appendReferenceCounts.
     */
    private void appendFilterByReference(StringBuilder code, Table referenceTable, Table table) {
        code.append("        \n");

            // only the first remote column is used
            for (String foreignKey : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {
                // The method name is filter, then pluralizeAs of the table name, then By, then the
                // class form of the reference. The key parameter is named after the camel-cased
                // foreign-key column.
                code.append("public function filter").append(pluralizeAs(table.getName(), true)).append("By").append(toClassName(referenceTable.getName())).append("($").append(toCamelCase(foreignKey)).append(",$limit, $offset, $orderStr)  {\n");
                break;
            }



            code.append("\t\t$list = [];\n");
        code.append("\n");
        code.append("\t\t$").append(toCamelCase(table.getName())).append(" = null;\n");


            for (String foreignKey : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {
                // MySQL's limit ?, ? takes the offset first and the row count second, so the binds
                // below pass offset before limit. For example, offset 20 and limit 10 return rows
                // 21 to 30. $orderStr is spliced in as SQL text, so callers pass a whole order by
                // clause or an empty string.
                code.append("\t\t$sql = 'select * from `").append(table.getName()).append("` where `").append(foreignKey).append("` = ?  '.$orderStr.' limit ?, ? ';\n");
                break;
            }

        code.append("\n");
        code.append(" \t\ttry {\n");
        code.append("if ($stmt = $this->conn->prepare($sql)) {\n");

        if(isMySql()) {
            for (String remoteProperty : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {
                // mysqli binds all three values in one call, with type string iii matching key,
                // offset and limit.
                code.append("\t\t\t$stmt->").append(bindMethodName()).append("('iii',$").append(toCamelCase( remoteProperty)).append(",$offset, $limit);\n");
                break;
            }
        } else {
            for (String remoteProperty : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {
                // SQLite3 binds each placeholder by its 1-based position, in the same key, offset,
                // limit order as the SQL.
                code.append("\t\t\t$stmt->").append(bindMethodName()).append("(1,$").append(toCamelCase( remoteProperty)).append(",SQLITE3_INTEGER);\n");
                break;
            }
            code.append("\t\t\t$stmt->").append(bindMethodName()).append("(2,$offset,SQLITE3_INTEGER);\n");
            code.append("\t\t\t$stmt->").append(bindMethodName()).append("(3,$limit,SQLITE3_INTEGER);\n");
        }
        code.append("\n");
        if(isMySql()) {
            // Only the mysqli branch wraps the read in an if on execute(), so one more closing
            // brace is written for MySQL after the loop.
            code.append("\t\t\tif($stmt->execute()) {\n");
            code.append("\t\t\t  $res = $stmt->get_result();\n");
        } else {
            code.append("\t\t\t  $res = $stmt->execute();\n");
        }

        // Each fetched row becomes a new model object, filled column by column through
        // appendPropertyFill and added to $list.
        code.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
        code.append("\t\t\t\t\t$").append(toCamelCase(table.getName())).append(" = new ").append(toClassName(table.getName())).append("();\n");
        code.append("\t\t\t\t\t\n");

        for (Property simpleProperty : table.getProperties()) {

                appendPropertyFill(toCamelCase(table.getName()), code, simpleProperty);

        }

        code.append("\t\t\t\t\t\n");
        code.append("\t\t\t\t\t$list[] = $").append(toCamelCase(table.getName())).append(";\n");
        code.append("\t\t\t\t}\n");
        // Closes the if on execute() that was opened only in the mysqli branch.
        if(isMySql()) {
            code.append("\t\t\t\t}\n");
        }
        code.append("\t\t\t\n");
        code.append("\t\t\t}\n");
        code.append("\t\t$count = 0;\n");
        code.append("\n");

        for (String foreignKey : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {
            // The count query repeats the same where clause without order or limit, so $count is
            // the total number of rows for the key rather than the page size.
            code.append("\t\t$sql = 'select count(*) as cnt from `").append(table.getName()).append("` where `").append(foreignKey).append("` = ?  ';\n");
            break;
        }

        code.append("\n");

        code.append("if ($stmt = $this->conn->prepare($sql)) {\n");
            for (String remoteProperty : referenceTable.getOneToManyReferencesRemoteColumns().get(table)) {

            code.append(" \t\t\t$stmt->").append(bindMethodName()).append("(1,$").append(toCamelCase(remoteProperty)).append(",SQLITE3_INTEGER);\n");
            break;
        }
        code.append("\t\t\t  $res = $stmt->execute();\n");
        code.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
        code.append("\t\t\t\t$count = $rs['cnt'];\n");
        code.append("\t\t\t\t}\n");
        code.append("\t\t\t}\n");
        code.append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString());}finally{ }\n");
        code.append("\n");

        // Reference counts are emitted after $list has been filled, because the generated code
        // loops over $list.
        appendReferenceCounts(table, code);

        // intval turns the fetched cnt into an integer. $count stays 0 when the count statement
        // cannot be prepared.
        code.append("\t\treturn new QueryResult($list, intval($count));\n");
        code.append("\t}\n");
        code.append("        \n");
    }

    /**
     * Builds createDB.php. The script opens a connection through DB::init(), runs one create table
     * statement per table and one alter table statement per foreign-key pairing, then closes the
     * connection. Columns follow the table's property order. Only single-column properties can
     * receive the inline PRIMARY KEY marker.
     */
    private static String createDbScript(Database database) {
        StringBuilder str = new StringBuilder();
        str.append("<?php\n");
        str.append("include_once('DB.php');\n");
        str.append("$conn = DB::init();\n");
        str.append("\n");

        for (Table table : database.getTables()) {
            str.append("$conn->exec(\" create table `").append(table.getName()).append("` (");

            Iterator<Property> propIterator = table.getProperties().iterator();
            while (propIterator.hasNext()) {
                Property property;
                property = propIterator.next();
                // type ordinal 13 is stored as longitude, latitude and altitude columns
                if (property.getType().ordinal() == 13) {
                    str.append("\t`").append(property.getName()).append("_Longitude` ")
                            .append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(",");
                    str.append("\t`").append(property.getName()).append("_Latitude` ")
                            .append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(",");
                    str.append("\t`").append(property.getName()).append("_Altitude` ")
                            .append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(",");
                } else {
                    str.append("\t`").append(property.getName()).append("` ")
                            .append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    if (property.isPrimaryKey()) {
                        str.append(" PRIMARY KEY ");
                    }

                    str.append(",");
                }

            }

            // Each column ends with a comma, so removing the last character drops the final one.
            // For example, `id` type PRIMARY KEY ,`name` type, becomes `id` type PRIMARY KEY
            // ,`name` type before the closing parenthesis.
            str.deleteCharAt(str.length() - 1);
            str.append(") ");

            str.append("\");\n"); // table closed

            // skip foreign key statements already written
            for (Table referenceTable : table.getOneToManyReferences()) {
                // Constraint names combine the referencing table's name with the current time in
                // milliseconds. The 1 ms sleep makes the next reference read a later clock value,
                // so names from consecutive references differ. An interrupt only ends the sleep
                // early.
                String foreignKey = "`fk_" + referenceTable.getName() + "_" + System.currentTimeMillis();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
                // threshold is the larger of the two maps' entry counts. For each index i,
                // getColumnOrPrevious supplies a column from the list stored for referenceTable.
                int threshold = Math.max(table.getOneToManyReferencesLocalColumns().size(), table.getOneToManyReferencesRemoteColumns().size());
                for (int i = 0; i < threshold; i++) {
                    StringBuffer fkScript = new StringBuffer();
                    fkScript.append("$conn->exec(\" ");

                    // The constraint is added to referenceTable: its remote column references
                    // table's local column, and deletes and updates cascade from table to it.
                    fkScript.append("\t\tALTER TABLE `").append(referenceTable.getName()).append("` ");
                    fkScript.append("\t\tADD CONSTRAINT ").append(foreignKey).append("`");
                    fkScript.append("\t\t  FOREIGN KEY (`").append(SqlSchemaGenerator.getColumnOrPrevious((List) table.getOneToManyReferencesRemoteColumns().get(referenceTable), i)).append("`)");
                    fkScript.append("\t\t  REFERENCES `").append(table.getName()).append("` (`")
                            .append(SqlSchemaGenerator.getColumnOrPrevious((List) table.getOneToManyReferencesLocalColumns().get(referenceTable), i)).append("`)");
                    fkScript.append("\t\t  ON DELETE CASCADE");
                    fkScript.append("\t\t  ON UPDATE CASCADE;");

                    fkScript.append(" \");\n"); // foreign keys end
                    // All iterations for one reference share one constraint name. Indices that
                    // resolve to the same column pair therefore yield identical text and are
                    // emitted once.
                    if (!str.toString().contains(fkScript.toString())) {
                        str.append(fkScript);
                    }

                }

            }

        }

        // The connection is closed once, after all tables and constraints.
        str.append("$conn->close();\n"); // statement closed
        str.append("?>\n");

        return str.toString();
    }

    /**
     * Emits filter($column, $value, $limit, $offset, $orderStr), a paged lookup on any one column.
     * $column and $orderStr are inserted into the SQL text, while $value, offset and limit are
     * bound. Like the reference filter, it runs a second count query with the same where clause
     * and returns a QueryResult with the page and the total.
     */
    private void appendFilterMethod(String clazz, String varName, Table table, StringBuilder str) {

        str.append("public function filter($column, $value,$limit, $offset, $orderStr)  {\n");
        str.append("\t\t$list = [];\n");
                str.append("\n");
                str.append("\t\t$").append(varName).append(" = null;\n");

                str.append("\t\t$sql = 'select * from `").append(table.getName()).append("` where '.$column.' = ? '.$orderStr.' limit ?, ? ';\n");

                str.append("\n");
                str.append(" \t\ttry {\n");
                str.append("if ($stmt = $this->conn->prepare($sql)) {\n");
                if(isMySql()) {
                    // mysqli type string sii binds the filter value as a string and offset and
                    // limit as integers.
                    str.append("\t\t\t$stmt->").append(bindMethodName()).append("('sii',$value,$offset, $limit);\n");
                } else {
                    // SQLite binding follows the PHP type of $value, and each later matching check
                    // binds position 1 again over the earlier one. So int 42 ends as INTEGER,
                    // float 1.5 as FLOAT, and both the numeric string "42" and a non-numeric
                    // string as TEXT.
                    str.append("                if (is_numeric($value)) {\n")
                            .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_FLOAT);\n")
                            .append("                }\n")
                            .append("                if (is_string($value)) {\n")
                            .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_TEXT);\n")
                            .append("                }\n")
                            .append("                if (is_int($value)) {\n")
                            .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_INTEGER);\n")
                            .append("                }\n");

                    str.append("\t\t\t$stmt->").append(bindMethodName()).append("(2,$offset,SQLITE3_INTEGER);\n");
                    str.append("\t\t\t$stmt->").append(bindMethodName()).append("(3,$limit,SQLITE3_INTEGER);\n");
                }



                str.append("\n");


                if(isMySql()) {
                    str.append("\t\t\tif($stmt->execute()) {\n");
                    str.append("\t\t\t  $res = $stmt->get_result();\n");
                } else {
                    str.append("\t\t\t  $res = $stmt->execute();\n");
                }
                str.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
                str.append("\t\t\t\t\t$").append(varName).append(" = new ").append(clazz).append("();\n");
                str.append("\t\t\t\t\t\n");

                for (Property simpleProperty : table.getProperties()) {

                    appendPropertyFill(varName, str, simpleProperty);

                }

                str.append("\t\t\t\t\t\n");
                str.append("\t\t\t\t\t$list[] = $").append(varName).append(";\n");
                str.append("\t\t\t\t}\n");
                if(isMySql()) {
                    str.append("\t\t\t\t}\n");
                }
                str.append("\t\t\t\n");
                str.append("\t\t\t}\n");
                str.append("\t\t$count = 0;\n");
                str.append("\n");
                // The count query reuses $column but drops order and limit, so $count is the total
                // for $value across all pages.
                str.append("\t\t$sql = 'select count(*) as cnt from `").append(table.getName()).append("` where '.$column.' = ? ';\n");

                str.append("\n");
                str.append("if ($stmt = $this->conn->prepare($sql)) {\n");
                if(isMySql()) {
                    str.append(" \t\t\t$stmt->").append(bindMethodName()).append("('s', $value);\n");
                } else {
                    // The count statement binds $value with the same type checks, so both queries
                    // compare the column against the same typed value.
                    str.append("                if (is_numeric($value)) {\n")
                        .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_FLOAT);\n")
                            .append("                }\n")
                        .append("                if (is_string($value)) {\n")
                        .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_TEXT);\n")
                        .append("                }\n")
                        .append("                if (is_int($value)) {\n")
                        .append("                    $stmt->").append(bindMethodName()).append("(1, $value, SQLITE3_INTEGER);\n")
                            .append("                }\n");
                }


            // mysqli again reads through an if on execute(), closed by the extra brace emitted for
            // MySQL below.
            if(isMySql()) {
                str.append("\t\t\t  if($stmt->execute()) {\n");
                str.append("\t\t\t  $res = $stmt->get_result();\n");
            } else {
                str.append("\t\t\t  $res = $stmt->execute();\n");
            }

                str.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
                str.append("$count = $rs['cnt'];\n");
                str.append("\t\t\t\t}\n");
                str.append("\t\t\t}\n");

                if(isMySql()) {
                    str.append("\t\t\t}\n");
                }

                str.append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString());}finally{ }\n");

                // Unlike select, this call comes after the catch clause, so the emitted
                // reference-count code sits outside the try block.
                appendReferenceCounts(table, str);

            str.append("\t\treturn new QueryResult($list, intval($count));\n");
            str.append("\t}\n");
    }

    /**
     * Returns the row-fetch method of the dialect's result object: fetch_array for mysqli_result
     * and fetchArray for SQLite3Result. The value is appended directly into the generated text.
     */
    private Object fetchMethodName() {
        if(isMySql()) {
            return "fetch_array";
        } else {
            return "fetchArray";
        }
    }

    /**
     * mysqli's bind_param takes one type string and all variables in one call.
     * SQLite3Stmt::bindParam binds one 1-based position per call with a type constant. This
     * difference is why each emitter has separate MySQL and SQLite branches for binding.
     */
    private Object bindMethodName() {
        if(isMySql()) {
            return "bind_param";
        } else {
            return "bindParam";
        }
    }

    /**
     * Emits the statements that copy one column of the current row $rs into the object named by
     * varName. Each row-reading method calls it once per table property, in property order.
     */
    private static void appendPropertyFill(String varName, StringBuilder str, Property simpleProperty) {
        // Enum values are passed to the setter as stored, without conversion.
        if (simpleProperty.getType().equals(PropertyTypeObject.ENUM)) {
            str.append("\t\t\t\t\t$").append(varName).append("->set").append(toClassName(simpleProperty.getName())).append("(");

            str.append("$rs['").append(simpleProperty.getName()).append("'");
            str.append("]);\n");
        } else if(simpleProperty.getType().equals(PropertyTypeObject.GPS_Location)) {
            str.append("\t\t\t\t\t$").append(varName).append("->").append(toCamelCase(simpleProperty.getName())).append("Longitude = (");
            str.append("$rs['").append(simpleProperty.getName()).append("_Longitude'");
            str.append("]);\n");
            str.append("\t\t\t\t\t$").append(varName).append("->").append(toCamelCase(simpleProperty.getName())).append("Latitude = (");
            str.append("$rs['").append(simpleProperty.getName()).append("_Latitude'");
            str.append("]);\n");
            str.append("\t\t\t\t\t$").append(varName).append("->").append(toCamelCase(simpleProperty.getName())).append("Altitude = (");
            str.append("$rs['").append(simpleProperty.getName()).append("_Altitude'");
            str.append("]);\n");
        } else {
            // The setter name is the class form of the column name with a leading Is removed, then
            // passed through stripIsPrefix. For example, a class form IsActive becomes Active
            // before that call.
            String setter = toClassName(simpleProperty.getName());
            if(setter.startsWith("Is")) {
                setter = setter.substring(2);
            }
            str.append("\t\t\t\t\t$").append(varName).append("->set").append(stripIsPrefix(setter)).append("(");
            str.append("$rs['").append(simpleProperty.getName()).append("']");

            // Booleans compare the stored value with 1, so a stored 1 becomes true and 0 becomes
            // false.
            if (simpleProperty.getType() == PropertyTypeObject.Bool) {
                str.append(" == 1");
            }

            str.append(")");
            str.append(";\n");
        }

    }

    /**
     * For each one-to-many reference of table, emits code that counts rows of the referencing
     * table whose remote columns equal the local values of each object already in $list. The
     * result is stored through setCount plus the pluralized table name. The code must be emitted
     * after the code that fills $list, and it overwrites $sql, $stmt and $res of the surrounding
     * method.
     */
    private void appendReferenceCounts(Table table, StringBuilder str) {
        for (Table referencedTable : table.getOneToManyReferences()) {
            List<String> localColumns = table.getOneToManyReferencesLocalColumns().get(referencedTable);
            List<String> remoteRefColumns = table.getOneToManyReferencesRemoteColumns().get(referencedTable);
            // References with a missing or empty column list are skipped, so no count code or
            // setter call is emitted for them.
            if(localColumns != null && remoteRefColumns != null  && localColumns.size() >  0 && remoteRefColumns.size() > 0) {
                str.append("\n");
                str.append("$sql = 'select count(*) as cnt from `").append(referencedTable.getName()).append("` where ");
                // Each remote column adds `col` = ? and, then four deletions remove the last and
                // plus its space. For example, columns a and b give where `a` = ? and `b` = ? .
                for(String foreignKey : remoteRefColumns) {
                    str.append("`").append(foreignKey).append("` = ? and ");
                }
                str.deleteCharAt(str.length() - 1);
                str.deleteCharAt(str.length() - 1);
                str.deleteCharAt(str.length() - 1);
                str.deleteCharAt(str.length() - 1);
                str.append("';\n");

                str.append("\n");
                str.append("if ($stmt = $this->conn->prepare($sql)) {\n");
                str.append("\n");

                str.append("\t\t\tforeach ($list as $").append(toCamelCase(table.getName())).append("2) {\n");

                for (int i = 0; i < remoteRefColumns.size(); i++) {
                    // Each remote column i gets a $param variable read through the getter of the
                    // local column at clampIndex(i, localColumns), pairing the two lists by
                    // position.
                    str.append("\t\t\t$param").append(toCamelCase(remoteRefColumns.get(i))).append(" = ");
                    str.append("$").append(toCamelCase(table.getName())).append("2->get").append(toClassName(localColumns.get(clampIndex(i, localColumns)))).append("();\n");
                }
                if(isMySql()) {
                    // The type string has one s per remote column, followed by the $param
                    // variables in the same order. For example, two columns give ss and two
                    // variables.
                    str.append("\n   $stmt->").append(bindMethodName()).append("('");
                    for (int i = 0; i < remoteRefColumns.size(); i++) {
                        str.append("s");
                    }
                    str.append("',");

                    for (int i = 0; i < remoteRefColumns.size(); i++) {
                        str.append(" $param").append(toCamelCase(remoteRefColumns.get(i)));
                        if (i < remoteRefColumns.size() - 1) {
                            str.append(",");
                        }
                    }
                    str.append(");\n");

                } else {
                    str.append("\n");
                    // SQLite positions start at 1 and follow the order of remoteRefColumns,
                    // matching the placeholders in the where clause.
                    for (int i = 0; i < remoteRefColumns.size(); i++) {
                        str.append("   $stmt->").append(bindMethodName()).append("(").append(i + 1);
                        str.append(",");
                        str.append(" $param").append(toCamelCase(remoteRefColumns.get(i)));
                        str.append(",").append("SQLITE3_INTEGER");
                        str.append(");\n");
                    }
                }
                if(isMySql()) {
                    str.append("\t\t\tif($stmt->execute()) {\n");
                    str.append("\t\t\t  $res = $stmt->get_result($count1);\n");
                } else {
                    str.append("\t\t\t  $res = $stmt->execute()->fetchArray();\n");
                }

                if(isMySql()) {
                    str.append("\t\t\t\t\t if($stmt->fetch()) {\n");
                } else  {
                    str.append("\t\t\t\t\t if($res) {\n");
                }
                // The counted value goes through intval, and the setter name uses the pluralized
                // name of the referencing table.
                str.append("\t\t\t\t\t\t$").append(toCamelCase(table.getName())).append("2->setCount").append(pluralizeAs(referencedTable.getName(), true)).append("( intval(").append(isMySql() ? "$count1" : " $res['cnt']").append(") );\n");
                str.append("\t\t\t\t\t}\n");

                if(isMySql()) {
                    str.append("\t\t\t\t}\n");
                }

                str.append("\t\t\t}\n");
                str.append("\t\t}\n");

                str.append("\n");
            }

        }
    }
    /**
     * Emits select($limit, $offset, $orderStr), which pages through the whole table in the
     * caller's order. It then counts all rows, fills per-row reference counts, and returns a
     * QueryResult with the page and the table total.
     */
    private void appendSelectAll(String clazz, String varName, Table table, StringBuilder str) {

        str.append("\tpublic function select($limit, $offset, $orderStr");

        str.append(")  {\n");
                str.append("\t\t$list = [];\n");
                str.append("\t\t$").append(varName).append(" = null;\n");
                // There is no where clause. The two placeholders are MySQL-style limit offset,
                // count, bound below as offset then limit.
                str.append("\t\t$sql = 'select * from `").append(table.getName()).append("` '.$orderStr.'  limit ?, ?';\n\n ");
                str.append("\t\ttry {\n");
                str.append("if ($stmt = $this->conn->prepare($sql)) {\n");
                str.append("\n");


            if(isMySql()) {
                str.append("\t\t\t$stmt->").append(bindMethodName()).append("('ii', $offset, $limit);\n");
            } else {

                str.append("   $stmt->").append(bindMethodName()).append("(1");
                str.append(",");
                str.append("$offset");
                str.append(",").append("SQLITE3_INTEGER");
                str.append(");\n");
                str.append("   $stmt->").append(bindMethodName()).append("(2");
                str.append(",");
                str.append("$limit");
                str.append(",").append("SQLITE3_INTEGER");
                str.append(");\n");

            }
                str.append("\n");
                if(isMySql()) {
                    str.append("\t\t\t  if($stmt->execute()) {\n");
                    str.append("\t\t\t\n");
                    str.append("\t\t\t  $res = $stmt->get_result();\n");
                } else {
                    str.append("\t\t\t  $res = $stmt->execute();\n");
                }
                str.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
                str.append("\t\t\t\t\t$").append(varName).append(" = new ").append(clazz).append("();\n");
                str.append("\t\t\t\t\t\n");

                for (Property simpleProperty : table.getProperties()) {
                    appendPropertyFill(varName, str, simpleProperty);
                }






                str.append("\t\t\t\t\t\n");
                str.append("\t\t\t\t\t$list[] = $").append(varName).append(";\n");
                str.append("\t\t\t\t}\n");
                if(isMySql()) {
                    str.append("\t\t\t\t}\n");
                }
                str.append("\t\t\t\n");
                str.append("\t\t\t}\n");
                str.append("\t\t$count = 0;\n\n");
                // The count query has no parameters, so it runs through query (mysqli) or
                // querySingle (SQLite3) without being prepared. querySingle returns the first
                // column of the first row, which intval turns into the count.
                str.append("\t\t$sql = \"select count(*)  as cnt from `").append(table.getName()).append("`\";\n\n ");
                if(isMySql()) {
                    str.append("\t\t$result = $this->conn->query($sql);\n");
                    str.append(" if ($result->num_rows > 0) {\n");
                    str.append("\t\t\t  while ($rs = $result->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
                    str.append("$count = $rs['cnt'];\n");

                    str.append("\t\t\t}\n");
                    str.append("\t\t}\n");
                } else {
                    str.append("\t\t$rs = $this->conn->querySingle($sql);\n");
                    str.append("\t\t$count = intval($rs);\n");
                }

                // Here the reference counts are emitted inside the try, before its catch clause.
                appendReferenceCounts(table, str);

            str.append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString()); }finally{  }\n");

            // $count is passed as read; only the SQLite branch has already converted it with
            // intval.
            str.append("\t\treturn new QueryResult($list, $count);\n");
            str.append("\t}\n\n");
    }

    /**
     * Emits load with one parameter per primary-key property. It fetches one row by the full key
     * and returns the filled object, or null when no row matches or an exception is caught.
     * Parameter names replace spaces with underscores, while the where clause uses the raw column
     * names.
     */
    private void appendLoad(String clazz, String varName, Table table, StringBuilder str) {
        str.append(" public function load(");
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append("$").append(property.getName().replace(" ", "_")).append(", ");
            }
            }
        // The two deletions remove the trailing comma and space after the last key parameter.
        str.deleteCharAt(str.length() - 1);
        str.deleteCharAt(str.length() - 1);
        str.append(") {\n");

        str.append("\t\t$sqlSelect = \"select * from `").append(table.getName()).append("` where ");
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append(property.getName()).append(" = ? and ");
            }
        }
        // Four deletions remove the trailing and plus its space, so where id = ? and becomes where
        // id = ? .
        str.deleteCharAt(str.length() - 1);
        str.deleteCharAt(str.length() - 1);
        str.deleteCharAt(str.length() - 1);
        str.deleteCharAt(str.length() - 1);

        str.append("\";\n"); // table closed
        str.append("\t\t\n");

        str.append("\t\ttry {\n");
        str.append("\t\t if ($stmt = $this->conn->prepare($sqlSelect)) {\n");
        str.append("\t\t\t\n");

            if(isMySql()) {
                // mysqli binds every key as a string, with one s per key in placeholder order.
                str.append("\t\t\t$stmt->").append(bindMethodName()).append("('");
                for (Property property : table.getProperties()) {
                    if (property.isPrimaryKey()) {
                        str.append("s");
                    }
                }
                str.append("',");
                for (Property property : table.getProperties()) {
                    if (property.isPrimaryKey()) {
                        str.append("$").append(property.getName().replace(" ", "_")).append(", ");
                    }
                    }
                str.deleteCharAt(str.length() - 1);
                str.deleteCharAt(str.length() - 1);
                str.append(");\n");
            } else {
                // SQLite binds each key at its 1-based position. The type constant is formed by
                // appending the SQLite column type from SqlSchemaGenerator to SQLITE3_.
                int i = 1;
                for (Property property : table.getProperties()) {
                    if (property.isPrimaryKey()) {
                        str.append("\t\t\t$stmt->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(",");
                        str.append("$").append(property.getName().replace(" ", "_")).append(", SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                    }
                }
            }

        if(isMySql()) {
            str.append("\t\t\t  if($stmt->execute()) {\n");
            str.append("\t\t\t  $res = $stmt->get_result();\n");
        } else {
            str.append("\t\t\t  $res = $stmt->execute();\n");
        }

        // The loop returns on the first row, so at most one object is built. Reaching the end of
        // the method means no row was returned.
        str.append("\t\t\t\twhile ($rs = $res->").append(fetchMethodName()).append("(").append(fetchModeConstant()).append(")) {\n");
        str.append("\t\t\t\t\t$").append(varName).append(" = new ").append(clazz).append("();\n");
        str.append("\t\t\t\t\t\n");

        for (Property simpleProperty : table.getProperties()) {
            appendPropertyFill(varName, str, simpleProperty);
        }

        str.append("\t\t\t\t\t\n");
        str.append("\t\t\t\t\t\n");
        str.append("\t\t\t\t\treturn $").append(varName).append(";\n");
        str.append("\t\t\t\t}\n");

        if(isMySql()) {
            str.append("\t\t\t\t}\n");
        }

        str.append("\t\t\t}\n");
        str.append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString());}finally{}\n");
        str.append("\t\treturn null;\n");

        str.append("\t}\n");
        str.append("\n");
    }

    /**
     * mysqli needs MYSQLI_ASSOC to return rows keyed by name. For SQLite3 the empty argument
     * leaves fetchArray in its default mode, which includes column-name keys, so the emitted
     * $rs['name'] lookups work for both dialects.
     */
    private Object fetchModeConstant() {
        if(isMySql()) {
            return "MYSQLI_ASSOC";
        } else {
            return "";
        }
    }

    /**
     * Emits removeRow with one parameter per primary-key property. It deletes the row whose key
     * columns equal the arguments, returns nothing, and only logs failures.
     */
    private void appendRemoveRow(Table table, StringBuilder str) {
        str.append("\tpublic function removeRow(");
        boolean exists = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append("$").append(property.getName()).append(", ");
                exists = true;
            }
            }
        // The exists flag guards the trim, so a table without a primary key keeps the opening
        // parenthesis of the parameter list.
        if (exists) {
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
        }
        str.append(") {\n");

        str.append("\t\t$sql = \"delete from `").append(table.getName()).append("` where ");
        exists = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append(property.getName()).append(" = ? and ");
                exists = true;
            }
        }
        if (exists) {
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
        }
        str.append("\";\n"); // table closed
        str.append("\t\t\n");

        str.append("\t\ttry {\n");
        str.append("if ($stmt = $this->conn->prepare($sql)) {\n");

        if(isMySql()) {
            str.append("\t\t\t$stmt->").append(bindMethodName()).append("('");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("s");
                }
            }
            str.append("',");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("$").append(property.getName()).append(", ");
                }
            }
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.append(");\n");
        } else {
            // SQLite positions count up from 1 over the key properties in property order, matching
            // the and-joined placeholders.
            int i = 1;
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("\t\t\t$stmt->").append(bindMethodName()).append("(");
                    str.append(i++);
                    str.append(",");
                    str.append("$").append(property.getName().replace(" ", "_")).append(", SQLITE3_");
                    str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(");\n");
                }
            }
        }
        str.append("\t\t$stmt->execute();\n");
        str.append("\t\t}\n");
        str.append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString()); }finally{ }\n");
        str.append("\t}\n\n");
    }

    /**
     * Emits saveOrUpdate, an upsert on the passed object. It looks the object up by primary key:
     * if a row exists, every non-key column is updated; otherwise every non-autoincrement column
     * is inserted and a generated key is copied back. All three SQL strings are prepared up front,
     * and the body runs only if each of them prepares.
     */
    private void appendSaveOrUpdate(String varName, Table table, StringBuilder str) {
        str.append("\n");
        str.append("\n");
        str.append("\tpublic function saveOrUpdate($").append(varName).append("2)  {\n");
        str.append("\t\t$sqlSelect = \"select * from `").append(table.getName()).append("` where ");
        boolean exists = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                exists = true;
                str.append("`").append(property.getName()).append("` = ? and ");
            }
            }
        if (exists) {
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
        }
        str.append("\";\n"); // table closed
        // The update sets every non-key column and matches on every key column. Its placeholders
        // therefore run non-key columns first, then keys, and the update binds below follow that
        // order.
        str.append("\t\t$sqlUpdate = \"update `").append(table.getName()).append("` set ");

        for (Property property : table.getProperties()) {
            if (!property.isPrimaryKey()) {
                // type ordinal 13 is stored as longitude, latitude and altitude columns
                if (property.getType().ordinal() == 13) {
                    str.append(" `").append(property.getName()).append("_Longitude` = ?,");
                    str.append(" `").append(property.getName()).append("_Latitude` = ?,");
                    str.append(" `").append(property.getName()).append("_Altitude` = ?,");
                } else {
                    str.append(" `").append(property.getName()).append("` = ?,");
                }
            }
        }
        str.deleteCharAt(str.length() - 1);

        str.append(" where ");
        exists = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                exists = true;
                str.append("`").append(property.getName()).append("` = ? and ");
            }
        }
        if (exists) {
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
        }
        str.append("\";\n"); // table closed

        // The insert column set differs from the update's: it leaves out autoincrement columns. A
        // key that is not autoincrement is inserted, while an autoincrement key is left to the
        // database.
        str.append("\t\t$sqlInsert = \"insert into `").append(table.getName()).append("`(");

        for (Property property : table.getProperties()) {
            if (!property.isAutoincrement()) {
                if (property.getType().ordinal() == 13) {
                    str.append(" `").append(property.getName()).append("_Longitude`, ");
                    str.append(" `").append(property.getName()).append("_Latitude`, ");
                    str.append(" `").append(property.getName()).append("_Altitude`, ");
                } else {
                    str.append("`").append(property.getName()).append("`,");
                }
                }
            }
        str.deleteCharAt(str.length() - 1);
        str.append(") values(");

        // Placeholders match the column list one to one, with three per expanded property. For
        // example, an autoincrement id plus name and age give (`name`,`age`) values(?,?).
        for (Property property : table.getProperties()) {
            if (!property.isAutoincrement()) {
                if (property.getType().ordinal() == 13) {
                    str.append("?,?,?,");
                } else {
                    str.append("?,");
                }
                }
            }
        str.deleteCharAt(str.length() - 1);
        str.append(")\";\n"); // table closed
        str.append("\n");

        str.append("try {if ($psSelect = $this->conn->prepare($sqlSelect)) {\n")
                .append("if ($psUpdate = $this->conn->prepare($sqlUpdate)) {\n")
                .append("if ($psInsert = $this->conn->prepare($sqlInsert)) {\n")
                .append("\n")
                .append("\t\t\t\t\t$isInsert = true;\n");

        // Key values are copied into $param variables through the object's getters before the
        // lookup is bound.
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append("\t\t\t$param").append(toClassName(property.getName())).append(" =");
                str.append("$").append(toCamelCase(table.getName())).append("2->").append(getAccessorName(property)).append("();\n");
            }
            }

        if(isMySql()) {
            str.append("\t\t\t$psSelect->").append(bindMethodName()).append("('");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("s");
                }
            }
            str.append("',");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("$param").append(toClassName(property.getName())).append(", ");
                }
            }
            str.deleteCharAt(str.length() - 1);
            str.deleteCharAt(str.length() - 1);
            str.append(");\n");
        } else {
            int i = 1;
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("\t\t\t$psSelect->").append(bindMethodName()).append("(");
                    str.append(i++);
                    str.append(",");
                    str.append("$param").append(toClassName(property.getName())).append(", SQLITE3_");
                    str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(");\n");
                }
            }
        }

        // $isInsert starts true and becomes false only when the key lookup returns a row, which
        // selects the update branch.
        if(isMySql()) {
            str.append("\t\t\t\t\tif($psSelect->fetch()) {\n");
        } else {
            str.append("\t\t\tif($psSelect->execute()->fetchArray()) {\n");
        }

        str.append("\t\t\t\t\t\t\t$isInsert = false;\n")
                .append("\t\t\t\t\t}\n")
                .append("\n")
                .append("\t\t\t\t\tif ($isInsert) {\n");

        // Insert parameters are read from the object. Expanded properties read their three public
        // fields directly rather than through a getter.
        for (Property property : table.getProperties()) {
            if (!property.isAutoincrement()) {
                if (property.getType().ordinal() == 13) {
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Longitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Longitude;\n");
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Latitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Latitude;\n");
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Altitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Altitude;\n");
                } else {
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append(" =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(getAccessorName(property)).append("();\n");
                }

                }
            }
        if(isMySql()) {
            str.append(" $psInsert->").append(bindMethodName()).append("('");
            for (Property property : table.getProperties()) {
                if (!property.isAutoincrement()) {
                    if (property.getType().ordinal() == 13) {
                        str.append("sss");
                    } else {
                        str.append("s");
                    }
                }
            }
            str.append("'");
            for (Property property : table.getProperties()) {
                if (!property.isAutoincrement()) {
                    if (property.getType().ordinal() == 13) {
                        str.append(",$param").append(toClassName(property.getName())).append("Longitude ");
                        str.append(",$param").append(toClassName(property.getName())).append("Latitude ");
                        str.append(",$param").append(toClassName(property.getName())).append("Altitude ");
                    } else {
                        str.append(",$param").append(toClassName(property.getName())).append(" ");
                    }
                }
            }
            str.append(");\n\n");
        } else {
            int i = 1;
            for (Property property : table.getProperties()) {
                if (!property.isAutoincrement()) {
                    if (property.getType().ordinal() == 13) {
                        str.append(" $psInsert->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Longitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                        str.append(" $psInsert->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Latitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                        str.append(" $psInsert->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Altitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                    } else {
                        str.append(" $psInsert->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName()));
                        str.append(", SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                    }
                }
            }
        }

        str.append("\t\t\t\t\t\t$psInsert->execute();\n")
                .append("\n");

        // Only the first autoincrement property receives the new id, taken from mysqli's insert_id
        // or from SQLite3's lastInsertRowID().
        for (Property property : table.getProperties()) {
            if (property.isAutoincrement()) {
                str.append("\t\t\t\t\t$").append(varName).append("2->set").append(toClassName(property.getName())).append("($this->conn->").append(isMySql() ? "insert_id" : "lastInsertRowID()").append(");\n");
                break;
            }
            }
        str.append("\t\t\t\t\t} else {\n");

        for (Property property : table.getProperties()) {
            if (!property.isAutoincrement()) {
                if (property.getType().ordinal() == 13) {
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Longitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Longitude;\n");
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Latitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Latitude;\n");
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append("Altitude =");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(toCamelCase(property.getName())).append("Altitude;\n");
                } else {
                    str.append("\t\t\t$param").append(toClassName(property.getName())).append(" = ");
                    str.append("$").append(toCamelCase(table.getName())).append("2->").append(getAccessorName(property)).append("();\n");
                }
            }
            }

        // Key parameters are read after the non-key ones, so both sets are current before the
        // update is bound.
        for (Property property : table.getProperties()) {

            if (property.isPrimaryKey()) {
                str.append("\t\t\t$param").append(toClassName(property.getName())).append(" = ");
                str.append("$").append(toCamelCase(table.getName())).append("2->").append(getAccessorName(property)).append("();\n");
            }
        }

        // The mysqli type string has one s per non-key column (sss for expanded ones) followed by
        // one s per key. For example, name, age and key id give sss, bound to the name, age and id
        // parameters in that order.
        if(isMySql()) {
            str.append(" $psUpdate->").append(bindMethodName()).append("('");
            for (Property property : table.getProperties()) {
                if (!property.isPrimaryKey()) {
                    if (property.getType().ordinal() == 13) {
                        str.append("sss");
                    } else {
                        str.append("s");
                    }
                }
            }
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("s");
                }
                }
            str.append("'");
            for (Property property : table.getProperties()) {
                if (!property.isPrimaryKey()) {
                    if (property.getType().ordinal() == 13) {
                        str.append(",$param").append(toClassName(property.getName())).append("Longitude ");
                        str.append(",$param").append(toClassName(property.getName())).append("Latitude ");
                        str.append(",$param").append(toClassName(property.getName())).append("Altitude ");
                    } else {
                        str.append(", $param").append(toClassName(property.getName())).append(" ");
                    }
                }
            }
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append(", $param").append(toClassName(property.getName()));
                }
                }
            str.append(");\n");
        } else {
            // One counter i spans both loops, so key positions continue after the last non-key
            // position. For example, two non-key columns put the key at position 3.
            int i = 1;
            for (Property property : table.getProperties()) {
                if (!property.isPrimaryKey()) {
                    if (property.getType().ordinal() == 13) {
                        str.append(" $psUpdate->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Longitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                        str.append(" $psUpdate->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Latitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                        str.append(" $psUpdate->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName())).append("Altitude, SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                    } else {
                        str.append(" $psUpdate->").append(bindMethodName()).append("(");
                        str.append(i++);
                        str.append(", $param").append(toClassName(property.getName()));
                        str.append(", SQLITE3_");
                        str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                        str.append(");\n");
                    }
                }
                }
            for (Property property : table.getProperties()) {

                if (property.isPrimaryKey()) {
                    str.append(" $psUpdate->").append(bindMethodName()).append("(");
                    str.append(i++);
                    str.append(", $param").append(toClassName(property.getName()));
                    str.append(", SQLITE3_");
                    str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(");\n");
                }
            }
        }

        str.append("\t\t\t\t\t\t$psUpdate->execute();\n");

        str.append("\t\t\t\t\t\t}\n")
                .append("\t\t\t\t\t}\n")
                .append("\t\t\t\t}\n")
                .append("\t\t\t}\n")
                .append("\t\t}  catch(Exception $e) {error_log ($e->getTraceAsString()); }finally{ }\n")
                .append("\t}\n");
    }

    /**
     * Emits saveOrUpdate1, which takes the key values followed by $column and $value and updates a
     * single named column of the row identified by the key. It never inserts. The column name is
     * placed in backticks in the SQL text, and only the value and the keys are bound.
     */
    private void appendSaveOrUpdateByColumn(Table table, StringBuilder str) {
        str.append("\tpublic function saveOrUpdate1(");
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append("$").append(property.getName().replace(" ", "_")).append(", ");
            }
            }
        str.append("$column, $value) {\n");

        str.append("\t\t$sql = 'update `").append(table.getName()).append("` set `'.$column.'` = ?");
        // The separator starts as where and becomes and after the first key, so no trailing text
        // has to be deleted. For example, keys a and b give where `a` = ? and `b` = ?.
        String separator = " where ";
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                str.append(separator).append("`").append(property.getName()).append("` = ?");
                separator = " and ";
            }
        }
        str.append("';\n");
        str.append("\t\t\n");

        str.append("\t\ttry {\n");
        str.append("if ($stmt = $this->conn->prepare($sql)) {\n");

        if(isMySql()) {
            // The mysqli type string has one s per key plus one for the value. $value is bound
            // first because its placeholder comes first in the SQL.
            str.append("\t\t\t$stmt->").append(bindMethodName()).append("('");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("s");
                }
            }
            str.append("s', $value, ");
            boolean exists = true;
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("$").append(property.getName().replace(" ", "_")).append(", ");
                    exists = true;
                }
            }
            if(exists) {
                str.deleteCharAt(str.length() - 1);
                str.deleteCharAt(str.length() - 1);
            }
            str.append(");\n");
        } else {
            // SQLite binds $value at position 1 as text, then the keys from position 2 in property
            // order.
            int i = 1;
            str.append("\t\t\t$stmt->").append(bindMethodName()).append("(");
            str.append(i++);
            str.append(", $value ");
            str.append(", SQLITE3_TEXT);\n");

            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    str.append("\t\t\t$stmt->").append(bindMethodName()).append("(");
                    str.append(i++);
                    str.append(",");
                    str.append("$").append(property.getName().replace(" ", "_")).append(" ");
                    str.append(", SQLITE3_");
                    str.append(SqlSchemaGenerator.columnType(property, DatabaseTypesObject.SQLite));
                    str.append(");\n");

                }
            }

        }


        str.append("\t\t$stmt->execute();\n");
        str.append("\t\t}\n");
        str.append("} catch(Exception $e) {error_log ($e->getTraceAsString()); }finally{ }\n");

        str.append("}\n");
    }

    /**
     * Null counts as MySQL, matching the constructor's default. Every other value, including
     * "Sqlite", selects the SQLite3 forms.
     */
    private boolean isMySql() {
        if(databaseType == null || databaseType.equals("MySql")) {
            return true;
        }
        return false;
    }
}
