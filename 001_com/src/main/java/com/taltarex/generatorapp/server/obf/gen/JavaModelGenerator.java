/*
 * Reuses HibernateDaoGenerator only to produce the base DAO: generate calls generateBaseDao and
 * nothing else. The constructor looks up the "modelPackage" platform value after the parent
 * constructor has run. setModelPackage is overridden with an empty body, so a model package passed
 * through it does not change this generator.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates the base DAO object.
 *
 */
public final class JavaModelGenerator extends HibernateDaoGenerator {

// -------------------------------------------------------------------------------------------------
// public constructors
// -------------------------------------------------------------------------------------------------

    public JavaModelGenerator(final Database pDatabase,
                              final File pSourceDir,
                              final List<PlatformProperty> pPlatformProps,
                              final Task pTask) {
        super(pDatabase, pSourceDir, pPlatformProps, pTask);
        findPlatformValue("modelPackage", pPlatformProps);
    }

// -------------------------------------------------------------------------------------------------
// public implementation of BasicGenerator
// -------------------------------------------------------------------------------------------------

    @Override
    public BasicGenerator generate() throws IOException {
        // Only the base DAO step runs, and this instance is returned for chaining.
        generateBaseDao();
        return this;
    }

    /**
     * Any argument, including null, is accepted and has no effect on this generator.
     */
    @Override
    public void setModelPackage(final String pModelPackage) {
//        bypass
    }
}
