/*
 * Generates a Kotlin singleton named IO, placed in the prefix's util subpackage, that gives the
 * generated app two background executors and a main-thread Handler. The emitted text is fixed
 * apart from the package line.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class IoTemplate extends ConfiguredTemplate {
    public IoTemplate(final File outputFile) {
        super(outputFile, null);
    }

    @Override
    protected final String render() {
        StringBuilder strBuf = new StringBuilder();

        strBuf.append("package " + prefix + ".util\n");
        strBuf.append("\n");
        strBuf.append("import android.os.Handler\n");
        strBuf.append("import android.os.Looper\n");
        strBuf.append("\n");
        strBuf.append("import java.util.concurrent.Executor\n");
        strBuf.append("import java.util.concurrent.Executors\n");
        strBuf.append("\n");
        strBuf.append("object IO {\n");
        strBuf.append("    \n");
        // Each property is declared with by lazy, so a pool or Handler is created only on first
        // access. Network tasks share five threads, while disk tasks run one at a time in
        // submission order.
        strBuf.append("    val networkExecutor: Executor by lazy {\n");
        strBuf.append("        Executors.newFixedThreadPool(5)\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("    val diskIOExecutor: Executor by lazy {\n");
        strBuf.append("        Executors.newSingleThreadExecutor()\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("    val main: Handler by lazy {\n");
        strBuf.append("        Handler(Looper.getMainLooper())\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("}\n");

        return strBuf.toString();
    }
}
