/*
 * Renders a Kotlin Services object that exposes one Retrofit service per table of the configured
 * database. It imports FlavorEnv and points each client at FlavorEnv.flavorEnv.url, while still
 * declaring a url value that holds a fixed local address. Package and database come from the
 * chained setters and must be set before render. The converter type passed to the constructor
 * picks the same Gson or LoganSquare factory for both the import and each builder.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class ServicesWriter2 extends FileTemplate {

    private String packageName;
    private Database database;
    private String converterType;

    public ServicesWriter2(File outputFile, String converterType) {
        super(outputFile);
        this.converterType = converterType;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        // Kotlin needs no semicolon, so each generated line ends in a bare newline.
        sb.append("package ").append(packageName).append("\n");
        sb.append("\n");

        sb.append("import FlavorEnv\n");
        sb.append("import retrofit2.Retrofit\n");
        // Null or "GSON_JSON" picks Gson and "LoganSquare_JSON" picks LoganSquare; any other value
        // adds no converter import and no converter call.
        if (converterType == null || converterType.equals("GSON_JSON")) {
            sb.append("import retrofit2.converter.gson.GsonConverterFactory\n");
        }
        else if (converterType.equals("LoganSquare_JSON")) {
            sb.append("import com.github.aurae.retrofit2.LoganSquareConverterFactory\n");
        }
        sb.append("\n");

        sb.append("object Services {\n");

        sb.append("    val url = \"http://localhost:8080\"\n");

        sb.append("\n");

        // Each table becomes a read-only property with a custom getter, so every access builds a
        // fresh Retrofit client. For a table whose class name is Note, the property is typed
        // NoteService and named by toCamelCase of the table name.
        for (Table table : database.getTables()) {
            sb.append("    val ")
                    .append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service: ")
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("Service\n")
                    .append("        get() {\n");

            sb.append("\n");
            sb.append("            val retrofit = Retrofit.Builder()\n");
            sb.append("                    .baseUrl(FlavorEnv.flavorEnv.url)\n");
            if (converterType == null || converterType.equals("GSON_JSON")) {
                sb.append("                    .addConverterFactory(GsonConverterFactory.create())\n");
            }
            else if (converterType.equals("LoganSquare_JSON")) {
                sb.append("                    .addConverterFactory(LoganSquareConverterFactory.create())\n");
            }
            sb.append("                    .build()\n");

            sb.append("\n");
            // Kotlin's Service::class.java gives the Java Class object that retrofit.create
            // expects.
            sb.append("            return retrofit.create(")
                    .append(JavaEntityGenerator2.toClassName(table.getName()))
                    .append("Service::class.java)\n");
            sb.append("        }\n");
        }

        sb.append("}\n");

        return sb.toString();
    }

    public final ServicesWriter2 setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final ServicesWriter2 setDatabase(Database database) {
        this.database = database;
        return this;
    }

}
