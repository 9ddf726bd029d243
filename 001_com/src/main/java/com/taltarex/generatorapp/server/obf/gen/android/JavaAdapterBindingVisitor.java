/*
 * This is the PropertyCallback that JavaAdapterGenerator passes to AppManager.visitDisplayField.
 * For each property it visits, it writes one setText statement into the adapter source being
 * built.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;

final class JavaAdapterBindingVisitor implements PropertyCallback {
    private StringBuilder builder;

    JavaAdapterBindingVisitor(JavaAdapterGenerator adapter, StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void visitProperty(Property property) {
        // This line leaves the setText call open, and the branch below closes it. For example, an
        // accessor named getAge gives setText(holder.mItem.getAge()+"");.
        builder.append("        holder.mContentView.setText(holder.mItem.").append(BasicGenerator.getAccessorName(property)).append("()");
        // Non-text values are converted to a string by concatenation
        if (!property.getType().equals(PropertyTypeObject.Text) && !property.getType().equals(PropertyTypeObject.String)) {
            builder.append("+\"\");\n");
        } else {
            builder.append(");\n");
        }
    }
}
