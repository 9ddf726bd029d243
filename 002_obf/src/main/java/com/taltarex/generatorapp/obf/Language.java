/*
 * Lists locale-style language codes and tests whether a string names one of them.
 */
package com.taltarex.generatorapp.obf;

import java.util.Arrays;
import java.util.List;

public enum Language {
	bg_BG, en_US, de, ar, es_ES, fr, pt,
	ru, zh_CN, zh_TW, tr, it, pl, sk, hr, hi, ja, af, 
	sq, az, eu, be, bn, ca, cs, da, nl, et, fi, gl, 
	el, he, hu, is, id, kn, ko, lv, lt, mk, ms, ml, 
	mt, no, ro, sr, sl, sw, sv, tl, ta, te, th, uk, vi;
	
	public static final List<Language> APP_LANGS = Arrays.asList(en_US);
	
	public static boolean contains(String s) {
		for (int i = 0; i < values().length; i++) {
			// The match is exact and case-sensitive on the constant name: "en_US" passes, while
			// "en-US" or null gives false.
			if (values()[i].name().equals(s))
				return true;
		}
		return false;
	}
}
