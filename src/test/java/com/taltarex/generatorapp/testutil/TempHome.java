package com.taltarex.generatorapp.testutil;

import java.io.File;
import java.nio.file.Files;

/**
 * Points user.home and user.dir at one temporary folder per test JVM, so that the H2 file
 * (~/generatorapp/db), the licence file and the exports land there.
 */
public final class TempHome {
	private static File home;

	private TempHome() {
	}

	public static synchronized File init() {
		if (home == null) {
			try {
				home = Files.createTempDirectory("generatorapp-home").toFile();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("user.home", home.getAbsolutePath());
			System.setProperty("user.dir", home.getAbsolutePath());
		}
		return home;
	}
}
