/*
 * Kotlin counterpart of JavaActionsListenerGenerator. It writes interface ActionsListener<T>, with
 * onDeleteClicked and onItemClicked, into prefix.util, the package the per-table Kotlin listener
 * interfaces import it from.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class KotlinActionsListenerGenerator extends ConfiguredTemplate {
    public KotlinActionsListenerGenerator(File file) {
        // render reads only prefix, so no table is supplied.
        super(file, null);
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".util\n");
        builder.append("\n");
        builder.append("interface ActionsListener<T> {\n");
        builder.append("    fun onDeleteClicked(item: T)");
        builder.append("\n");
        builder.append("\n");
        builder.append("    fun onItemClicked(item: T)");
        builder.append("\n");
        builder.append("}");
        builder.append("\n");
        return builder.toString();
    }
}
