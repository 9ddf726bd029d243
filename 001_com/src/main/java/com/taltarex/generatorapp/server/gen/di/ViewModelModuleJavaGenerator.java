/*
 * Writes the Java source of a Dagger module that binds each table's generated ViewModel into a map
 * keyed by ViewModelKey. The table list is walked twice in the same order: first for one import
 * line per table, then for one abstract @Binds method per table. JavaEntityGenerator2.toCamelCase
 * supplies the package segment and parameter name, and toClassName supplies the type name.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class ViewModelModuleJavaGenerator extends ConfiguredTemplate {
  private boolean useLegacyLifecycle;
	private Database database;

	public ViewModelModuleJavaGenerator(File file, Database database, String prefix, boolean useLegacyLifecycle) {
		super(file, null);
		this.database = database;
		this.prefix = prefix;
		this.useLegacyLifecycle = useLegacyLifecycle;
	}

  @Override
	protected final String render() {
		StringBuilder b=new StringBuilder();
		b.append("package "+prefix+".di;\n");
    b.append("\n");
    // If a table's toCamelCase is x and its toClassName is X, this writes import
    // prefix.ui.x.XViewModel; an empty table list writes no imports here and no methods below.
    for (Table table : database.getTables()) {
      b.append("import "+prefix+".ui."+JavaEntityGenerator2.toCamelCase(table.getName())+"."+JavaEntityGenerator2.toClassName(table.getName())+"ViewModel;\n");
    }
    b.append("\n");
		if (useLegacyLifecycle) {
			b.append("import android.arch.lifecycle.ViewModel;\n");
			b.append("import android.arch.lifecycle.ViewModelProvider;\n");
		}
		else {
			b.append("import androidx.lifecycle.ViewModelProvider;\n");
			b.append("import androidx.lifecycle.ViewModel;\n");
		}
    b.append("import dagger.Binds;\n");
    b.append("import dagger.Module;\n");
    b.append("import dagger.multibindings.IntoMap;\n");
    b.append("\n");
    b.append("@Module\n");
    b.append("abstract class ViewModelModule {\n");
    b.append("\n");
    // The loop order matches the import loop, so methods appear in the same table order as the
    // imports.
    for (Table table : database.getTables()) {
      b.append("    @Binds\n");
      b.append("    @IntoMap\n");
      b.append("    @ViewModelKey("+JavaEntityGenerator2.toClassName(table.getName())+"ViewModel.class)\n");
      // Each method takes the concrete XViewModel and returns it as ViewModel; together with
      // @IntoMap and the key this adds it to the map under XViewModel's class.
      b.append("    abstract ViewModel bind"+JavaEntityGenerator2.toClassName(table.getName())+"ViewModel("+JavaEntityGenerator2.toClassName(table.getName())+"ViewModel "+JavaEntityGenerator2.toCamelCase(table.getName())+"ViewModel);\n");
    }
    b.append("}\n");
		return b.toString();
	}
}
