/*
 * Base for code generators that hold a database model, a target source directory and a task;
 * subclasses implement generate. Most members are static helpers that turn model names into
 * identifiers. normalizeSeparators maps spaces, hyphens and colons to underscores, then the case
 * converters capitalise each underscore-separated word, and the pluralizers add English plural
 * endings. Instance helpers derive the Java package from sourceDir and merge labels into
 * messages.properties.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;

public abstract class BasicGenerator {
	
	protected Database database;
	protected File sourceDir;
	protected Task task;
	
	static {
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}
	
	public BasicGenerator(Database database, File f, Task task) {
		this.database = database;
		this.sourceDir = f;
		this.task = task;
	}
	
	public abstract BasicGenerator generate() throws IOException;
	
	/**
	 * Matches by suffix, so the first property whose name ends with name wins. An empty string,
	 * not null, means no match.
	 */
	public static String findPlatformValue(String name, List<PlatformProperty> properties) {
		for (PlatformProperty p : properties) {
			if (p.getName().endsWith(name)) {
				return p.getValue();
			}
		}
		return "";
	}
	
	/**
	 * "category" gives "categories", "class" gives "classes" and "item" gives "items". The check
	 * is case-sensitive.
	 */
	public static String pluralize(String value) {
		if (value.endsWith("y")) {
			return value.substring(0, value.length() - 1) + "ies";
		} else if (value.endsWith("s")) {
			return value + "es";
		}
		return value + "s";
	}
	
	/**
	 * Pluralizes, then converts. For "lend_category", true gives "LendCategories" and false gives
	 * "lendCategories".
	 */
	public static String pluralizeAs(String value, boolean firstCharToUpper) {
		if (value.endsWith("y")) {
			if (firstCharToUpper) {
				return toClassName(value.substring(0, value.length() - 1) + "ies");
			} else {
				return toCamelCase(value.substring(0, value.length() - 1) + "ies");
			}
		} else if (value.endsWith("s")) {
			if (firstCharToUpper) {
				return toClassName(value + "es");
			} else {
				return toCamelCase(value + "es");
			}
		}
		if (firstCharToUpper) {
			return toClassName(value + "s");
		} else {
			return toCamelCase(value + "s");
		}
	}
	
	/**
	 * Takes the path after the first "src", drops the leading separator and an optional "main" and
	 * "java" segment, then turns separators into dots. For example,
	 * /work/src/main/java/com/acme/model gives "com.acme.model", and a path without "src" gives
	 * "".
	 */
	public final String getPackageName() {
		String path = sourceDir.getAbsolutePath();
		String packageName;
		if (path.contains("src")) {
			String pkg = path.substring(path.indexOf("src") + 3);
			if (pkg.length() > 0) {
				pkg = pkg.substring(1);
				if (pkg.startsWith("main")) {
					if (pkg.length() > 4) {
						pkg = pkg.substring(5);
					} else {
						pkg = "";
					}
				}
				// File.separator is used as a regex, so a Windows backslash must be doubled to
				// match literally.
				String split = File.separator.replace("\\", "\\\\");
				if (pkg.startsWith("java")) {
					if (pkg.length() > 4) {
						pkg = pkg.substring(5);
					} else {
						pkg = "";
					}
					packageName = pkg.replaceAll(split, ".");
					if (packageName.endsWith(".")) {
						packageName = packageName.substring(0, packageName.length() - 1);
					}
				} else {
					packageName = pkg.replaceAll(split, ".");
					if (packageName.endsWith(".")) {
						packageName = packageName.substring(0, packageName.length() - 1);
					}
				}
			} else {
				packageName = "";
			}
		} else {
			packageName = "";
		}
		return packageName;
	}
	
	/**
	 * 
	 * @param value
	 * @return null if value is null or empty String if value is empty String
	 */
	public static String toCamelCase(String value) {
		if (value == null) {
			return null;
		} else if (value.equals("")) {
			return "";
		}
		value = normalizeSeparators(value);
		StringBuilder builder = new StringBuilder(value.length());
		// normalizeSeparators has removed every space, so this pass sees one piece and only
		// capitalises its first letter; the underscore split below does the real work. "lend
		// items" becomes "lend_items", then "LendItems", then "lendItems".
		for (String v : value.split(" ")) {
			if (!v.isEmpty()) {
				builder.append(v.substring(0, 1).toUpperCase());
				builder.append(v.substring(1).toLowerCase());
			}
			if (builder.length() != value.length()) {
				builder.append(" ");
			}
		}
		value = builder.toString();
		final StringBuilder result = new StringBuilder();
		for (String v : value.split("_")) {
			if (!v.isEmpty()) {
				result.append(v.substring(0, 1).toUpperCase());
				result.append(v.substring(1).toLowerCase());
			}
		}
		return String.valueOf(result.charAt(0)).toLowerCase() + result.toString().substring(1);
	}
	
	public static void main(String[] args) {
		System.out.println(toSpacedWords("lend_items"));
	}
	
	/**
	 * "lend_items" gives "Lend Items". Empty pieces from doubled or edge underscores are skipped,
	 * and the trailing space is trimmed.
	 */
	public static String toSpacedWords(String value) {
		if (value == null) {
			return null;
		}
		final StringBuilder result = new StringBuilder(value.length());
		String[] vals = value.split("_");
		StringBuilder sb = new StringBuilder();
		for (String v : vals) {
			if (!v.isEmpty()) {
				sb.append(v.substring(0, 1).toUpperCase());
				sb.append(v.substring(1).toLowerCase());
				sb.append(" ");
			}
		}
		return sb.toString().trim();
	}
	
	/**
	 * The space pass pads the piece with spaces, which end up on the last word and are removed by
	 * the final trim. "lend_items" gives "LendItems", and "app" stays "App".
	 */
	public static String toPascalCase(String value) {
		if (value == null) {
			return null;
		}
		value = normalizeSeparators(value);
		StringBuilder builder = new StringBuilder(value.length());
		for (String v : value.split(" ")) {
			if (!v.isEmpty()) {
				builder.append(v.substring(0, 1).toUpperCase());
				builder.append(v.substring(1).toLowerCase());
				builder.append(" ");
			}
			if (builder.length() != value.length()) {
				builder.append(" ");
			}
		}
		value = builder.toString();
		final StringBuilder result = new StringBuilder();
		for (String v : value.split("_")) {
			if (!v.isEmpty()) {
				result.append(v.substring(0, 1).toUpperCase());
				result.append(v.substring(1).toLowerCase());
			}
		}
		return result.toString().trim();
	}
	
	public static String toClassName(String value) {
		if (value == null) {
			return null;
		}
		value = normalizeSeparators(value);
		StringBuilder builder = new StringBuilder(value.length());
		for (String v : value.split(" ")) {
			if (!v.isEmpty()) {
				builder.append(v.substring(0, 1).toUpperCase());
				builder.append(v.substring(1).toLowerCase());
			}
			if (builder.length() != value.length()) {
				builder.append(" ");
			}
		}
		value = builder.toString();
		StringBuilder result = new StringBuilder();
		for (String v : value.split("_")) {
			if (!v.isEmpty()) {
				result.append(v.substring(0, 1).toUpperCase());
				result.append(v.substring(1).toLowerCase());
			}
		}
		// Unlike toPascalCase, this maps a result of exactly "App" to "App1".
		if (result.toString().equals("App")) {
			return "App1";
		}
		return result.toString();
	}
	
	public static String normalizeSeparators(String value) {
		value = value.replaceAll(" ", "_");
		value = value.replaceAll("-", "_");
		value = value.replaceAll(":", "_");
		return value;
	}
	
	/**
	 * Uses form encoding, so spaces become "+". The fallback cannot normally run, because every
	 * Java platform supports UTF-8.
	 */
	protected static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Decodes with the platform default charset; writeFile likewise encodes with it.
	 */
	public static String readFile(String path) throws IOException {
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return new String(encoded);
	}
	
	public static void writeFile(File file, StringBuilder sb) throws IOException {
		Files.write(Paths.get(file.toURI()), sb.toString().getBytes());
	}
	
	/**
	 * Creates the directory and file if missing and keeps the existing text. It then appends a
	 * key=label line for each property whose "key=" text does not already appear, with {{ and }}
	 * removed. For example, "lend_items" adds "lend_items=Lend Items".
	 */
	protected void writeMessageProperties(List<String> properties, String localizationSource) throws IOException {
		StringBuilder builder = new StringBuilder();
		File f = new File(localizationSource);
		f.mkdirs();
		f = new File(f, "messages.properties");
		if (f.exists()) {
			builder.append(new String(Files.readAllBytes(Paths.get(f.getAbsolutePath()))));
		} else {
			f.createNewFile();
		}
		for (String prop : properties) {
			if (!builder.toString().contains(prop + "=")) {
				builder.append("\n").append(prop).append("=").append(toLabel(prop).replaceAll("\\{\\{", "").replaceAll("\\}\\}", ""));
			}
		}
		Files.write(Paths.get(f.toURI()), builder.toString().trim().getBytes());
	}
	
	/**
	 * Each underscore or space becomes one space, and the character after it is uppercased, as is
	 * the first character; "is_active" gives "Is Active".
	 */
	protected static String toLabel(String value) {
		StringBuilder builder = new StringBuilder();
		value = value.replaceAll(" ", "_");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '_') {
				builder.append(" ");
				i += 1;
				if (value.length() > i) {
					builder.append(String.valueOf(value.charAt(i)).toUpperCase());
				}
				continue;
			}
			if (i == 0) {
				builder.append(String.valueOf(c).toUpperCase());
			} else {
				builder.append(String.valueOf(c));
			}
		}
		return builder.toString().trim();
	}
	
	/**
	 * A name beginning "is" plus a separator loses its first two letters after conversion:
	 * "is_active" gives "IsActive", then "Active".
	 */
	protected static String toPropertyName(Property column) {
		if (normalizeSeparators(column.getName()).startsWith("is_")) {
			return BasicGenerator.toClassName(column.getName()).substring(2);
		} else {
			return BasicGenerator.toClassName(column.getName());
		}
	}
	
	/**
	 * Returns startSearch when it is below values.size(); otherwise it counts down to the last
	 * valid index. For example, startSearch 7 with 3 values gives 2.
	 */
	protected static int clampIndex(int startSearch, List<String> values) {
		if (values.size() > startSearch) {
			return startSearch;
		}
		
		int a = startSearch;
		do {
			a--;
			if (values.size() > a) {
				return a;
			}
		} while (a > 0);
		return 0;
	}
	
	/**
	 * Bool names already starting with "is" are only camel-cased ("is_active" gives "isActive");
	 * other Bool names get an "is" prefix and all other types get "get" ("lend_date" gives
	 * "getLendDate").
	 */
	public static String getAccessorName(Property p) {
		if (p.getType().equals(PropertyTypeObject.Bool)) {
			if (p.getName().startsWith("is")) {
				return BasicGenerator.toCamelCase(p.getName());
			}
			return "is" + BasicGenerator.toClassName(p.getName());
		} else {
			return "get" + BasicGenerator.toClassName(p.getName());
		}
	}
	
}
