/*
 * Generates the Java source of an Android LiveData subclass that holds a List of one table's
 * entity and loads it off the main thread. render writes the package, imports, class, constructor
 * and an AsyncTask loader into one StringBuilder. The inherited delegate writes into the same
 * builder at two points: once among the imports and once as the doInBackground body. The prefix,
 * table and delegate come from ConfiguredTemplate, and the returned string is the whole file text.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class JavaLiveDataWriter extends ConfiguredTemplate {
    /**
     * Protected so the Kotlin subclass can read the same choice in its own render.
     */
    protected boolean legacyArchComponents;

    public JavaLiveDataWriter(File file, Table table, boolean useLegacyArchComponents, boolean useLegacySupportLibrary) {
        super(file, table);
        this.legacyArchComponents = useLegacyArchComponents;
    }

    @Override
    protected String render() {

        StringBuilder sb = new StringBuilder();

        sb.append("package ").append(prefix).append(".model;\n");
        sb.append("\n");
        sb.append("import android.app.Application;\n");
        // The legacyArchComponents flag chooses between the android.arch and androidx
        // LiveData packages.
        if (legacyArchComponents) {
            sb.append("import android.arch.lifecycle.LiveData;\n");
        } else {
            sb.append("import androidx.lifecycle.LiveData;\n");
        }
        sb.append("import android.os.AsyncTask;\n");
        sb.append("\n");

        // The delegate appends to the same builder here, so its text lands between the AsyncTask
        // import and the java.util.List import.
        delegate.writeEntity(table, sb);

        sb.append("import java.util.List;\n");
        sb.append("\n");
        sb.append("/**\n");
        sb.append(" */\n");
        sb.append("\n");
        // The class name is recomputed from toClassName(table.getName()) at each use; the class,
        // the constructor and every generic type must get the same value for the output to
        // compile.
        sb.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("LiveData extends LiveData<List<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> {\n");
        sb.append("\n");
        sb.append("    private Application application;\n");
        sb.append("\n");
        sb.append("    public ").append(JavaEntityGenerator2.toClassName(table.getName())).append("LiveData(Application application) {\n");
        sb.append("        this.application = application;\n");
        sb.append("\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        // The generated onActive reloads each time the LiveData gets an active observer after
        // having none, so data is fetched again on every reactivation instead of being cached.
        sb.append("    protected void onActive() {\n");
        sb.append("        loadData();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    private void loadData() {\n");
        sb.append("        new AsyncTask<Object, Object, List<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>() {\n");
        sb.append("            @Override\n");
        sb.append("            protected List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> doInBackground(Object... params) {\n");
        // Nothing is emitted between this signature and the closing brace, so the delegate's text
        // forms the whole doInBackground body.
        delegate.writeList(table, sb);
        sb.append("            }\n");
        sb.append("\n");
        sb.append("            @Override\n");
        sb.append("            protected void onPostExecute(List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> res) {\n");
        // AsyncTask runs onPostExecute on the main thread, where LiveData allows setValue, so the
        // result is published directly.
        sb.append("                setValue(res);\n");
        sb.append("            }\n");
        sb.append("        }.execute();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("}\n");

        return sb.toString();
    }

}
