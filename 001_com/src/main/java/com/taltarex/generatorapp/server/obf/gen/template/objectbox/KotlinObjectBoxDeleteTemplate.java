/*
 * Kotlin ObjectBox delete template that is also a SourceWriter. writeEntity adds BoxStoreUtil,
 * MyObjectBox and ObjectBox imports, and writeList removes tag from the entity's box. writeTo
 * starts an observer on the table's LiveData held by model.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.android.SourceWriter;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoDeleteTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinObjectBoxDeleteTemplate extends DaoDeleteTemplate implements SourceWriter {

    public KotlinObjectBoxDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("\n");
        sb.append("import " + packageName + ".model.BoxStoreUtil\n");
        sb.append("import " + packageName + ".model.MyObjectBox\n");
        sb.append("import io.objectbox.Box\n");
        sb.append("import io.objectbox.BoxStore\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // The entity is passed as Name::class.java because boxFor takes a Java Class; v.context
        // needs a view v in scope.
        sb.append("                       val box = BoxStoreUtil.getInstance(v.context).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + "::class.java)\n");
        sb.append("                        box.remove(tag)\n");
    }

    // Opens the observer lambda; the caller writes its body and closing brace.
    @Override
    public final void writeTo(StringBuilder sb, Table tb) {
        // For a camel-case name note, this emits model.noteLiveData.observe(this, Observer { and
        // leaves the lambda open.
        sb.append("        model." + JavaEntityGenerator2.toCamelCase(tb.getName()) + "LiveData.observe(this, Observer { ");
    }
}
