/*
 * Builds the text of a Kotlin file holding an ENV interface with a url property and an Envs enum,
 * where LOCAL and PRODUCTION each supply url through a getter. render reads the package field, so
 * setPackageName must run first. write skips the inherited write whenever the target file already
 * exists.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;

import java.io.File;
import java.io.IOException;

public final class EnvInterfaceWriter extends FileTemplate {
    /**
     * Package placed after "package" in the output. If it is left unset, StringBuilder writes the
     * literal "null" instead.
     */
    private String packageName;

    public EnvInterfaceWriter(File file) {
        super(file);
    }

    // Only written once, an existing file is left untouched.
    @Override
    public final void write() throws IOException {
        if (!this.file.exists()) {
            super.write();
        }
    }

    @Override
    protected final String render() {
        StringBuilder outputBuilder = new StringBuilder();
        // Kotlin tolerates the trailing ";" on the package line, so the output compiles as Kotlin
        // despite the Java-style terminator.
        outputBuilder.append("package ").append(this.packageName).append(";\n");
        outputBuilder.append("\n");
        outputBuilder.append("interface ENV {\n");
        outputBuilder.append("    val url: String\n");
        outputBuilder.append("\n");
        outputBuilder.append("    enum class Envs : ENV {\n");
        outputBuilder.append("        LOCAL {\n");
        outputBuilder.append("            override val url: String\n");
        outputBuilder.append("                get() = \"http://localhost:8080/\"\n");
        outputBuilder.append("        },\n");
        outputBuilder.append("        PRODUCTION {\n");
        outputBuilder.append("            override val url: String\n");
        outputBuilder.append("                get() = \"http://localhost:8080/\"\n");
        outputBuilder.append("        }\n");
        outputBuilder.append("    }\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }

    /**
     * Chainable, so it can sit between the constructor and write, for example new
     * EnvInterfaceWriter(f).setPackageName("a.b").write().
     */
    public final EnvInterfaceWriter setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
