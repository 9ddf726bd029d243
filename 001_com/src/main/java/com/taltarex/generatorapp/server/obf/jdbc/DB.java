/*
 * Hands out JDBC connections to an embedded, file-backed H2 database, and creates the
 * application's schema tables on every request if they are absent. It also offers string helpers:
 * checks for sort suffixes and column names that DAOs splice into SQL, truncation to 50
 * characters, and entity escaping. init returns a fresh connection each call, and nothing here
 * closes it afterwards. A failure while opening or creating tables closes the connection and
 * rethrows the original error unchecked.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.h2.Driver;

public class DB {

	public static final Connection init() {
			return h2();
	}

	/**
	 * The sort suffix that the DAOs splice into their SQL text: null or blank gives "", else it
	 * must be "order by" and plain column names, each with an optional asc or desc.
	 */
	static String orderBy(String suffix) {
		if (suffix == null || suffix.trim().isEmpty()) {
			return "";
		}
		String s = suffix.trim();
		// The whole trimmed text must match, in any case: order by, then one or more
		// comma-separated word names, each optionally backticked and followed by asc or desc. For
		// example "  ORDER BY name DESC, `id` " returns "ORDER BY name DESC, `id`", while "order
		// by name; x" or "order by 2+1" throws.
		if (!s.matches("(?i)order\\s+by\\s+`?\\w+`?(\\s+(asc|desc))?(\\s*,\\s*`?\\w+`?(\\s+(asc|desc))?)*")) {
			throw new IllegalArgumentException("Unsupported suffix: " + suffix);
		}
		return s;
	}

	/**
	 * The column name that a DAO splices into its SQL text, when the DAO's list holds it.
	 */
	static String column(List<String> columns, String name) {
		// Membership uses exact, case-sensitive equals, and a name not in the list throws instead
		// of being returned.
		if (!columns.contains(name)) {
			throw new IllegalArgumentException("Unknown column: " + name);
		}
		return name;
	}

	public static void destroy() {}

	private static Connection h2() {
		Connection c = null;
		try {
			Class.forName(Driver.class.getName()).newInstance();
			// Opens, creating it if absent, an embedded database file under the user's home
			// directory.
			c = DriverManager.getConnection("jdbc:h2:~/generatorapp/db");

			{
				// Tables are created after those their foreign keys reference: app, database,
				// platform, platform_property, property_value_group, table, reference, property,
				// property_value. Because of IF NOT EXISTS, rerunning this on each init leaves
				// existing tables and rows alone.
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS  `app` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `name` VARCHAR(255)");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}


			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS  `database` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `app_id` int DEFAULT NULL,");
				sb.append("  `jdbc_driver` VARCHAR(255) ,"); 
				sb.append("  `url` VARCHAR(255) ,");
				sb.append("  `username` VARCHAR(255) ,");
				sb.append("  `password` VARCHAR(255) ,");
				sb.append("  `request_password_each_time` char(1)  DEFAULT 'N',");
				sb.append("  `name` VARCHAR(255) ,");
				sb.append("  `type` int(11) DEFAULT NULL,");
				sb.append("  FOREIGN KEY (`app_id`) REFERENCES `app` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE IF NOT EXISTS `platform` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `database_id` int DEFAULT NULL,");
				sb.append("  `path` VARCHAR(255) ,"); 
				sb.append("  `platform_type` int(11) DEFAULT NULL,");
				sb.append("  FOREIGN KEY (`database_id`) REFERENCES `database` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE IF NOT EXISTS  `platform_property` (");
				sb.append("  `id` int(11) NOT NULL auto_increment PRIMARY KEY,");
				sb.append("  `name` VARCHAR(255)  NOT NULL,");
				sb.append("  `value` VARCHAR(255)  NOT NULL,");
				sb.append("  `platform_id` int(11) NOT NULL,");
				sb.append("  FOREIGN KEY (`platform_id`) REFERENCES `platform` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute();
			}

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS  `property_value_group` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `name` VARCHAR(255) ,");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS  `table` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `database_id` int DEFAULT NULL,");
				sb.append("  `name` VARCHAR(255) ,");
				sb.append("  FOREIGN KEY (`database_id`) REFERENCES `database` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
				
				sb.append("CREATE TABLE IF NOT EXISTS `reference` (\n");
				sb.append("  `id` INT(11) auto_increment PRIMARY KEY,\n");
				sb.append("  `source_property` varchar(255),\n");
				sb.append("  `target_property` varchar(255),\n");
				sb.append("  `source_table_id` int(11) NOT NULL,\n");
				sb.append("  `target_table_id` int(11) NOT NULL,\n");
				sb.append("  `reference_type` int(6),\n");
				sb.append(" FOREIGN KEY (`source_table_id`) REFERENCES `table` (`id`) ON DELETE CASCADE ON UPDATE CASCADE,\n");
				sb.append(" FOREIGN KEY (`target_table_id`) REFERENCES `table` (`id`) ON DELETE CASCADE ON UPDATE CASCADE\n");
				sb.append(");\n");

				c.prepareStatement(sb.toString()).execute(); 
			}
			

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS  `property` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `table_id` int DEFAULT NULL,");
				// This group column has no foreign key, unlike the one in property_value, so
				// deleting a group leaves property rows untouched.
				sb.append("  `property_value_group_id` int DEFAULT NULL,");
				sb.append("  `name` VARCHAR(255) ,");
				sb.append("  `size` int DEFAULT NULL,");
				sb.append("  `is_nullable` char(1)  DEFAULT 'N',");
				sb.append("  `is_primary_key` char(1)  DEFAULT 'N',");
				sb.append("  `is_autoincrement` char(1)  DEFAULT 'N',");
				sb.append("  `display_field` char(1)  DEFAULT 'N',");
				sb.append("  `type` int(11) DEFAULT NULL,");
				sb.append("  FOREIGN KEY (`table_id`) REFERENCES `table` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}

			{
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE  IF NOT EXISTS   `property_value` (");
				sb.append("  ID INT auto_increment PRIMARY KEY,"); 
				sb.append("  `property_value_group_id` int DEFAULT NULL,");
				sb.append("  `value` VARCHAR(255) ,");
				sb.append("  `type` int(11) DEFAULT NULL,");
				sb.append("  `name` VARCHAR(255) ,");
				sb.append("  FOREIGN KEY (`property_value_group_id`) REFERENCES `property_value_group` (`id`) ON DELETE CASCADE ON UPDATE CASCADE");
				sb.append(");");
				c.prepareStatement(sb.toString()).execute(); 
			}
			return c;
		}
		catch (Throwable e) {
			// c is still null if the driver load or open failed, so only an opened connection is
			// closed; a close failure is attached to the original error as suppressed.
			if (c != null) {
				try {
					c.close();
				} catch (Throwable closeError) {
					e.addSuppressed(closeError);
				}
			}
			// rethrow never returns normally, and the throw in front lets the compiler accept that
			// h2 ends here without a return.
			throw rethrow(e);
		}
	}


	public static String trim(String s) {
		// Keeps the first 50 chars, so a 60-char string returns chars 0 to 49 and a shorter one
		// comes back unchanged; null input throws NullPointerException.
		if (s.length() > 50) {
			return s.substring(0, 50);
		}
		return s;
	}




	public static String escape(Object value) {
		if(value==null) return "";
		// value.toString() has static type String, so this calls the String overload rather than
		// itself; a null toString result also yields "".
		return escape(value.toString());
	}


	/**
	 * Replaces & < > " and ' with entities and passes every other character through. For example,
	 * a<b becomes a&lt;b and it's becomes it&apos;s. Null or empty input gives "".
	 */
	public static String escape(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		char ch = 0;
		char[] chs = s.toCharArray();
		for (int i = 0; i < chs.length; i++) {
			ch = chs[i];
			switch (ch) {
			case '&':
				sb.append("&amp;");
				// continue skips the plain append at the loop end, so a matched char is written
				// only as its entity.
				continue;
			case '<':
				sb.append("&lt;");
				continue;
			case '>':
				sb.append("&gt;");
				continue;
			case '"':
				sb.append("&quot;");
				continue;
			case '\'':
				sb.append("&apos;");
				continue;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so a checked exception propagates
		// without a throws clause; the cast leaves the object as it is.
		throw (T) thrown;
	}

}
