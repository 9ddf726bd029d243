/*
 * Callback that writes one Hero tag line for each visited property into the builder it shares with
 * FlutterDetailsGenerator. Each tag reads the property from the list state's detail object and
 * converts it with toString(); the generator is used only to reach its table name.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class DetailsTagWriter implements PropertyCallback {
    private StringBuilder builder;
    private FlutterDetailsGenerator generator;

    DetailsTagWriter(FlutterDetailsGenerator generator, StringBuilder builder) {
        this.generator = generator;
        this.builder = builder;
    }

    @Override
    public final void visitProperty(Property property) {
        builder.append("                  tag: widget.").append(JavaEntityGenerator2.toCamelCase(generator.table.getName())).append("State.detail!.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(".toString()\n");
    }
}
