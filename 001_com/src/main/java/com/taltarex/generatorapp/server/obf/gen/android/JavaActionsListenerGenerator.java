/*
 * Produces the source of a generic Java interface ActionsListener<T> in the util subpackage of the
 * configured prefix. It declares the delete-click and item-click callbacks that each per-table
 * Java listener interface extends.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class JavaActionsListenerGenerator extends ConfiguredTemplate {
    /**
     * No table is passed because render reads only prefix, never table.
     */
    public JavaActionsListenerGenerator(File file) {
        super(file, null);
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".util;\n");
        builder.append("\n");
        builder.append("public interface ActionsListener<T> {");
        builder.append("\n");
        builder.append("    void onDeleteClicked(T item);");
        builder.append("\n");
        builder.append("\n");
        builder.append("    void onItemClicked(T item);");
        builder.append("\n");
        builder.append("}");
        builder.append("\n");

        return builder.toString();
    }
}
