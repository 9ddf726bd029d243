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

/**
 * Writes into a GWT project (the path holds its src folder) under the module package
 * applicationPackage: the model in its shared package, as GwtModelGenerator writes it, and in its
 * client package one RPC service per table, <T>Service and <T>ServiceAsync, with the operations
 * of the table's DAO.
 */
public class ClientPackageGenerator extends JavaEntityGenerator2 {

	private final String applicationPackage;
	private final List<PlatformProperty> platformProperties;

	public ClientPackageGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);
		this.platformProperties = platformProperties;
		this.applicationPackage = findPlatformValue("applicationPackage", platformProperties);
	}

	@Override
	public BasicGenerator generate() throws IOException {
		File packageDir = new File(new File(sourceDir, "src"), applicationPackage.replace(".", File.separator));
		new GwtModelGenerator(database, new File(packageDir, "shared"), platformProperties, task).generate();

		File clientDir = new File(packageDir, "client");
		clientDir.mkdirs();
		for (Table table : database.getTables()) {
			String className = toClassName(table.getName());
			Files.write(Paths.get(new File(clientDir, className + "Service.java").toURI()), writeService(table, false).getBytes());
			Files.write(Paths.get(new File(clientDir, className + "ServiceAsync.java").toURI()), writeService(table, true).getBytes());
		}
		return this;
	}

	/**
	 * The synchronous interface extends RemoteService; the async one gives each method void and an
	 * AsyncCallback of the synchronous return type as last parameter.
	 */
	private String writeService(Table table, boolean async) {
		String className = toClassName(table.getName());
		String varName = toCamelCase(table.getName());
		StringBuilder keys = new StringBuilder();
		for (Property p : table.getProperties()) {
			if (p.isPrimaryKey()) {
				keys.append(keys.length() > 0 ? ", " : "").append("String ").append(toCamelCase(p.getName()));
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("package ").append(applicationPackage).append(".client;\n\n");
		sb.append("import java.util.List;\n\n");
		if (async) {
			sb.append("import com.google.gwt.user.client.rpc.AsyncCallback;\n");
		} else {
			sb.append("import com.google.gwt.user.client.rpc.RemoteService;\n");
		}
		sb.append("import ").append(applicationPackage).append(".shared.").append(className).append(";\n\n");
		if (async) {
			sb.append("public interface ").append(className).append("ServiceAsync {\n\n");
		} else {
			sb.append("public interface ").append(className).append("Service extends RemoteService {\n\n");
		}
		appendMethod(sb, async, "List<" + className + ">", "select", "long limit, long offset");
		appendMethod(sb, async, className, "load", keys.toString());
		appendMethod(sb, async, "Void", "saveOrUpdate", className + " " + varName);
		appendMethod(sb, async, "Void", "removeRow", keys.toString());
		sb.append("}\n");
		return sb.toString();
	}

	private static void appendMethod(StringBuilder sb, boolean async, String returnType, String name, String parameters) {
		if (async) {
			sb.append("\tvoid ").append(name).append("(").append(parameters).append(parameters.length() > 0 ? ", " : "")
					.append("AsyncCallback<").append(returnType).append("> callback);\n\n");
		} else {
			sb.append("\t").append(returnType.equals("Void") ? "void" : returnType).append(" ").append(name).append("(")
					.append(parameters).append(");\n\n");
		}
	}
}
