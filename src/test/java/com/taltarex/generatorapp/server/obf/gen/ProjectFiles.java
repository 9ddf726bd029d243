package com.taltarex.generatorapp.server.obf.gen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Lays out the files of an existing project a generator runs into. */
final class ProjectFiles {
	private ProjectFiles() {
	}

	static File write(File dir, String path, String text) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
