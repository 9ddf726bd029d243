/*
 * Base for generators that render a text file and put it on disk, with static naming helpers that
 * delegate to JavaEntityGenerator2 and BasicGenerator. Subclasses supply render(); write()
 * compares that output with the file on disk and writes only when they differ.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class FileTemplate {

	protected final File file;

	public FileTemplate(final File file) {
		this.file = file;
	}

	/**
	 * Writes the rendered contents, skipping the write when the file already holds them.
	 *
	 * @throws IOException
	 */
	public void write() throws IOException {
		boolean writeFile = true;
		
		// render() runs again for the actual write, so it must return the same text on both calls.
		String currentFileContents = render();
		if (file != null && file.exists()) {
			// The read here and the write below both use the platform default charset, so equal
			// text compares equal and an unchanged file is not rewritten, keeping its timestamp.
			if (currentFileContents.equals(new String(Files.readAllBytes(Paths.get(file.getAbsolutePath()))))) {
				writeFile = false;
			}
		}
		
		if (writeFile) {
			Files.write(Paths.get(file.toURI()), render().getBytes());
		}
		
	}

	protected abstract String render();

	public static String getPrimaryKeyName(final Table table) {

		// Only the first primary-key property counts; a table with none gets id.
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				return BasicGenerator.toCamelCase(property.getName());
			}
		}

		return "id";
	}

	public static String capitalize(final String str) {
		return JavaEntityGenerator2.toClassName(str);
	}

	public static String uncapitalize(final String str) {
		return JavaEntityGenerator2.toCamelCase(str);
	}

	public static String toCamelCase(final String str) {
		return JavaEntityGenerator2.toCamelCase(str);
	}

	public static String toCamelCase(final String str, final boolean capitalizeFirst) {
		return JavaEntityGenerator2.pluralizeAs(str, capitalizeFirst);
	}

	public static String toSnakeCase(final String str) {
		return JavaEntityGenerator2.normalizeSeparators(str);
	}
}
