/*
 * Kotlin counterpart of the Java base repository generator: renders the generic
 * BaseDaoRepository<T> interface into prefix.repo, choosing the MutableLiveData package by the
 * lifecycle flag. The template is built without a table, so the output depends only on the prefix
 * and that flag.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinBaseDaoRepositoryGenerator extends ConfiguredTemplate {

    /**
     * True selects android.arch.lifecycle, false selects androidx.lifecycle.
     */
    private final boolean useLegacyLifecycle;

    public
    KotlinBaseDaoRepositoryGenerator(final File file, final Table table, final boolean legacyLifecycle) {
        super(file, null);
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
        builder.append("\n");
        builder.append("import ").append(prefix).append(".api.RestResult\n");
        builder.append("\n");
        builder.append("interface BaseDaoRepository<T> {\n");
        builder.append("    fun loadAll(offset: Long, limit: Long, resultLiveData: MutableLiveData<RestResult<T>>)\n");
        builder.append("\n");
        // The vararg is named t here; implementations that give it another name depend on the
        // PARAMETER_NAME_CHANGED_ON_OVERRIDE suppression that KotlinDaoImplGenerator writes.
        builder.append("    fun insert(resultLiveData: MutableLiveData<RestResult<T>>, vararg t: T)\n");
        builder.append("\n");
        builder.append("    fun update(resultLiveData: MutableLiveData<RestResult<T>>, vararg t: T)\n");
        builder.append("\n");
        builder.append("    fun delete(resultLiveData: MutableLiveData<RestResult<T>>, vararg t: T)\n");
        builder.append("}\n");
        return builder.toString();
    }
}
