/*
 * Generates the Kotlin form of the same LiveData subclass that JavaLiveDataWriter produces, with
 * the same package, import choice, delegate hooks and AsyncTask loader. It reuses the parent's
 * constructor and legacyArchComponents flag but replaces render completely, so edits to the Java
 * template do not reach this output.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinLiveDataWriter extends JavaLiveDataWriter {
    public KotlinLiveDataWriter(File file, Table table, boolean useLegacyArchComponents, boolean useLegacySupportLibrary) {
        super(file, table, useLegacyArchComponents, useLegacySupportLibrary);
    }
    @Override
    protected final String render() {

        StringBuilder sb = new StringBuilder();

        sb.append("package ").append(prefix).append(".model\n");
        sb.append("\n");
        sb.append("import android.app.Application\n");
        if(legacyArchComponents){
            sb.append("import android.arch.lifecycle.LiveData\n");
        }else {
            sb.append("import androidx.lifecycle.LiveData\n");
        }
        sb.append("import android.os.AsyncTask\n");

        // Unlike the Java writer, no java.util.List import follows, because Kotlin's List needs
        // none; the delegate's text comes straight after the AsyncTask import.
        delegate.writeEntity(table, sb);

        sb.append("\n");
        sb.append("/**\n");
        sb.append(" */\n");
        sb.append("\n");
        // The primary constructor's private val takes the place of the Java writer's field and
        // explicit constructor.
        sb.append("class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("LiveData(private val application: Application) : LiveData<List<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>() {\n");
        sb.append("\n");
        sb.append("    override fun onActive() {\n");
        sb.append("        loadData()\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    private fun loadData() {\n");
        sb.append("        object : AsyncTask<Any, Any, List<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>() {\n");
        sb.append("            override fun doInBackground(vararg params: Any): List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");
        // The delegate fills the doInBackground body, as in the Java writer.
        delegate.writeList(table, sb);
        sb.append("            }\n");
        sb.append("\n");
        sb.append("            override fun onPostExecute(res: List<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">) {\n");
        // Assigning value is Kotlin property syntax for setValue, called on the main thread inside
        // onPostExecute.
        sb.append("                value = res\n");
        sb.append("            }\n");
        sb.append("        }.execute()\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("}\n");

        return sb.toString();
    }

}
