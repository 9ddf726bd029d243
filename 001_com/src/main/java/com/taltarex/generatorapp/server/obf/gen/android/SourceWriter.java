/*
 * Contract for appending a table's generated source into a shared builder.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.shared.model.Table;

public interface SourceWriter {

  void writeTo(StringBuilder sb, Table table);

}
