package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the HTML CRUD pages of a JSP web project into its WebContent folder: per table
 * <table>/index.jsp (a page of rows), addedit.jsp (the form) and deletestuff.jsp. They are the JSP
 * twins of PhpCrudGenerator's pages and the HTML twins of JspGenerator's JSON pages, and use the
 * model classes (modelPackage) and the JDBC DAOs, DB and QueryResult (daoPackage) that
 * JavaEntityGenerator2 and DaoGenerator write into the project's src.
 */
public class WebContentGenerator extends JavaEntityGenerator2 {

	private final String modelPackage;
	private final String daoPackage;

	public WebContentGenerator(Database database, File sourceDir, List<PlatformProperty> properties, Task task) {
		super(database, sourceDir, task);
		this.modelPackage = findPlatformValue("modelPackage", properties);
		this.daoPackage = findPlatformValue("daoPackage", properties);
	}

	@Override
	public BasicGenerator generate() throws IOException {
		for (Table table : database.getTables()) {
			File tableDir = new File(sourceDir, toClassName(table.getName()).toLowerCase());
			tableDir.mkdirs();
			writeFile(new File(tableDir, "index.jsp"), writeIndexJsp(table));
			writeFile(new File(tableDir, "addedit.jsp"), writeAddEditJsp(table));
			writeFile(new File(tableDir, "deletestuff.jsp"), writeDeleteJsp(table));
		}
		return this;
	}

	private void appendHeader(StringBuilder source, Table table) {
		source.append("<%@page import=\"java.sql.Connection\"%>\n");
		source.append("<%@page import=\"").append(daoPackage).append(".QueryResult\"%>\n");
		source.append("<%@page import=\"").append(daoPackage).append(".DB\"%>\n");
		source.append("<%@page import=\"").append(daoPackage).append(".").append(toClassName(table.getName())).append("Dao\"%>\n");
		source.append("<%@page import=\"").append(modelPackage).append(".*\"%>\n");
		source.append("<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\n");
	}

