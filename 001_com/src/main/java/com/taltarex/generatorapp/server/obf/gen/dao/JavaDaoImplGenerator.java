/*
 * Renders the Java class that implements a table's DaoRepository interface, leaving the method
 * bodies to a DaoWriter taken from the inherited delegate. render writes the package and the
 * lifecycle import, then gives the writer a turn inside the import block. It then emits the four
 * base method headers, asking the writer for each body. The writer appends its loader methods
 * last, before the class is closed.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaDaoImplGenerator extends ConfiguredTemplate {

    /**
     * Appended verbatim after ".repo", so a suffix of ".net" puts the class in prefix.repo.net;
     * any separating dot must be part of the suffix itself.
     */
    private final String packageSuffix;
    private final boolean useLegacyLifecycle;

    public
    JavaDaoImplGenerator(final File file, final Table table, final String suffix, final boolean legacyLifecycle) {
        super(file, table);
        this.packageSuffix = suffix;
        this.useLegacyLifecycle = legacyLifecycle;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();
        // The delegate must be a DaoWriter; any other type makes this cast throw
        // ClassCastException before any text is built.
        final DaoWriter writer = (DaoWriter) this.delegate;
        builder.append("package ").append(prefix).append(".repo").append(packageSuffix).append(";\n");
        builder.append("\n");
        if (useLegacyLifecycle) {
            builder.append("import android.arch.lifecycle.MutableLiveData;\n");
        } else {
            builder.append("import androidx.lifecycle.MutableLiveData;\n");
        }
        // Writer-specific imports must land inside the import block, before the class header
        // written below.
        // Stores the package on the writer for the import below and the body and loader calls
        // that follow.
        writer.setPackageName(prefix);
        writer.writeEntity(table, builder);
        builder.append("import ").append(prefix).append(".api.RestResult;\n");
        builder.append("import ").append(prefix).append(".util.IO;\n");
        // The repository interface and the model stay in fixed subpackages of the prefix, so they
        // are imported by name even when packageSuffix moves this class into another package.
        builder.append("import ").append(prefix).append(".repo.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository;\n");
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        builder.append("\n");
        builder.append("import org.jetbrains.annotations.NotNull;\n");
        builder.append("\n");
        builder.append("import java.util.Collections;\n");
        builder.append("import java.util.List;\n");
        builder.append("\n");
        builder.append("\n");
        // The class takes its name from the output file, so OrderDaoImpl.java gives class
        // OrderDaoImpl; the file name must therefore be a valid Java identifier followed by the
        // extension.
        builder.append("public class ").append(file.getName().replace(".java", "")).append(" implements ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository{\n");
        builder.append("\n");
        builder.append("    public void loadAll(final long offset, final long limit, final MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData) {\n");
        writer.writeLoadAll(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("\n");
        // The varargs parameter is named after the table in camel case rather than t as in
        // BaseDaoRepository, and the writer's bodies refer to it by that same derived name.
        builder.append("    public void insert(final MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData, @NotNull final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("... ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        writer.writeInsert(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    public void update(final MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData, @NotNull final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("... ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        writer.writeUpdate(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    public void delete(final MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData, @NotNull final ").append(JavaEntityGenerator2.toClassName(table.getName())).append("... ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        writer.writeDelete(table, builder);
        builder.append("    }\n");
        // The writer appends any extra methods here, after delete and before the closing brace of
        // the class.
        writer.writeLoaders(table, builder);
        builder.append("}\n");
        return builder.toString();
    }
}
