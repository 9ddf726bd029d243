/*
 * Generates the Java interface <Table>DaoRepository, which extends BaseDaoRepository with the
 * table's model as T. For each many-to-one reference it adds one loader method. render imports
 * RestResult, the selected MutableLiveData and every model class the loader signatures need, then
 * declares the loaders.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.io.IOException;

public final class JavaDaoRepositoryGenerator extends ConfiguredTemplate {

    private final boolean useLegacyLifecycle;

    public
    JavaDaoRepositoryGenerator(final File file, final Table table, final String packageName, final boolean legacyLifecycle) {
        super(file, table);
        // The prefix starts as the argument; setPrefix replaces it. It prefixes the package line and every import.
        this.prefix = packageName;
        this.useLegacyLifecycle = legacyLifecycle;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".repo;\n");
        builder.append("\n");
        if (useLegacyLifecycle) {
            builder.append("import android.arch.lifecycle.MutableLiveData;\n");
        } else {
            builder.append("import androidx.lifecycle.MutableLiveData;\n");
        }
        builder.append("import ").append(prefix).append(".api.RestResult;\n");
        for (final Table reference : table.getManyToOneReferences()) {
            // A self-reference is skipped here because the table's own model import is written
            // right after this loop.
            if (reference.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(reference.getName())).append(";\n");
            }
        }
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        builder.append("\n");
        builder.append("public interface ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository").append(" extends BaseDaoRepository<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");
        // This loop has no self filter, so every many-to-one reference gets a loader; for
        // reference class Customer on table class Order it declares loadCustomerOrders, taking a
        // Customer, limit, offset and the result LiveData.
        for (final Table reference : table.getManyToOneReferences()) {
            builder.append("    void load").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("s(").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(" ").append(JavaEntityGenerator2.toCamelCase(reference.getName()))
                    .append(", long limit, long offset, MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData);\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

    // Only writes the interface once; an existing file is left untouched.
    @Override
    public final void write() throws IOException {
        // A null file is treated like an existing one, so nothing is written.
        if (file != null && !file.exists()) super.write();
    }
}
