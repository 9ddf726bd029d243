/*
 * Kotlin ObjectBox load-all template. It imports BoxStoreUtil, MyObjectBox and Box, unlike its
 * parent, whose writeEntity writes nothing. It then emits statements that return every object in
 * the entity's box.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.KotlinDaoLoadAllTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinObjectBoxLoadAllTemplate extends KotlinDaoLoadAllTemplate {
    public KotlinObjectBoxLoadAllTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.BoxStoreUtil\n");
        sb.append("import " + packageName + ".model.MyObjectBox\n");
        sb.append("import io.objectbox.Box\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        sb.append("                val box = BoxStoreUtil.getInstance(application).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + "::class.java)\n");
        // box.all is Kotlin property syntax for ObjectBox's getAll(), so the generated method
        // returns the full list.
        sb.append("                return box.all\n");
    }
}
