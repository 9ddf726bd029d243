/*
 * Kotlin counterpart of JavaItemActionsListenerGenerator. It emits interface
 * <ClassName>ActionsListener, extending ActionsListener<ClassName> from prefix.util, in the
 * prefix.ui.<camel-case table name> package it shares with KotlinAdapterGenerator. Its
 * per-reference methods are the ones the generated adapter's count buttons call.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinItemActionsListenerGenerator extends ConfiguredTemplate {
    public KotlinItemActionsListenerGenerator(File file, Table entity) {
        super(file, entity);
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("");
        builder.append("\n");
        builder.append("\n");
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
        builder.append("import ").append(prefix).append(".util.ActionsListener\n");
        builder.append("\n");
        builder.append("interface ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener : ActionsListener<")
                .append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");

        // Method names append a plain s to the referenced class name, the same way
        // KotlinAdapterGenerator builds the call. For example, class Customer with reference class
        // Order gives fun onItemClickedForOrders(mItem: Customer).
        for (Table item : table.getOneToManyReferences()) {
            builder.append("    fun onItemClickedFor").append(JavaEntityGenerator2.toClassName(item.getName())).append("s(mItem: ")
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append(")\n");
        }

        builder.append("\n");
        builder.append("}\n");
        return builder.toString();
    }
}
