/*
 * Generates, for one table, a Java interface <ClassName>ActionsListener that extends
 * ActionsListener<ClassName> from prefix.util and adds one callback per one-to-many reference. It
 * sits in prefix.ui.<camel-case table name>, the package JavaAdapterGenerator uses, so the adapter
 * refers to it without an import.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaItemActionsListenerGenerator extends ConfiguredTemplate {
    public JavaItemActionsListenerGenerator(File file, Table entity) {
        super(file, entity);
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";");
        builder.append("\n");
        builder.append("\n");
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        builder.append("import ").append(prefix).append(".util.ActionsListener;\n");
        builder.append("\n");
        builder.append("public interface ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener extends ActionsListener<")
                .append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");

        // Each reference adds one method whose name appends a plain s to the referenced class
        // name. For example, class Customer with a reference of class Order yields void
        // onItemClickedForOrders(Customer mItem);. With no references, the interface declares only
        // the two inherited methods.
        for (Table item : table.getOneToManyReferences()) {
            builder.append("    void onItemClickedFor").append(JavaEntityGenerator2.toClassName(item.getName())).append("s(")
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append(" mItem);\n");
        }

        builder.append("\n");
        builder.append("}\n");
        return builder.toString();
    }
}
