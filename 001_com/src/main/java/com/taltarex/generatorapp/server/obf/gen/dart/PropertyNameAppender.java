/*
 * Callback that appends each visited property's camel-cased name to a shared builder with no
 * separator, so the caller writes any commas or spacing between names. The FlutterAddEditGenerator
 * reference is stored alongside the builder.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class PropertyNameAppender implements PropertyCallback {
    private StringBuilder builder;
    private FlutterAddEditGenerator generator;

    PropertyNameAppender(FlutterAddEditGenerator generator, StringBuilder builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void visitProperty(Property property) {
        builder.append(JavaEntityGenerator2.toCamelCase(property.getName()));
    }
}
