/*
 * Generates the Kotlin source of an Android Application subclass named App, in the package held by
 * the inherited prefix. The generated onCreate stores the running instance in a companion-object
 * field, so instance() returns null until Android has created the application.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class AppTemplate extends ConfiguredTemplate {
    public AppTemplate(final File outputFile) {
        // No table is passed, because the generated App depends only on the package prefix.
        super(outputFile, null);
    }

    @Override
    protected final String render() {
        StringBuilder strBuf = new StringBuilder();

        strBuf.append("package " + prefix + "\n");
        strBuf.append("\n");
        strBuf.append("import android.app.Application\n");
        strBuf.append("\n");
        strBuf.append("open class App : Application() {\n");
        strBuf.append("    override fun onCreate() {\n");
        strBuf.append("        super.onCreate()\n");
        strBuf.append("\n");
        strBuf.append("        INSTANCE = this\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("    companion object {\n");
        strBuf.append("\n");
        strBuf.append("        internal var INSTANCE: App? = null\n");
        strBuf.append("        fun instance(): App? {\n");
        strBuf.append("            return INSTANCE\n");
        strBuf.append("        }\n");
        strBuf.append("    }\n");
        strBuf.append("}\n");
        return strBuf.toString();
    }
}
