package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/** Reads what a generator wrote and compiles generated Java with the JDK's compiler. */
final class GenFiles {
	private GenFiles() {
	}

	static String read(File dir, String relativePath) throws IOException {
		return new String(Files.readAllBytes(new File(dir, relativePath).toPath()), StandardCharsets.UTF_8);
	}

	/** Compiles every .java file in dir into out and returns a loader for the classes. */
	static ClassLoader compile(File dir, File out) throws IOException {
		List<String> args = new ArrayList<>();
		args.add("-d");
		args.add(out.getAbsolutePath());
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith(".java")) {
				args.add(f.getAbsolutePath());
			}
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0]));
		assertEquals(err.toString(), 0, rc);
		return new URLClassLoader(new URL[] { out.toURI().toURL() });
	}
}
