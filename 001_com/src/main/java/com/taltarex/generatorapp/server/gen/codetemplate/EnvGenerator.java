package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;

import java.io.File;
import java.io.IOException;

/**
 * Generates a Java source declaring interface ENV and an Envs enum whose LOCAL and PRODUCTION
 * constants each return their url; the Java twin of EnvInterfaceWriter.
 */
public final class EnvGenerator extends FileTemplate {
    private String packageName;

    public EnvGenerator(File file) {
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
        outputBuilder.append("package ").append(this.packageName).append(";\n");
        outputBuilder.append("\n");
        outputBuilder.append("public interface ENV {\n");
        outputBuilder.append("    String getUrl();\n");
        outputBuilder.append("\n");
        outputBuilder.append("    enum Envs implements ENV {\n");
        outputBuilder.append("        LOCAL {\n");
        outputBuilder.append("            public String getUrl() {\n");
        outputBuilder.append("                return \"http://localhost:8080/\";\n");
        outputBuilder.append("            }\n");
        outputBuilder.append("        },\n");
        outputBuilder.append("        PRODUCTION {\n");
        outputBuilder.append("            public String getUrl() {\n");
        outputBuilder.append("                return \"http://localhost:8080/\";\n");
        outputBuilder.append("            }\n");
        outputBuilder.append("        }\n");
        outputBuilder.append("    }\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }

    public final EnvGenerator setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
