/*
 * Appends one Kotlin line per visited property to a builder supplied by the caller. Each line
 * posts a focus request to that property's field view, so the lines land in visit order.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.PropertyCallback;
import com.taltarex.generatorapp.shared.model.Property;

final class FocusCodeWriter implements PropertyCallback {
  private StringBuilder builder;
  private DetailFragmentGenerator owner;

  FocusCodeWriter(DetailFragmentGenerator owner, StringBuilder builder) {
    this.owner = owner;
    this.builder = builder;
  }

  @Override
  public final void visitProperty(Property property) {
    String suffix = "";
    // property type ordinal 12 gets the "Time" suffix on its field name
    switch (property.getType().ordinal()) {
      case 12:
        suffix = "Time";
        break;
      default:
        break;
    }
    // The safe call ?. skips a field whose view is null. post defers requestFocus until the view's
    // message queue runs it.
    builder.append("        field").append(JavaEntityGenerator2.toClassName(property.getName())).append(suffix).append("?.post { field").append(JavaEntityGenerator2.toClassName(property.getName())).append(suffix).append("?.requestFocus() }\n");
  }
}
