/*
 * Builds the Java source of a Dagger map-key annotation named ViewModelKey whose single value is a
 * ViewModel class, so a generated module can key its ViewModel bindings by class. The constructor
 * stores the prefix and the lifecycle choice, and render reads both to write the package line and
 * to pick the ViewModel import.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public class ViewModelKeyJavaGenerator extends ConfiguredTemplate {
	/**
	 * When true, ViewModel is imported from the android.arch.lifecycle package instead of
	 * androidx.lifecycle; the rest of the output stays the same.
	 */
	private boolean useLegacyLifecycle;

	public ViewModelKeyJavaGenerator(File file, String prefix, boolean useLegacyLifecycle) {
		super(file, null);
		this.prefix = prefix;
		this.useLegacyLifecycle = useLegacyLifecycle;
	}

	@Override
	protected String render() {
		StringBuilder b = new StringBuilder();
		b.append("package " + prefix + ".di;\n");
		b.append("\n");
		if (useLegacyLifecycle) {
			b.append("import android.arch.lifecycle.ViewModel;\n");
		} else {
			b.append("import androidx.lifecycle.ViewModel;\n");
		}
		b.append("\n");
		b.append("import java.lang.annotation.Documented;\n");
		b.append("import java.lang.annotation.ElementType;\n");
		b.append("import java.lang.annotation.Retention;\n");
		b.append("import java.lang.annotation.RetentionPolicy;\n");
		b.append("import java.lang.annotation.Target;\n");
		b.append("\n");
		b.append("import dagger.MapKey;\n");
		b.append("\n");
		b.append("\n");
		b.append("@Documented\n");
		b.append("@Target({ElementType.METHOD})\n");
		b.append("@Retention(RetentionPolicy.RUNTIME)\n");
		b.append("@MapKey\n");
		b.append("@interface ViewModelKey {\n");
		b.append("    Class<? extends ViewModel> value();\n");
		b.append("}\n");
		return b.toString();
	}
}
