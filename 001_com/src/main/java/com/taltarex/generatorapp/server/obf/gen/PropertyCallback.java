/*
 * Declares a single-method callback that receives one Property through visitProperty.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Property;

public interface PropertyCallback {
    public void visitProperty(final Property property);
}
