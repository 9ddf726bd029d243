/*
 * Locates the app module's build.gradle under a project folder and inserts missing Android library
 * lines just after its dependencies block opener, writing the file back only when something was
 * added. Builder-style setters pick support or androidx coordinates, Retrofit, card-view theme
 * handling and an optional DependencyEditor, and must be called before updateBuildGradle. The
 * editor first gets a free edit of the whole script, then, after the built-in inserts, adds Room
 * and lifecycle lines at the same position. A shared changed flag gathers every insert and every
 * editor result to decide whether to write.
 */
package com.taltarex.generatorapp.server.obf.gen.gradle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class GradleUpdater {
	private File projectDir;
	private boolean useRetrofit;
	private boolean useSupportLibrary;
	private String theme;
	private boolean javaLanguage;
	/**
	 * Set by any insert here or by any editor result; one true is enough to trigger the file
	 * write.
	 */
	private boolean changed = false;
	private DependencyEditor editor;

	public GradleUpdater(File projectDir, String language) {
		this.projectDir = projectDir;
		// A language string containing java selects Java; any other value is treated as Kotlin,
		// which the editor receives as its kotlin flag.
		javaLanguage = language.contains("java");
	}

	public GradleUpdater setRetrofit(boolean retrofit) {
		useRetrofit = retrofit;
		return this;
	}

	public GradleUpdater setUseSupportLibrary(boolean useSupportLibrary) {
		this.useSupportLibrary = useSupportLibrary;
		return this;
	}

	public GradleUpdater setUiMode(String theme) {
		this.theme = theme;
		return this;
	}

	/**
	 * The search text for the block where lines go; the first match in the file is used, whichever
	 * block it opens.
	 */
	private String dependenciesMarker = "dependencies {";

	public final void updateBuildGradle() throws IOException {
		StringBuilder sb = new StringBuilder();
		// A project folder itself named app is used directly; otherwise the first child named app
		// or mobile, in listing order, becomes the module folder.
		if (!projectDir.getName().equals("app")) {
			File[] files = projectDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().equals("app")) {
						sb.append("app");
						sb.append(File.separatorChar);
						break;
					} else if (file.getName().equals("mobile")) {
						sb.append("mobile");
						sb.append(File.separatorChar);
						break;
					}
				}
			}
		}
		File folder;
		folder = new File(projectDir, sb.toString());
		if (!folder.exists()) {
			folder = null;
		}
		if (folder == null) {
			System.out.println("App build.gradle parent folder not found (either app or mobile)");
		} else {
			File file = new File(folder, "build.gradle");

			if (file.exists()) {
				StringBuilder text = new StringBuilder();
				text.append(new String(Files.readAllBytes(Paths.get(file.getAbsolutePath()))));
				// The editor's return value is ignored and a change is detected by comparing the
				// text before and after, so an edit that reports false still marks the file
				// changed.
				if (editor != null) {
					String original = text.toString();
					editor.editBuildScript(text);
					if (!text.toString().equals(original)) {
						changed = true;
					}
				}
				// The marker is searched only after the editor's edit, because that edit can
				// insert text at the start and shift every index; a script without the marker is
				// left unwritten.
				int dependenciesPos = text.indexOf(dependenciesMarker);
				if (dependenciesPos != -1) {
					// With the marker at index 100, insertPos is 100 + 14 + 1 = 115, the position
					// just past the newline that usually follows the opening brace.
					int dependenciesMarkerLength = dependenciesMarker.length();
					// skip the marker and the character following it
					int insertPos = dependenciesPos + dependenciesMarkerLength + 1;
					// Support-library mode uses com.android.support and android.arch coordinates;
					// otherwise the androidx equivalents are used for the same libraries.
					if (useSupportLibrary) {
						if (text.indexOf("com.android.support.constraint:constraint") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'com.android.support.constraint:constraint-layout:1.1.3'\n");
						}
						if (text.indexOf("android.arch.lifecycle:extensions") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'android.arch.lifecycle:extensions:2.0.0'\n");
						}
					} else {
						if (text.indexOf("androidx.constraintlayout:constraintlayout") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'androidx.constraintlayout:constraintlayout:1.1.3'\n");
						}
						if (text.indexOf("androidx.lifecycle:lifecycle-extensions") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'androidx.lifecycle:lifecycle-extensions:2.0.0'\n");
						}
					}
					if (!useSupportLibrary) {
						if (text.indexOf("com.google.android.material:material") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'com.google.android.material:material:1.0.0'\n");
						}
					} else if (text.indexOf("com.android.support:design") == -1) {
						changed = true;
						text.insert(insertPos, " implementation 'com.android.support:design:28.0.0'\n");
					}
					if (!useSupportLibrary) {
						if (text.indexOf("androidx.appcompat:appcompat") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'androidx.appcompat:appcompat:1.0.0'\n");
						}
					} else if (text.indexOf("com.android.support:appcompat") == -1) {
						changed = true;
						text.insert(insertPos, " implementation 'com.android.support:appcompat-v7:28.0.0'\n");
					} else {
						System.out.println();
					}

					if (useRetrofit) {
						if (text.indexOf("mplementation 'com.squareup.retrofit2:retrofit") == -1) {
							changed = true;
							// Both lines go at the same position, so converter-gson ends up above
							// retrofit; only the retrofit search guards the pair, so an existing
							// retrofit line suppresses both.
							text.insert(insertPos, "    implementation 'com.squareup.retrofit2:retrofit:2.4.0'\n");
							text.insert(insertPos, " implementation 'com.squareup.retrofit2:converter-gson:2.4.0'\n");
						}
					}
					if (!useSupportLibrary) {
						if (text.indexOf("androidx.recyclerview:recyclerview") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'androidx.recyclerview:recyclerview:1.0.0'\n");
						}
					} else if (text.indexOf("com.android.support:recyclerview") == -1) {
						changed = true;
						text.insert(insertPos, " implementation 'com.android.support:recyclerview-v7:28.0.0'\n");
					}
					// Card view is added only when a theme is set and it is not SimpleUI; a null
					// theme adds nothing.
					if (theme != null && !theme.equals("SimpleUI")) {
						if (useSupportLibrary) {
							if (text.indexOf("com.android.support:cardview") == -1) {
								changed = true;
								text.insert(insertPos, " implementation 'com.android.support:cardview-v7:28.0.0'\n");
							}
						} else if (text.indexOf("androidx.cardview:cardview") == -1) {
							changed = true;
							text.insert(insertPos, " implementation 'androidx.cardview:cardview:1.0.0'\n");
						}
					}

					if (editor != null) {
						// The editor call sits on the left of ||, so it still runs when changed is
						// already true.
						changed = editor.addRoomRuntime(text, insertPos) || changed;
					}

					if (editor != null) {
						// The kotlin argument is the inverse of javaLanguage, which picks kapt
						// over annotationProcessor inside the editor.
						changed = editor.addArchDependencies(text, insertPos, !javaLanguage) || changed;
					}

					if (changed) {
						// The whole updated text overwrites the file using the platform's default
						// charset.
						Files.write(Paths.get(file.toURI()), text.toString().getBytes());
					} else {
						System.out.println("No changes to build.gradle");
					}
				}
			} else {
				System.out.println("File " + file.getAbsolutePath() + " does not exist");
			}
		}
	}

	public GradleUpdater setEditor(DependencyEditor editor) {
		this.editor = editor;
		return this;
	}
}
