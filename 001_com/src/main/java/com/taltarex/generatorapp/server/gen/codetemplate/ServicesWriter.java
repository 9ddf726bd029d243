/*
 * Renders the Java source of a Services class that builds one Retrofit client for each table of
 * the configured database. The caller sets the package and database through the chained setters.
 * render then writes the package line, the Retrofit and converter imports, a fixed HOST constant
 * with a getUrl accessor, and a get<Class>Service factory method per table. The converter type
 * given to the constructor decides both the import and the converter call inside each factory, so
 * the two always match.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class ServicesWriter extends FileTemplate {

    private String packageName;
    /**
     * Must be set before render runs, because render iterates its tables with no null check.
     */
    private Database database;
    /**
     * Null or "GSON_JSON" selects Gson and "LoganSquare_JSON" selects LoganSquare. Any other value
     * emits neither the import nor the addConverterFactory line, so the generated clients get no
     * converter.
     */
    private String converterType;

    public ServicesWriter(File outputFile, String converterType) {
        super(outputFile);
        this.converterType = converterType;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        // An unset packageName is appended as the text null, which gives an invalid package line.
        sb.append("package ").append(packageName).append(";\n");
        sb.append("\n");

        sb.append("import retrofit2.Retrofit;\n");
        if (converterType == null || converterType.equals("GSON_JSON")) {
            sb.append("import retrofit2.converter.gson.GsonConverterFactory;\n");
        }
        else if (converterType.equals("LoganSquare_JSON")) {
            sb.append("import com.github.aurae.retrofit2.LoganSquareConverterFactory;\n");
        }
        sb.append("\n");

        sb.append("public class Services {\n");

        sb.append("    private static final String HOST = \"http://localhost:8080\";\n");

        sb.append("\n");
        sb.append("    public static String getUrl() {\n");
        sb.append("        return HOST;\n");
        sb.append("    }\n\n");

        // Writes one factory per table, in the order getTables returns them. For a table whose
        // class name is Note this emits getNoteService(), which returns
        // retrofit.create(NoteService.class); each call to it builds a new Retrofit instance.
        for (Table table : database.getTables()) {
            sb.append("    public static ")
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("Service ")
                    .append("get")
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("Service() {\n");

            sb.append("\n");
            sb.append("        Retrofit retrofit = new Retrofit.Builder()\n");
            sb.append("                .baseUrl(HOST)\n");
            // Uses the same test as the import branch above, so the generated call always matches
            // the emitted import.
            if (converterType == null || converterType.equals("GSON_JSON")) {
                sb.append("                    .addConverterFactory(GsonConverterFactory.create())\n");
            }
            else if (converterType.equals("LoganSquare_JSON")) {
                sb.append("                    .addConverterFactory(LoganSquareConverterFactory.create())\n");
            }
            sb.append("                .build();\n");

            sb.append("\n");
            sb.append("        return retrofit.create(")
                    .append(JavaEntityGenerator2.toClassName(table.getName()))
                    .append("Service.class);\n");
            sb.append("    }\n");
        }

        sb.append("}\n");

        return sb.toString();
    }

    /**
     * Returns this so that setPackageName and setDatabase can be chained before rendering.
     */
    public final ServicesWriter setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final ServicesWriter setDatabase(Database database) {
        this.database = database;
        return this;
    }

}
