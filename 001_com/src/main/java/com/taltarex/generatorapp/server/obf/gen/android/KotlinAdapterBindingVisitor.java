/*
 * This is the PropertyCallback that KotlinAdapterGenerator passes to AppManager.visitDisplayField.
 * Each property it visits adds one line to the generated onBindViewHolder.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class KotlinAdapterBindingVisitor implements PropertyCallback {
    private StringBuilder builder;
    private KotlinAdapterGenerator adapter;

    KotlinAdapterBindingVisitor(KotlinAdapterGenerator adapter, StringBuilder builder) {
        this.adapter = adapter;
        this.builder = builder;
    }

    @Override
    public final void visitProperty(Property property) {
        // A string template turns any property type into text, so no type check is needed here.
        // The !! relies on mItem having been set just before.
        builder.append("        holder.mContentView.text = \"${holder.mItem!!.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("}\"")
                .append("\n");
    }
}
