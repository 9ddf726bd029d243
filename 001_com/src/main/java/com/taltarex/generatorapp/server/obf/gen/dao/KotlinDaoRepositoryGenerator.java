/*
 * Generates the Kotlin interface <Table>DaoRepository, extending BaseDaoRepository with the
 * table's model as T and declaring one loader per many-to-one reference. Its imports cover
 * RestResult, the MutableLiveData variant chosen by the flag, and each referenced model class
 * other than the table itself.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.io.IOException;

public final class KotlinDaoRepositoryGenerator extends ConfiguredTemplate {

    /**
     * Picks android.arch.lifecycle when true and androidx.lifecycle otherwise.
     */
    private final boolean useLegacyLifecycle;

    public
    KotlinDaoRepositoryGenerator(final File file, final Table table, final String packageName, final boolean legacyLifecycle) {
        super(file, table);
        // The prefix starts as the package given here; setPrefix replaces it. It prefixes the package line and every import in the output.
        this.prefix = packageName;
        this.useLegacyLifecycle = legacyLifecycle;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".repo\n");
        builder.append("\n");
        if (useLegacyLifecycle) {
            builder.append("import android.arch.lifecycle.MutableLiveData\n");
        } else {
            builder.append("import androidx.lifecycle.MutableLiveData\n");
        }
        builder.append("import ").append(prefix).append(".api.RestResult\n");
        for (final Table reference : table.getManyToOneReferences()) {
            // Self-references are skipped here because the table's own model import is appended
            // right after this loop.
            if (reference.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(reference.getName())).append("\n");
            }
        }
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
        builder.append("\n");
        builder.append("interface ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository").append(" : BaseDaoRepository<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">").append(" {\n");
        // These signatures must match the overrides RetrofitBodyWriter.writeLoaders emits: the
        // same name, parameter name and type, and limit before offset. For reference class
        // Customer on table class Order, the method is loadCustomerOrders.
        for (final Table reference : table.getManyToOneReferences()) {
            builder.append("    fun load").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("s(").append(JavaEntityGenerator2.toCamelCase(reference.getName()))
                    .append(": ").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(", limit: Long, offset: Long, resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>)\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

    // Only writes the interface once; an existing file is left untouched.
    @Override
    public final void write() throws IOException {
        // Without a file nothing is written either, so a null file is a silent no-op rather than
        // an error.
        if (file != null && !file.exists()) super.write();
    }
}
