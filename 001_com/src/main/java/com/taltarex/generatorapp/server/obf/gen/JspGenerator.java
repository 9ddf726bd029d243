/*
 * Writes JSON-producing JSP pages for every table in the database model, one subdirectory per
 * table. The constructor reads the DAO and model package names from the platform properties.
 * generate() then asks four private writers to build page text in a StringBuilder and saves each
 * result to disk. The listing, delete and add/edit pages are written for every table. One more
 * listing page is written for each many-to-one reference. Every page opens a connection through
 * DB.init(), calls the table's Dao class, serialises a QueryResult with Gson and closes the
 * connection in a finally block.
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
import java.util.List;

public final class JspGenerator extends JavaEntityGenerator2 {

    /**
     * Package put in front of DB, QueryResult and each <Table>Dao in the generated import
     * directives.
     */
    private String daoPackage;
    /**
     * Package put in front of each table's model class in the generated import directives.
     */
    private String modelPackage;

    /**
     * Both package names are read here and reused by every writer, so they must come from the
     * properties passed at construction.
     */
    public JspGenerator(Database database, File sourceDir, List<PlatformProperty> properties, Task task) {
        super(database, sourceDir, task);
        this.modelPackage = findPlatformValue("modelPackage", properties);
        this.daoPackage = findPlatformValue("daoPackage", properties);
    }

    @Override
    public BasicGenerator generate() throws IOException {
        for (Table table : database.getTables()) {
            String JPAName = toClassName(table.getName());
            // Each table gets its own directory under sourceDir, named by the lowercased JPAName.
            // mkdirs() creates missing parents and does nothing if the directory already exists.
            File tableDir = new File(sourceDir, JPAName.toLowerCase());
            tableDir.mkdirs();
            // INDEX
            File indexFile = new File(tableDir, "indexJson.jsp");
            // The old listing page is removed and an empty file created before the new content is
            // written.
            indexFile.delete();
            indexFile.createNewFile();
            StringBuilder source = new StringBuilder();
            writeIndexJsp(source, table);
            // Files.write with no open options creates the file or truncates an existing one, so
            // each run replaces the page's content.
            Files.write(Paths.get(indexFile.toURI()), source.toString().getBytes());
            // DELETE STUFF
            File deleteStuff = new File(tableDir, "deletestuffJson.jsp");
            source = new StringBuilder();
            writeDeleteJsp(source, table);
            // No delete call comes first here, because Files.write's default truncation already
            // replaces an earlier file.
            Files.write(Paths.get(deleteStuff.toURI()), source.toString().getBytes());
            // ADD EDIT
            File addEdit = new File(tableDir, "addeditJson.jsp");
            source = new StringBuilder();
            writeAddEditJsp(source, table);
            Files.write(Paths.get(addEdit.toURI()), source.toString().getBytes());
            // one listing page per many-to-one reference
            for (Table parentTable : table.getManyToOneReferences()) {
                // The name joins pluralize(toCamelCase(child)), "By", toClassName(parent) and
                // "Json.jsp". So if those calls return "items" and "Order", the file is
                // itemsByOrderJson.jsp.
                File relationFile = new File(tableDir, pluralize(toCamelCase(table.getName())) + "By" + toClassName(parentTable.getName()) + "Json.jsp");
                source = new StringBuilder();
                writeRelationJsp(source, parentTable, table);
                Files.write(Paths.get(relationFile.toURI()), source.toString().getBytes());
            }
        }
        return this;
    }

    // Lists rows of childTable filtered by the columns that reference parentTable.
    private void writeRelationJsp(StringBuilder source, Table parentTable, Table childTable) {
        // Imports only the child table's Dao and model class, since the page queries the child
        // rows and never loads the parent.
        source.append("<%@page import=\"com.google.gson.Gson\"%>\n");
        source.append("<%@page import=\"" + daoPackage + "." + toClassName(childTable.getName()) + "Dao" + "\"%>\n");
        source.append("<%@page import=\"" + modelPackage + "." + toClassName(childTable.getName()) + "\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".QueryResult\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".DB\"%>\n");
        source.append("<%@page import=\"java.sql.Connection\"%>\n");
        source.append("<%@ page language=\"java\" contentType=\"application/json; charset=UTF-8\"\tpageEncoding=\"UTF-8\"%>\n");
        source.append("<%\n");
        // Each child column that references the parent becomes a request parameter of the same
        // camel-case name. The loop at the filter step walks the same list, so parameter and
        // filter names always match.
        for (String remoteColumn : parentTable.getOneToManyReferencesRemoteColumns().get(childTable)) {
            String paramName = toCamelCase(remoteColumn);
            source.append("\tString " + paramName + " = request.getParameter(\"" + paramName + "\");\n");
        }
        // A missing or non-numeric offset leaves it at 0, because the parse exception is
        // swallowed.
        source.append("\tString offsetStr = request.getParameter(\"offset\");\n");
        source.append("\tlong offset = 0l;\n");
        source.append("\tif (offsetStr != null) {\n");
        source.append("\t\ttry {\n");
        source.append("\t\t\toffset = Long.parseLong(offsetStr);\n");
        source.append("\t\t} catch (Exception e) {\n");
        source.append("\t\t}\n");
        source.append("\t}\n");
        source.append("\tConnection c = null;\n");
        source.append("\ttry {\n");
        source.append("\t\tc = DB.init();\n");
        source.append("\t\tif (c != null) {\n");
        source.append("\t\t\tQueryResult<" + toClassName(childTable.getName()) + "> result = null;\n");

        // Every supplied parameter runs its own filter with page size 10 and overwrites result.
        // With several reference columns, the last non-null parameter decides the output.
        for (String remoteColumn : parentTable.getOneToManyReferencesRemoteColumns().get(childTable)) {
            String paramName = toCamelCase(remoteColumn);
            source.append("\t\t\tif (" + paramName + " != null) {\n");
            source.append("\t\t\t\tresult = new " + toClassName(childTable.getName()) + "Dao(c).filter(\"" + remoteColumn + "\", " + paramName + ", " + "10, offset, \"\");\n");
            source.append("\t\t\t}\n");
        }
        // If no parameter was given, result stays null and Gson writes the JSON literal null.
        source.append("\t\t\tout.write(new Gson().toJson(result));\n");

        // Closing and reopening the scriptlet is allowed because JSP joins all scriptlets into one
        // method body. The braces opened above are closed in the next block.
        source.append("%>\n");
        source.append("<%\n");

        source.append(
                "\t}\n" +
                        "\t} catch (Exception e) {\n" +
                        "\t\te.printStackTrace();\n" +
                        "\t} finally {\n" +
                        "\t\tif (c != null)\n" +
                        "\t\t\ttry {\n" +
                        "\t\t\t\tc.close();\n" +
                        "\t\t\t} catch (java.sql.SQLException e) {\n" +
                        "\t\t\t\te.printStackTrace();\n" +
                        "\t\t\t}\n" +
                        "\t}\n"
        );

        source.append("%>\n");
    }

    /**
     * Builds a page that reads the JSON request body, parses it into the table's model class and
     * calls removeRow with the primary-key values. Every outcome except an exception writes a
     * QueryResult whose message is "OK", "nothing_to_delete" or "connection_is_null".
     */
    private void writeDeleteJsp(StringBuilder source, Table table) {
        source.append("<%@page import=\"java.sql.Connection\"%>\n");
        source.append("<%@page import=\"java.text.SimpleDateFormat\"%>\n");
        source.append("<%@page import=\"java.sql.SQLException\"%>\n");
        source.append("<%@page import=\"com.google.gson.Gson\"%>\n");
        source.append("<%@page import=\"java.io.InputStreamReader\"%>\n");
        source.append("<%@page import=\"java.io.InputStream\"%>\n");
        source.append("<%@page import=\"java.io.BufferedReader\"%>\n");
        source.append("<%@page import=\"java.net.URLEncoder\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".QueryResult\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".DB\"%>\n");
        source.append("<%@page import=\"" + daoPackage + "." + toClassName(table.getName()) + "Dao" + "\"%>\n");
        source.append("<%@page import=\"" + modelPackage + "." + toClassName(table.getName()) + "\"%>\n");
        source.append("<%@ page language=\"java\" contentType=\"application/json; charset=UTF-8\"\tpageEncoding=\"UTF-8\"%>\n");
        source.append("<%\n");
        // Records whether any primary-key column exists, so the trailing separator is trimmed only
        // when arguments were appended.
        boolean primaryKeyFound = false;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                primaryKeyFound = true;
                source.append("String " + property.getName() + "Str = request.getParameter(\"" + property.getName() + "\");\n");
            }
        }

        source.append("Connection c = null;\n");
        source.append("try {\n");
        source.append("c = DB.init();\n");
        // A POST body is read as UTF-8 in 128-char chunks into one string. An empty body makes
        // Gson return null, which leads to the nothing_to_delete branch.
        source.append(
                "\t\t\tif (c != null) {\n" +
                        "\t\t\t\tif (request.getMethod().toLowerCase().equals(\"post\")) {\n" +
                        "\t\t\t\t\t" + toClassName(table.getName()) + " p" + toClassName(table.getName()) + " = null;\n" +
                        "\t\t\t\t\tStringBuilder stringBuilder = new StringBuilder();\n" +
                        "\t\t\t\t\tBufferedReader bufferedReader = null;\n" +
                        "\n" +
                        "\t\t\t\t\tInputStream inputStream = request.getInputStream();\n" +
                        "\t\t\t\t\tif (inputStream != null) {\n" +
                        "\t\t\t\t\t\tbufferedReader = new BufferedReader(new InputStreamReader(inputStream, \"UTF-8\"));\n" +
                        "\t\t\t\t\t\tchar[] charBuffer = new char[128];\n" +
                        "\t\t\t\t\t\tint bytesRead = -1;\n" +
                        "\t\t\t\t\t\twhile ((bytesRead = bufferedReader.read(charBuffer)) > 0) {\n" +
                        "\t\t\t\t\t\t\tstringBuilder.append(charBuffer, 0, bytesRead);\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t} else {\n" +
                        "\t\t\t\t\t\tstringBuilder.append(\"\");\n" +
                        "\t\t\t\t\t}\n" +
                        "\t\t\t\t\tSystem.out.println(stringBuilder.toString());\n" +
                        "\t\t\t\t\tp" + toClassName(table.getName()) + " = new Gson().fromJson(stringBuilder.toString(), " + toClassName(table.getName()) + ".class);\n" +
                        "\t\t\t\t\tif (p" + toClassName(table.getName()) + " != null) {\n" +
                        "\n"
        );


        // The call is left open here. Its arguments are the key values appended below, or none
        // when the table has no primary key.
        source.append("\t\t\t\t\t\t new " + toClassName(table.getName()) + "Dao" + "(c).removeRow(");


        // Each key column adds "pX.getter()+\"\", ", which turns the value into a String. For keys
        // a and b this gives removeRow(pX.getA()+"", pX.getB()+""), in property order.
        if (primaryKeyFound) {
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey())
                    source.append("p" + toClassName(table.getName()) + "." + getAccessorName(property) + "()+\"\", ");
            }
            // drop the trailing ", "
            source.deleteCharAt(source.length() - 1);
            source.deleteCharAt(source.length() - 1);
        }
        source.append(");\n");


        // Reached only when the parsed object is not null; the message reports success once
        // removeRow returns.
        source.append("\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                "\t\t\t\t\t\tobj.setMessage(\"OK\");\n" +
                "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n"
        );

        // A null parsed body and a non-POST request both answer nothing_to_delete, and a null
        // connection answers connection_is_null.
        source.append("\t\t\t\t\t} else {\n" +
                "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                "\t\t\t\t\t\tobj.setMessage(\"nothing_to_delete\");\n" +
                "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t} else {\n" +
                "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                "\t\t\t\t\t\tobj.setMessage(\"nothing_to_delete\");\n" +
                "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                "\t\t\t\t}\n" +
                "\t\t\t} else {\n" +
                "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                "\t\t\t\t\t\tobj.setMessage(\"connection_is_null\");\n" +
                "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                "\t\t\t}\n"
        );

        // An exception here is only printed, so the response body stays empty. The finally block
        // closes the connection whenever one was opened.
        source.append(
                "}catch(Exception e) { \n" +
                        "e.printStackTrace();\n" +
                        "}\n" +
                        "finally{\n" +
                        "if(c != null) try { c.close(); } catch (SQLException e) { e.printStackTrace(); }\n" +
                        "}\n%>");


    }

    /**
     * Builds a page that parses a POSTed JSON body into the table's model class and passes it to
     * the Dao's saveOrUpdate. It has the same branch layout as the delete page, but answers
     * nothing_to_save for empty or non-POST requests.
     */
    private void writeAddEditJsp(StringBuilder source, Table table) {
        source.append("<%@page import=\"java.sql.Connection\"%>\n");
        source.append("<%@page import=\"java.text.SimpleDateFormat\"%>\n");
        source.append("<%@page import=\"java.sql.SQLException\"%>\n");
        source.append("<%@page import=\"com.google.gson.Gson\"%>\n");
        source.append("<%@page import=\"java.io.InputStreamReader\"%>\n");
        source.append("<%@page import=\"java.io.InputStream\"%>\n");
        source.append("<%@page import=\"java.io.BufferedReader\"%>\n");
        source.append("<%@page import=\"java.net.URLEncoder\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".QueryResult\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".DB\"%>\n");
        source.append("<%@page import=\"" + daoPackage + "." + toClassName(table.getName()) + "Dao" + "\"%>\n");
        source.append("<%@page import=\"" + modelPackage + "." + toClassName(table.getName()) + "\"%>\n");
        source.append("<%@ page language=\"java\" contentType=\"application/json; charset=UTF-8\"\tpageEncoding=\"UTF-8\"%>\n");
        source.append("<%\n\n");
        // Unlike the delete page, the catch block also writes a QueryResult with "Error: " plus
        // the exception message, so a failed save still returns JSON.
        source.append(
                "\t\tConnection c = null;\n" +
                        "\t\ttry {\n" +
                        "\t\t\tc = DB.init();\n" +
                        "\t\t\tif (c != null) {\n" +
                        "\t\t\t\tif (request.getMethod().toLowerCase().equals(\"post\")) {\n" +
                        "\t\t\t\t\t" + toClassName(table.getName()) + " p" + toClassName(table.getName()) + " = null;\n" +
                        "\t\t\t\t\tStringBuilder stringBuilder = new StringBuilder();\n" +
                        "\t\t\t\t\tBufferedReader bufferedReader = null;\n" +
                        "\n" +
                        "\t\t\t\t\tInputStream inputStream = request.getInputStream();\n" +
                        "\t\t\t\t\tif (inputStream != null) {\n" +
                        "\t\t\t\t\t\tbufferedReader = new BufferedReader(new InputStreamReader(inputStream, \"UTF-8\"));\n" +
                        "\t\t\t\t\t\tchar[] charBuffer = new char[128];\n" +
                        "\t\t\t\t\t\tint bytesRead = -1;\n" +
                        "\t\t\t\t\t\twhile ((bytesRead = bufferedReader.read(charBuffer)) > 0) {\n" +
                        "\t\t\t\t\t\t\tstringBuilder.append(charBuffer, 0, bytesRead);\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t} else {\n" +
                        "\t\t\t\t\t\tstringBuilder.append(\"\");\n" +
                        "\t\t\t\t\t}\n" +
                        "\t\t\t\t\tSystem.out.println(stringBuilder.toString());\n" +
                        "\t\t\t\t\tp" + toClassName(table.getName()) + " = new Gson().fromJson(stringBuilder.toString(), " + toClassName(table.getName()) + ".class);\n" +
                        "\t\t\t\t\tif (p" + toClassName(table.getName()) + " != null) {\n" +
                        "\t\t\t\t\t\tnew " + toClassName(table.getName()) + "Dao" + "(" + "c).saveOrUpdate(p" + toClassName(table.getName()) + ");\n" +
                        "\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                        "\t\tobj.setMessage(\"OK\");\n" +
                        "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                        "\t\t\t\t\t} else {\n" +
                        "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                        "\t\t\t\t\t\tobj.setMessage(\"nothing_to_save\");\n" +
                        "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                        "\t\t\t\t\t}\n" +
                        "\t\t\t\t} else {\n" +
                        "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                        "\t\t\t\t\t\tobj.setMessage(\"nothing_to_save\");\n" +
                        "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t} else {\n" +
                        "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                        "\t\t\t\t\t\tobj.setMessage(\"connection_is_null\");\n" +
                        "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                        "\t\t\t}\n" +
                        "\t\t} catch (Exception e) {\n" +
                        "\t\t\te.printStackTrace();\n" +
                        "\t\t\t\t\t\tQueryResult<Object> obj = new QueryResult<Object>();\n" +
                        "\t\t\t\t\t\tobj.setMessage(\"Error: \" + e.getMessage());\n" +
                        "\t\t\t\t\t\tresponse.getWriter().write(new Gson().toJson(obj));\n" +
                        "\t\t} finally {\n" +
                        "\t\t\tif (c != null)\n" +
                        "\t\t\t\ttry {\n" +
                        "\t\t\t\t\tc.close();\n" +
                        "\t\t\t\t} catch (SQLException e) {\n" +
                        "\t\t\t\t\te.printStackTrace();\n" +
                        "\t\t\t\t}\n" +
                        "\t\t}\n" +
                        "\t\n");
        // Closes the single scriptlet that holds the whole page logic.
        source.append("%>");
    }

    /**
     * Builds the paged listing page. It accepts an optional filter pair, an optional sort field
     * and direction, and an offset, and returns ten rows per request as JSON.
     */
    private void writeIndexJsp(StringBuilder source, Table table) {
        source.append("<%@page import=\"com.google.gson.Gson\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".DB\"%>\n");
        source.append("<%@page import=\"" + modelPackage + "." + toClassName(table.getName()) + "\"%>\n");
        source.append("<%@page import=\"" + daoPackage + "." + toClassName(table.getName()) + "Dao" + "\"%>\n");
        source.append("<%@page import=\"" + daoPackage + ".QueryResult\"%>\n");
        source.append("<%@page import=\"java.sql.Connection\"%>\n");
        source.append("<%@page import=\"java.net.URLEncoder\"%>\n");
        source.append("<%@ page language=\"java\" contentType=\"application/json; charset=UTF-8\"\tpageEncoding=\"UTF-8\"%>\n");
        source.append("<% \n\n");
        // filterUrlStr holds the URL-encoded filter pair, or "" when either part is missing.
        source.append("String filterName = request.getParameter(\"filterName\");\n");
        source.append("String filterValue = request.getParameter(\"filterValue\");\n");
        source.append(" String filterUrlStr = (filterName != null && filterValue != null ? \"filterName=\"+URLEncoder.encode(filterName, \"UTF-8\")+\"&filterValue=\"+URLEncoder.encode(filterValue, \"UTF-8\") : \"\");");
        source.append("\n");
        // Any filterName that is not a property of the table clears both filter values. For
        // properties id and name the test reads if( !"id".equals(filterName) &&
        // !"name".equals(filterName) ) {.
        source.append("if(");
        for (Property property : table.getProperties())
            source.append(" !\"" + property.getName() + "\".equals(filterName) &&");
        // drop the trailing "&&"
        source.deleteCharAt(source.length() - 1);
        source.deleteCharAt(source.length() - 1);
        source.append(") {\n");
        source.append("\tfilterName = null; filterValue = null;\n");
        source.append("}\n");
        source.append("String orderDirection = request.getParameter(\"order\");\n");
        source.append("String orderField = request.getParameter(\"orderField\");\n");
        source.append("\n");
        source.append("String orderString = \"\";\n");
        source.append("String orderStringUrl = \"\";\n");
        source.append("if(orderDirection != null && orderField != null) {\n");
        // Sorting applies only when the direction is asc or desc and the field equals one property
        // name. Any other value leaves orderString empty, so the query runs unsorted.
        source.append("\tif( (orderDirection.equals(\"asc\") || orderDirection.equals(\"desc\")) && \n\t\t\t(");
        for (Property property : table.getProperties())
            source.append("orderField.equals(\"" + property.getName() + "\") || ");
        // drop the trailing "|| "
        source.deleteCharAt(source.length() - 1);
        source.deleteCharAt(source.length() - 1);
        source.deleteCharAt(source.length() - 1);
        source.append(") \n\t  ) {\n");
        // The accepted field and direction are joined into " order by field dir", for example "
        // order by name asc". When either parameter is missing, both are set to "".
        source.append("\t\torderStringUrl = \"order=\"+orderDirection+\"&orderField=\"+URLEncoder.encode(orderField,\"UTF-8\");   \n\t\torderString = \" order by \" + orderField + \" \" + orderDirection;\n\t}\n}\nelse {\n\torderDirection = \"\";\n\torderField = \"\";\n}\n");
        source.append("String offsetStr = request.getParameter(\"offset\");\n");
        // As on the relation page, a bad or missing offset falls back to 0.
        source.append("\tlong offset = 0l;\n\tif(offsetStr != null) {\n\t\ttry { offset = Long.parseLong(offsetStr); } catch(Exception e) {}\n\t}\n");
        source.append("Connection c = null;\n");
        source.append("try {\n");
        source.append("c = DB.init();\n");
        source.append("if(c != null) {\n");
        source.append("QueryResult<" + toClassName(table.getName()) + "> result = null;\n");
        // With no usable filter the page selects all rows; otherwise it calls filter with the name
        // and value. Both calls use page size 10 and the same ordering.
        source.append("\tif(filterName == null || filterValue == null) {\n\t\tresult = new " + toClassName(table.getName()) + "Dao" + "(c).select(10, offset, orderString);\n");
        source.append("\t} else { \n\t\tresult = new " + toClassName(table.getName()) + "Dao" + "(c).filter(filterName, filterValue, 10, offset, orderString);\n\t}\n" +
                " out.write(new Gson().toJson(result));\n");
        // The scriptlet is split here too. The following block closes the if and try braces opened
        // above and closes the connection in finally.
        source.append("%>");
        source.append("<%\n");
        source.append("}\n");
        source.append("} catch (Exception e) { \n");
        source.append("e.printStackTrace();\n");
        source.append("}\n");
        source.append("finally{\n");
        source.append("if(c != null) try { c.close(); } catch (java.sql.SQLException e) { e.printStackTrace(); }\n");
        source.append("}%>");
    }


}
