/*
 * Kotlin ObjectBox save template. After a blank line it imports BoxStoreUtil, MyObjectBox and Box,
 * then emits statements that put mItem into the entity's box.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinObjectBoxSaveTemplate extends DaoTemplate {
    public KotlinObjectBoxSaveTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("\n");
        sb.append("import " + packageName + ".model.BoxStoreUtil\n");
        sb.append("import " + packageName + ".model.MyObjectBox\n");
        sb.append("import io.objectbox.Box\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // activity!! and mItem!! make the generated code throw if either is null; the result of
        // put is kept in a val named put.
        sb.append("                val box = BoxStoreUtil.getInstance(activity!!).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + "::class.java)\n");
        sb.append("                val put = box.put(mItem!!)\n");
    }
}