	/** The key parameters as a query string: id=<%= row.getId() %>&... */
	private static String keyQuery(Table table, String var) {
		StringBuilder sb = new StringBuilder();
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				sb.append(sb.length() > 0 ? "&" : "").append(p.getName()).append("=<%= ").append(var).append(".")
						.append(getAccessorName(p)).append("() %>");
			}
		}
		return sb.toString();
	}

	/** The key request parameters as DAO arguments: request.getParameter("id"), ... */
	private static String keyArguments(Table table) {
		StringBuilder sb = new StringBuilder();
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				sb.append(sb.length() > 0 ? ", " : "").append("request.getParameter(\"").append(p.getName()).append("\")");
			}
		}
		return sb.toString();
	}

	private StringBuilder writeIndexJsp(Table table) {
		String className = toClassName(table.getName());
		StringBuilder source = new StringBuilder();
		appendHeader(source, table);
		source.append("<!DOCTYPE html>\n<html>\n<head><title>").append(toLabel(table.getName())).append("</title></head>\n<body>\n");
		source.append("<h1>").append(toLabel(table.getName())).append("</h1>\n");
		source.append("<a href=\"addedit.jsp\">New</a>\n");
		source.append("<table>\n<tr>");
		for (Property p : table.getProperties()) {
			source.append("<th>").append(toLabel(p.getName())).append("</th>");
		}
		source.append("<th></th></tr>\n");
		source.append("<%\n");
		source.append("\tlong offset = 0;\n");
		source.append("\ttry {\n\t\toffset = Long.parseLong(request.getParameter(\"offset\"));\n\t} catch (Exception e) {\n\t}\n");
		source.append("\tQueryResult<").append(className).append("> result;\n");
		source.append("\ttry (Connection c = DB.init()) {\n");
		source.append("\t\tresult = new ").append(className).append("Dao(c).select(10, offset, \"\");\n");
		source.append("\t}\n");
		source.append("\tfor (").append(className).append(" row : result.getList()) {\n");
		source.append("%>\n<tr>");
		for (Property p : table.getProperties()) {
			source.append("<td><%= DB.escape(row.").append(getAccessorName(p)).append("()) %></td>");
		}
		source.append("<td><a href=\"addedit.jsp?").append(keyQuery(table, "row")).append("\">Edit</a> ");
		source.append("<a href=\"deletestuff.jsp?").append(keyQuery(table, "row")).append("\">Delete</a></td></tr>\n");
		source.append("<%\n\t}\n%>\n</table>\n");
		source.append("<% if (offset > 0) { %><a href=\"index.jsp?offset=<%= Math.max(0, offset - 10) %>\">Previous</a><% } %>\n");
		source.append("<% if (offset + 10 < result.getCount()) { %><a href=\"index.jsp?offset=<%= offset + 10 %>\">Next</a><% } %>\n");
		source.append("</body>\n</html>\n");
		return source;
	}

	private StringBuilder writeDeleteJsp(Table table) {
		StringBuilder source = new StringBuilder();
		appendHeader(source, table);
		source.append("<%\n");
		source.append("\ttry (Connection c = DB.init()) {\n");
		source.append("\t\tnew ").append(toClassName(table.getName())).append("Dao(c).removeRow(").append(keyArguments(table)).append(");\n");
		source.append("\t}\n");
		source.append("\tresponse.sendRedirect(\"index.jsp\");\n");
		source.append("%>\n");
		return source;
	}

	private StringBuilder writeAddEditJsp(Table table) {
		String className = toClassName(table.getName());
		StringBuilder source = new StringBuilder();
		appendHeader(source, table);
		source.append("<%@page import=\"java.text.SimpleDateFormat\"%>\n");
		source.append("<%\n");
		source.append("\tSimpleDateFormat format = new SimpleDateFormat(\"yyyy-MM-dd\");\n");
		source.append("\t").append(className).append(" item = new ").append(className).append("();\n");
		source.append("\ttry (Connection c = DB.init()) {\n");
		source.append("\t\tif (request.getParameter(\"").append(getKeyName(table)).append("\") != null) {\n");
		source.append("\t\t\titem = new ").append(className).append("Dao(c).load(").append(keyArguments(table)).append(");\n");
		source.append("\t\t}\n");
		source.append("\t\tif (request.getMethod().equalsIgnoreCase(\"post\")) {\n");
		for (Property p : table.getProperties()) {
			String value = parseExpression(p, "request.getParameter(\"" + p.getName() + "\")");
			if (value != null && !(p.isPrimaryKey() && p.isAutoincrement())) {
				source.append("\t\t\titem.set").append(stripIsPrefix(toClassName(p.getName()))).append("(").append(value).append(");\n");
			}
		}
		source.append("\t\t\tnew ").append(className).append("Dao(c).saveOrUpdate(item);\n");
		source.append("\t\t\tresponse.sendRedirect(\"index.jsp\");\n");
		source.append("\t\t\treturn;\n");
		source.append("\t\t}\n");
		source.append("\t}\n");
		source.append("%>\n");
		source.append("<!DOCTYPE html>\n<html>\n<head><title>").append(toLabel(table.getName())).append("</title></head>\n<body>\n");
		source.append("<form method=\"post\" action=\"addedit.jsp?").append(keyQuery(table, "item")).append("\">\n");
		for (Property p : table.getProperties()) {
			if (parseExpression(p, "") == null || (p.isPrimaryKey() && p.isAutoincrement())) {
				continue;
			}
			source.append("<label>").append(toLabel(p.getName())).append("</label>\n");
			if (p.getType().equals(PropertyTypeObject.ENUM)) {
				String enumName = capitalize(p.getPropertyValueGroup().getName().replaceAll(" ", "_"));
				source.append("<select name=\"").append(p.getName()).append("\">\n");
				source.append("<% for (").append(enumName).append(" v : ").append(enumName).append(".values()) { %>\n");
				source.append("<option <%= v == item.").append(getAccessorName(p)).append("() ? \"selected\" : \"\" %>><%= v.name() %></option>\n");
				source.append("<% } %>\n</select><br/>\n");
			} else if (p.getType().equals(PropertyTypeObject.Bool)) {
				source.append("<input type=\"checkbox\" name=\"").append(p.getName()).append("\" <%= item.")
						.append(getAccessorName(p)).append("() ? \"checked\" : \"\" %>/><br/>\n");
			} else if (p.getType().equals(PropertyTypeObject.Date) || p.getType().equals(PropertyTypeObject.DateTime)) {
				source.append("<input type=\"date\" name=\"").append(p.getName()).append("\" value=\"<%= item.")
						.append(getAccessorName(p)).append("() == null ? \"\" : format.format(item.").append(getAccessorName(p))
						.append("()) %>\"/><br/>\n");
			} else {
				source.append("<input name=\"").append(p.getName()).append("\" value=\"<%= DB.escape(item.")
						.append(getAccessorName(p)).append("()) %>\"/><br/>\n");
			}
		}
		source.append("<input type=\"submit\" value=\"Save\"/>\n</form>\n</body>\n</html>\n");
		return source;
	}

	private static String getKeyName(Table table) {
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				return p.getName();
			}
		}
		return "id";
	}

	/** The Java expression that turns the request parameter into the field's type; null for the types the form leaves out. */
	private static String parseExpression(Property p, String param) {
		switch (p.getType()) {
		case Bool:
			return param + " != null";
		case Int:
			return param + ".isEmpty() ? item." + getAccessorName(p) + "() : Integer.valueOf(" + param + ")";
		case Long:
		case Time:
			return param + ".isEmpty() ? item." + getAccessorName(p) + "() : Long.valueOf(" + param + ")";
		case Double:
			return param + ".isEmpty() ? item." + getAccessorName(p) + "() : Double.valueOf(" + param + ")";
		case Date:
		case DateTime:
			return param + ".isEmpty() ? null : format.parse(" + param + ")";
		case ENUM:
			return capitalize(p.getPropertyValueGroup().getName().replaceAll(" ", "_")) + ".valueOf(" + param + ")";
		case String:
		case Char:
		case Text:
		case HTML:
		case URL:
			return param;
		default:
			return null;
		}
	}
}
