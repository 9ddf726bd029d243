/*
 * Resolves message keys in the server's current locale and holds the launcher image path.
 */
package com.taltarex.generatorapp.obf;

import com.taltarex.generatorapp.GeneratorServer;

import java.util.ResourceBundle;

public class Res {
	public static final String RESOURCES_IC_LAUNCHER_ICO = "/resources/ic_launcher.jpg";
	
	public static String msg(String key) {
		// A missing key makes getString throw MissingResourceException.
		return ResourceBundle.getBundle("messages", GeneratorServer.locale).getString(key);
	}
}
