/*
 * Produces the Java source of the generic BaseDaoRepository<T> interface that every per-table
 * repository interface extends. render assembles the text in a StringBuilder from the inherited
 * prefix, and the lifecycle flag picks which MutableLiveData package is imported. The loadAll,
 * insert, update and delete signatures declared here must stay in step with the method headers
 * JavaDaoImplGenerator writes for each table.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaBaseDaoRepositoryGenerator extends ConfiguredTemplate {

    /**
     * Selects the android.arch MutableLiveData import when true and the androidx one otherwise; it
     * is set once in the constructor.
     */
    private boolean useLegacyLifecycle;

    public
    JavaBaseDaoRepositoryGenerator(final File file, final Table table, final boolean lifecycle) {
        super(file, null);
        this.useLegacyLifecycle = lifecycle;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();
        // Placed in prefix.repo, the same package the per-table repository interfaces are
        // generated into, so they can extend it without an import.
        builder.append("package ").append(prefix).append(".repo;\n");
        builder.append("\n");
        if (useLegacyLifecycle) {
            builder.append("import android.arch.lifecycle.MutableLiveData;\n");
        } else {
            builder.append("import androidx.lifecycle.MutableLiveData;\n");
        }
        builder.append("\n");
        builder.append("import ").append(prefix).append(".api.RestResult;\n");
        builder.append("\n");
        builder.append("import org.jetbrains.annotations.NotNull;\n");
        builder.append("\n");
        builder.append("public interface BaseDaoRepository<T> {\n");
        builder.append("    void loadAll(long offset, long limit, MutableLiveData<RestResult<T>> resultLiveData);\n");
        builder.append("\n");
        builder.append("    void insert(MutableLiveData<RestResult<T>> resultLiveData, @NotNull T... t);\n");
        builder.append("\n");
        builder.append("    void update(MutableLiveData<RestResult<T>> resultLiveData, @NotNull T... t);\n");
        builder.append("\n");
        builder.append("    void delete(MutableLiveData<RestResult<T>> resultLiveData, @NotNull T... t);\n");
        builder.append("}\n");
        return builder.toString();
    }

}
