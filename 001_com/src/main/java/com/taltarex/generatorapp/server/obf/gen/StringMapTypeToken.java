/*
 * Captures the full generic type HashMap<String, String> so Gson can deserialize JSON into
 * string-to-string maps.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {

	StringMapTypeToken(AngularGenerator ag) {
	}

}
