package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;

import java.io.File;
import java.io.IOException;

/**
 * Generates FlavorEnv, a Java class that selects one ENV.Envs constant, preceded by setup
 * instructions for the user; the Java twin of FlavorEnvWriter.
 */
public final class FlavorEnvGenerator extends FileTemplate {
    private String packageName;

    public FlavorEnvGenerator(File file) {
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
        outputBuilder.append("/*\n");
        outputBuilder.append("Copy this file to the appropriate environments that you have\n");
        outputBuilder.append("app/src/local/java/").append(this.packageName).append("/FlavorEnv.java,\n");
        outputBuilder.append("app/src/production/java/").append(this.packageName).append("/FlavorEnv.java, etc\n");
        outputBuilder.append("\n");
        outputBuilder.append("//gradle :\n");
        outputBuilder.append("   flavorDimensions \"environment\"\n");
        outputBuilder.append("    productFlavors {\n");
        outputBuilder.append("        production {\n");
        outputBuilder.append("            dimension \"environment\"\n");
        outputBuilder.append("            applicationId '").append(this.packageName).append("'\n");
        outputBuilder.append("        }\n");
        outputBuilder.append("        local {\n");
        outputBuilder.append("            dimension \"environment\"\n");
        outputBuilder.append("            applicationId '").append(this.packageName).append("'\n");
        outputBuilder.append("        }\n");
        outputBuilder.append("    }\n");
        outputBuilder.append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("and comment this file (it will not be overwritten by GeneratorApp\n");
        outputBuilder.append(" */\n");
        outputBuilder.append("public class FlavorEnv {\n");
        outputBuilder.append("    public static final ENV.Envs flavorEnv = ").append(this.packageName).append(".ENV.Envs.LOCAL;\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }

    public final FlavorEnvGenerator setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
